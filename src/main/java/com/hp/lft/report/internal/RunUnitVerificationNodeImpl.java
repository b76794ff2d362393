/*
 * Holds a verification event as a report node of type Verification. It stores the operation name,
 * the HTML table of verified values and the verification parameters exactly as they were last set,
 * and each getter returns null until its setter is called.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.VerificationParameter;

import java.util.List;

public class RunUnitVerificationNodeImpl extends RunUnitNodeBaseImpl implements RunUnitVerificationNode {

    private String operation;
    private String data;
    /**
     * getParameters returns this same list reference, so any change a caller makes to the list is
     * seen by the node.
     */
    private List<VerificationParameter> parameters;

    public RunUnitVerificationNodeImpl() {
        super(ReportEventType.Verification);
    }

    @Override
    public String getOperation() {
        return operation;
    }

    @Override
    public void setOperation(String operation) {
        this.operation = operation;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public List<VerificationParameter> getParameters() {
        return parameters;
    }

    @Override
    public void setParameters(List<VerificationParameter> parameters) {
        this.parameters = parameters;
    }
}
