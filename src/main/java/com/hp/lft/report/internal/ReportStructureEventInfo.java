package com.hp.lft.report.internal;

/**
 * Report structure (e.g. test, context) event info.
 */
public interface ReportStructureEventInfo extends ReportEventInfo {

}
