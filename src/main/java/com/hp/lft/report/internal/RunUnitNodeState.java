package com.hp.lft.report.internal;

/**
 * Represents the state of a report node.
 */
public enum RunUnitNodeState {
    /**
     * A node is InProgress until closed. A runtime error node is already Done once added.
     */
    InProgress,
    Done
}
