package com.hp.lft.report;

/**
 * Represents a report mode which is set to be part of the report
 */
public enum ReportContextMode {

    /**
     * Used for representing normal flow of the test
     */
    Normal,

    /**
     * Used for representing verifications
     */
    Verification
}
