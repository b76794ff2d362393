/*
 * Describes a reported SDK operation: its operation name, the test object acted on, its
 * parameters, its result and an optional snapshot.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportParameter;
import com.hp.lft.sdk.TestObject;

/**
 * Report SDK operation event info.
 */
public interface ReportSdkOperationEventInfo extends ReportEventInfoWithSnapshot {
    String getOperation();
    TestObject getTestObject();
    ReportParameter[] getParameters();
    Object getResult();
}
