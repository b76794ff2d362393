/*
 * Builds a failed RunTimeError report node from a throwable, using its message as the node name,
 * which is null when the throwable has no message.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.Status;

public class RunUnitNodeRunTimeError extends RunUnitNodeBaseImpl implements ReportRuntimeErrorEventInfo {

    /**
     * throwable must be non-null, since getMessage is called on it.
     */
    public RunUnitNodeRunTimeError(Throwable throwable) {
        super(ReportEventType.RunTimeError);
        this.setException(throwable);
        this.setStatus(Status.Failed);
        this.setName(throwable.getMessage());
    }
}
