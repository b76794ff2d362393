package com.hp.lft.report.internal;

/**
 * Event listener for the RunUnitNodeClosed event.
 *
 */
public interface UnitNodeClosedEventListener {
	/**
	 * Called with the node that has just been closed.
	 */
	void onUnitNodeClosed( RunUnitNodeBase closedNode );
}
