/*
 * Mutable ReportConfiguration whose defaults come from the field initializers and the constructor:
 * enabled, granularity Off, folder RunResults, target directory ".", override on, level All,
 * snapshots Off, title Run Results and an empty description. Values are changed through setters
 * before the object is passed to report initialization, and isTargetDirSet lets package code tell
 * an explicitly chosen target directory from the default.
 */
package com.hp.lft.report;

/**
 * Represents a modifiable report configuration. <br>
 * <br>
 * This class can be set up through its setters and then
 * passed to {@link com.hp.lft.report.Reporter#init(ReportConfiguration)} to initialize the report.
 */
public class ModifiableReportConfiguration implements ReportConfiguration {
	protected boolean reportEnabled = true;
	protected ReportGranularity reportGranularity = ReportGranularity.Off;
	protected String reportFolder;
	protected String title = "Run Results";
	protected String description = "";
	protected String targetDirectory;
	protected boolean isOverrideExisting;
	protected ReportLevel reportLevel;
	protected CaptureLevel snapshotsLevel;
	/**
	 * Becomes true only in setTargetDirectory and is never reset.
	 */
	private boolean isTargetDirSet;

	public ModifiableReportConfiguration() {
		this.reportFolder = "RunResults";
		this.targetDirectory = ".";
		this.isOverrideExisting = true;
		this.reportLevel = ReportLevel.All;
		this.snapshotsLevel = CaptureLevel.Off;
		this.isTargetDirSet = false;
	}

	public boolean isReportEnabled() {
		return reportEnabled;
	}

	/**
	 * Protected, so callers outside the package and subclasses cannot change enablement.
	 */
	protected void setReportEnabled(boolean reportEnabled) {
		this.reportEnabled = reportEnabled;
	}

	public ReportGranularity getReportGranularity() {
		return reportGranularity;
	}

	protected void setReportGranularity(ReportGranularity granularity) {
		// The granularity, level and snapshot setters reject null with IllegalArgumentException,
		// while the string setters store null as given.
		if (granularity == null) {
			throw new IllegalArgumentException("Invalid argument value: null");
		}

		this.reportGranularity = granularity;
	}

	public String getReportFolder() {
		return reportFolder;
	}

	public void setReportFolder(String folderName) {
		this.reportFolder = folderName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTargetDirectory() {
		return targetDirectory;
	}

	public void setTargetDirectory(String targetDirectory) {
		this.targetDirectory = targetDirectory;
		// Recorded even when the value equals the default, so setTargetDirectory(".") still counts
		// as set.
		this.isTargetDirSet = true;
	}

	public boolean isOverrideExisting() {
		return isOverrideExisting;
	}

	public void setOverrideExisting(boolean isOverrideExisting) {
		this.isOverrideExisting = isOverrideExisting;
	}

	public ReportLevel getReportLevel() {
		return reportLevel;
	}

	public void setReportLevel(ReportLevel reportLevel) {
		if (reportLevel == null) {
			throw new IllegalArgumentException("Invalid argument value: null");
		}

		this.reportLevel = reportLevel;
	}

	public CaptureLevel getSnapshotsLevel() {
		return snapshotsLevel;
	}

	public void setSnapshotsLevel(CaptureLevel snapshotsLevel) {
		if (snapshotsLevel == null) {
			throw new IllegalArgumentException("Invalid argument value: null");
		}

		this.snapshotsLevel = snapshotsLevel;
	}

	boolean isTargetDirSet() {
		return this.isTargetDirSet;
	}
}
