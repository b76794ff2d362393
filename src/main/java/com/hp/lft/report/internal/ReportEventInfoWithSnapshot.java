package com.hp.lft.report.internal;

/**
 * Report event info that can carry a snapshot.
 */
public interface ReportEventInfoWithSnapshot extends ReportEventInfo {

    /**
     * Obtains the snapshot data of the event.
     * @return The snapshot data or {@code null}.
     */
    ReportSnapshotData getSnapshotData();
}
