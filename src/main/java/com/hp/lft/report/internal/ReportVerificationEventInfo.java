/*
 * Read view of a verification event: the operation text and its list of verification parameters,
 * plus the snapshot data from the extended interface.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.VerificationParameter;

import java.util.List;

public interface ReportVerificationEventInfo extends ReportEventInfoWithSnapshot{
    String getOperation();
    List<VerificationParameter> getParameters();
}
