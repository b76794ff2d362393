package com.hp.lft.report.internal;

/**
 * Report custom (user reported) event info.
 */
public interface ReportCustomEventInfo extends ReportEventInfoWithSnapshot {

}
