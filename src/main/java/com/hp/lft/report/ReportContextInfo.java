package com.hp.lft.report;

import java.util.Map;

/**
 * Represents an object that holds additional information to be part of a sequence in the report.<br>
 * Can be used with reporter.startReportingContext(String title, ReportContextInfo info)
 * to start a sequence in the report and report multiple information type
 */
public class ReportContextInfo {

    private String description;
    private Map<String, Object> additionalData;
    /**
     * Defaults to Normal, so getContextMode only returns null after setMode(null).
     */
    private ReportContextMode contextMode = ReportContextMode.Normal;

    /**
     * Adds an event description, which is the event primary information
     * @param description - The event description as string
     * return this object, used for chaining calls
     */
    public ReportContextInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Adds meta-data to accompany the reported sequence.<br>
     * The meta-data is a mapping between User-Defined string titles
     * to objects the user wants to report with the sequence
     * @param additionalData - A Map of title-value mappings to be added to the reported sequence
     * return this object, used for chaining calls
     */
    public ReportContextInfo setData(Map<String, Object> additionalData) { //May override existing data
        // The map reference itself is stored, so later changes to the caller's map show up here.
        this.additionalData = additionalData;
        return this;
    }


    /**
     * Sets a report mode. By default the mode is Normal. Can be overridden by calling this method, for example if the sequence is a Verification
     * @param contextMode - Report mode
     * return this object, used for chaining calls
     */
    public ReportContextInfo setMode(ReportContextMode contextMode) {
        this.contextMode = contextMode;
        return this;
    }

    /**
     * Gets the description of the sequence
     * @return the sequence description as string or null if was not set
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the meta-data objects mapped to string titles of the sequence
     * @return Map of meta-data to be reported with the sequence or null if was not set
     */
    public Map<String, Object> getData() {
        return additionalData;
    }

    /**
     * Gets the mode of the sequence
     * @return a {@link ReportContextMode} Enum object, Normal if was not set
     */
    public ReportContextMode getContextMode() {
        return contextMode;
    }

    /**
     * Returns a new instance each call, already in Verification mode and ready for chained
     * setters.
     */
    public static ReportContextInfo verificationMode() {
        return new ReportContextInfo().setMode(ReportContextMode.Verification);
    }
}
