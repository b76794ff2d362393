/*
 * Get and set pair for a node's wired name.
 */
package com.hp.lft.report.internal;

public interface ReportWiredEventInfo {
    String getWiredName();
    void setWiredName(String wiredName);
}
