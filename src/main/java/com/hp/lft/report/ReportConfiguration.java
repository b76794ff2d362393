package com.hp.lft.report;

/**
 * Represents a report configuration. <br>
 * <br>
 * This interface is used by the {@link com.hp.lft.report.ReportProvider#getReportConfiguration() getReportConfiguration} method
 * to retrieve information about report configuration.
 */
public interface ReportConfiguration {

	/**
	 * Gets a value indicating whether the report is enabled or not.
	 * @return True if report enabled, otherwise false.
	 */
	boolean isReportEnabled();

	/**
	 * Gets the report generation selected granularity.
	 * @return report generation granularity
	 */
	ReportGranularity getReportGranularity();

	/**
	 * Gets the report folder path.
	 * Report folder path is used to place the results folder
	 * @return the report folder path as {@link String}
	 */
	String getReportFolder();

	/**
	 * Gets the report title
	 * @return The report title as {@link String}
	 */
	String getTitle();

	/**
	 * Gets the report description
	 * @return The report description as {@link String}
	 */
	String getDescription();

	/**
	 * Gets the path for report files
	 * @return The path as {@link String}
	 */
	String getTargetDirectory();

	/**
	 * Indicates whether to override previous report generations that were done to the same path
	 * @return true if reports of the same name under target directory should be replaced on new report generation.<br>
	 * false if not.
	 */
	boolean isOverrideExisting();

	/**
	 * Gets the level of the generated report
	 * @return - level of the generated report
	 */
	ReportLevel getReportLevel();

	/**
	 * Gets the level snapshots are saved to the report
	 * @return - level snapshots are saved to the report
	 */
	CaptureLevel getSnapshotsLevel();
}
