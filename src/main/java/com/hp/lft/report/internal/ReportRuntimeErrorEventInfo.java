package com.hp.lft.report.internal;

/**
 * Report runtime error event info.
 */
public interface ReportRuntimeErrorEventInfo extends ReportEventInfoWithSnapshot{

}
