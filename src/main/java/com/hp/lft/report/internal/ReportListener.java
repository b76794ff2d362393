package com.hp.lft.report.internal;

/**
 * Nodes of this type are able to handle events created by report provider.
 */
public interface ReportListener {

    /**
     * Handles new structure (start of flow, e.g., test) event.
     * @param eventInfo Structure open event information.
     */
    void onStructureOpenedEvent(ReportStructureEventInfo eventInfo);

    /**
     * Handles structure close event.
     * @param eventInfo Structure close event information.
     */
    void onStructureClosedEvent(ReportStructureEventInfo eventInfo);

    /**
     * Handles SDK operation event.
     * @param eventInfo SDK operation event information.
     */
    void onSdkOperation(ReportSdkOperationEventInfo eventInfo);

    /**
     * Handles verification event.
     * @param eventInfo Verification event information.
     */
    void onVerification(ReportVerificationEventInfo eventInfo);

    /**
     * Handles custom event.
     * @param eventInfo Custom event information.
     */
    void onReportCustomEvent(ReportCustomEventInfo eventInfo);

    /**
     * Handles run time error event.
     * @param eventInfo Run time error event information.
     */
    void onRuntimeErrorEvent(ReportRuntimeErrorEventInfo eventInfo);
}
