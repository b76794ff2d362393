/*
 * Implements both reporter interfaces as a do-nothing reporter: every method either has an empty
 * body or returns a constant, so calls to it record, send or write nothing. A single eagerly
 * created instance is reached through getInstance, and the private constructor allows no other.
 * Getters return null, or false for isCurrentTestFailed, whatever earlier setter calls passed, so
 * code holding this reporter must cope with null results.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.CaptureLevel;
import com.hp.lft.report.ReportAdditionalInfo;
import com.hp.lft.report.ReportConfiguration;
import com.hp.lft.report.ReportContextInfo;
import com.hp.lft.report.ReportException;
import com.hp.lft.report.ReportLevel;
import com.hp.lft.report.Status;
import com.hp.lft.report.UnitTestReporter;
import com.hp.lft.report.VerificationData;

import java.awt.image.RenderedImage;
import java.util.Map;

public class EmptyReporter implements UnitTestReporter, InternalReporter
{

	/**
	 * Created when the class initialises, so getInstance needs no locking and every caller shares
	 * this one object.
	 */
	private static EmptyReporter instance = new EmptyReporter();

	/**
	 * Private so that getInstance is the only way to obtain the reporter.
	 */
	private EmptyReporter() {
	}

	public static EmptyReporter getInstance()
	{
		return instance;
	}
	/**
	 * Returns null rather than a settings object; callers that read settings from it must check
	 * for null.
	 */
	@Override
	public RuntimeSettings getRuntimeSettings() {
		return null;
	}

	/**
	 * The path is discarded, and nothing later reads it back.
	 */
	@Override
	public void setGeneratedReportPath(String generatedReportPath) {

	}

	@Override
	public ReportModel getReportModel() {
		return null;
	}

	/**
	 * Nodes are dropped; the declared ReportException is never thrown because the body is empty.
	 */
	@Override
	public void addNodeToReportModel(RunUnitNodeBase node) throws ReportException {
	}

	/**
	 * No XML is written, and the result is null.
	 */
	@Override
	public String flushOperationsToXml(String xmlFilePath) {
		return null;
	}

	@Override
	public void addReportListener(ReportListener reportListener) {
	}

	@Override
	public void removeReportListener(ReportListener reportListener) {
	}

	/**
	 * Always false, so a test reported here never counts as failed.
	 */
	@Override
	public boolean isCurrentTestFailed() {
		return false;
	}

	/**
	 * No level stack is kept, so open and close calls need not be balanced against this reporter.
	 */
	@Override
	public void openReportLevel(String levelName, ReportEventType reportEventType, String levelDescription) throws ReportException {

	}

	@Override
	public void openReportLevel(String levelName, ReportEventType reportEventType, String levelDescription, String imagePath) throws ReportException {

	}

	@Override
	public void openReportLevel(String levelName, ReportEventType reportEventType, String levelDescription, String imagePath, Map<String, Object> levelData) throws ReportException {

	}

	@Override
	public void closeCurrentReportLevel() throws ReportException {

	}

	@Override
	public void closeCurrentReportLevel(ReportEventType reportEventType) throws ReportException {

	}

	@Override
	public void closeCurrentReportLevel(Status nodeStatus) throws ReportException {

	}

	@Override
	public void closeCurrentReportLevel(ReportEventType reportEventType, Status nodeStatus) throws ReportException {

	}

	/**
	 * With no levels ever opened there is nothing to close.
	 */
	@Override
	public void closeAllReportLevels() {

	}

	/**
	 * The status, and in the overload below the exception, are ignored.
	 */
	@Override
	public void updateReportStatus(Status nodeStatus) {

	}

	@Override
	public void updateReportStatus(Status nodeStatus, Throwable exception) {

	}

	/**
	 * Both init overloads do nothing, so the reporter is usable without initialisation and the
	 * configuration is not stored.
	 */
	@Override
	public void init(ReportConfiguration config) throws ReportException {

	}

	/**
	 * Errors passed here are not logged or reported anywhere.
	 */
	@Override
	public void reportRuntimeError(Throwable exception) {

	}

	/**
	 * Returns null even after init(config), since the configuration is never kept.
	 */
	@Override
	public ReportConfiguration getReportConfiguration() {
		return null;
	}

	/**
	 * Every reportEvent overload ignores its name, details, status, exception and image, and none
	 * throws despite declaring ReportException.
	 */
	@Override
	public void reportEvent(String eventName, String eventDetails, Status status) throws ReportException {
	}

	@Override
	public void reportEvent(String eventName, String eventDetails, Status status, String customImagePath) throws ReportException {

	}

	@Override
	public void reportEvent(String eventName, String eventDetails, Status status, Throwable exception) throws ReportException {
	}

	@Override
	public void reportEvent(String eventName, String eventDetails, Status status, Throwable exception, String customImagePath)
			throws ReportException {
	}

	@Override
	public void reportEvent(String eventName, String eventDetails) throws ReportException {

	}

	@Override
	public void reportEvent(String eventName, String eventDetails, Status status, RenderedImage screenshot) throws ReportException {

	}

	@Override
	public void reportEvent(String eventName, String eventDetails, Status status, Throwable exception, RenderedImage screenshot) throws ReportException {

	}

	/**
	 * The additional info is ignored, like plain event data.
	 */
	@Override
	public void reportEventWithInfo(String eventName, ReportAdditionalInfo reportAdditionalInfo) throws ReportException {

	}

	/**
	 * Run information is not stored.
	 */
	@Override
	public void addRunInformation(String key, String value) {

	}

	/**
	 * Reporting contexts are not tracked, so endReportingContext needs no matching start.
	 */
	@Override
	public void startReportingContext(String contextName) throws ReportException {

	}

	@Override
	public void startReportingContext(String contextName, String contextDescription) throws ReportException {

	}

	@Override
	public void startReportingContext(String contextName, String contextDescription, Map<String, Object> additionalInfo) throws ReportException {

	}

	@Override
	public void startReportingContext(String key, ReportContextInfo reportContextInfo) throws ReportException {

	}

	@Override
	public void endReportingContext() throws ReportException {

	}

	/**
	 * Tests are neither opened nor closed, and endTest in either form has no effect.
	 */
	@Override
	public void startTest(String testName) throws ReportException {

	}

	@Override
	public void startTest(String testName, String testDescription) throws ReportException {

	}

	@Override
	public void endTest() throws ReportException {

	}

	@Override
	public void endTest(Status status) throws ReportException {

	}

	@Override
	public void init() throws ReportException {

	}

	/**
	 * No report is produced; null is returned.
	 */
	@Override
	public String generateReport() throws ReportException {
		return null;
	}

	/**
	 * Null even after setReportDescription, because the setter stores nothing; the title behaves
	 * the same way.
	 */
	@Override
	public String getReportDescription() {
		return null;
	}

	@Override
	public void setReportDescription(String description) {

	}

	@Override
	public String getReportTitle() {
		return null;
	}

	@Override
	public void setReportTitle(String title) {

	}

	/**
	 * Null is returned for both report level and capture level, whatever was set.
	 */
	@Override
	public ReportLevel getReportLevel() {
		return null;
	}

	@Override
	public void setReportLevel(ReportLevel reportLevel) {

	}

	@Override
	public CaptureLevel getSnapshotCaptureLevel() {
		return null;
	}

	@Override
	public void setSnapshotCaptureLevel(CaptureLevel snapshotCaptureLevel) {

	}

	/**
	 * Null rather than a Status; among the instance queries, only isCurrentTestFailed answers with
	 * a non-null value.
	 */
	@Override
	public Status getRuntimeStatus() {
		return null;
	}

	/**
	 * Verification results are discarded whatever the status.
	 */
	@Override
	public void reportVerification(Status status, VerificationData verificationData) throws ReportException {

	}

    /**
     * All Cucumber step, feature, scenario, example and background calls are no-ops, so start and
     * end calls need no pairing here.
     */
    @Override
    public void reportCucumberStep(String title, String description) throws ReportException {
        
    }

    @Override
    public void updateCucumberStep(String description, Status status) throws ReportException {
        
    }

    @Override
    public void endCucumberStep() throws ReportException {
        
    }

    @Override
    public void reportCucumberFeature(String title, String description) throws ReportException {
        
    }

    @Override
    public void endCucumberFeature() throws ReportException {
        
    }

    @Override
    public void reportCucumberScenario(String title, String description) throws ReportException {
        
    }

    @Override
    public void updateCucumberScenario(String description) throws ReportException {
        
    }

    @Override
    public void endCucumberScenario() throws ReportException {
        
    }

    @Override
    public void reportCucumberExample(String title, String description) throws ReportException {
        
    }

    @Override
    public void endCucumberExample() throws ReportException {
        
        
    }

    @Override
    public void reportCucumberBackground(String title, String description) throws ReportException {
        
    }

    @Override
    public void endCucumberBackground() throws ReportException {
        
    }

	/**
	 * Pushes nothing to any server.
	 */
	@Override
	public void updateServerWithSettings() {

	}
}
