package com.hp.lft.report.internal;

/**
 * The node of an event reported by the user.
 */
public class RunUnitNodeCustom extends RunUnitNodeBaseImpl implements ReportCustomEventInfo {

    /**
     * A custom node always has the event type CustomStep, fixed at construction.
     */
    public RunUnitNodeCustom() {
        super(ReportEventType.CustomStep);
    }
}
