/*
 * Declares the settings a reporter run reads and writes: the report folder name under a target
 * directory, the title and description, whether an existing report is replaced, the report and
 * snapshot levels, and the path of the folder that was actually generated.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.CaptureLevel;
import com.hp.lft.report.ReportLevel;

/**
 * The settings the reporter runs with.
 */
public interface RuntimeSettings {
    String getReportFolder();
    void setReportFolder(String reportFolderName);

    String getTitle();
    void setTitle(String title);

    String getDescription();
    void setDescription(String description);

    /**
     * ReportFolderGenerator joins this directory with getReportFolder, so the generated path can
     * differ from both, for example R_1 beside an existing R that is kept.
     */
    String getTargetDirectory();
    void setTargetDirectory(String targetDirectory);

    boolean isOverrideExistingReport();
    void setOverrideExistingReport(boolean overrideExistingReport);

    ReportLevel getReportLevel();
    void setReportLevel(ReportLevel reportLevel);

    CaptureLevel getSnapshotsLevel();
    void setSnapshotsLevel(CaptureLevel snapshotsLevel);

    /**
     * @return the folder the report files are actually written to
     */
    String getGeneratedReportPath();
    void setGeneratedReportPath(String generatedReportPath);
}
