package com.hp.lft.report.internal;

import com.hp.lft.report.VerificationParameter;

import java.util.List;

/**
 * The node of a verification. Its operation, table data and parameters are set after construction.
 */
public interface RunUnitVerificationNode extends RunUnitNodeBase, ReportVerificationEventInfo {
    void setOperation(String operation);

    /**
     * @return the HTML table of the verified values
     */
    String getData();
    void setData(String data);

    void setParameters(List<VerificationParameter> parameters);
}
