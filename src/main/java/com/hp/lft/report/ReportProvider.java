package com.hp.lft.report;

import java.awt.image.RenderedImage;
import java.util.Map;

/**
 * Used to report events to the report file. <br>
 * <br>
 * The available functions on this interface provide several types of reporting
 * options. The simplest type of reporting this object supports is a simple
 * reported event. Events can contain a title, description, status, exception details and an image. 
 * Events can be reported as a standalone function call (reportEvent) or as a chain of operations (reportEventWithInfo) <br>
 * <br>
 * The API also supports reporting chains of events. This can be for any number
 * of different reasoned e.g. multiple verifications are being done as part of
 * a single business activity. In order to represent these events as a single
 * group the API supports these *startReportingContext(String title, ...)* and *endReportingContext* functions. 
 * This creates a context in the report that contains any
 * additional reports reported as a part of it. 
 * Contexts can be nested to provide a broader level of grouping. <br>
 * <br>
 * The API also supports reporting tests. A test is a special case of a context.
 * It is made up of a title, description and beginning and ending of the context.
 * In addition reporting a test allows the user to mark the test execution status. <br>
 * <br>
 * The reporter also supports reporting of Gherkin/Cucumber hierarchies
 * The report will reveal these hierarchies in the report	
 */
public interface ReportProvider {

	/**
	 * Gets the report configuration for the current test
	 * @return A {@link ReportConfiguration} object that represents the current report configuration
	 * The returned configuration object returned should be used only for retrieving values and not for initialization
	 */
	public ReportConfiguration getReportConfiguration();

	/**
	 * Reports an event with title, description and status
	 * @param eventTitle - title of the reported event
	 * @param eventDescription - description of event
	 * @param status - status of reported event
	 * @throws ReportException 
	 */
	public void reportEvent(String eventTitle, String eventDescription, Status status) throws ReportException;
	
	/**
	 * Reports an event with title, description, status and image path
	 * @param eventTitle - title of the reported event
	 * @param eventDescription - description of event
	 * @param status - status of reported event
	 * @param imagePath - path to image to be included in report
	 * @throws ReportException 
	 */
	public void reportEvent(String eventTitle, String eventDescription, Status status, String imagePath) throws ReportException;

	/**
	 * Reports an event with title, description, status and throwable
	 * @param eventTitle - title of the reported event
	 * @param eventDescription - description of event
	 * @param status - Status of reported event
	 * @param throwable - exception to be included in report
	 * @throws ReportException 
	 */
	public void reportEvent(String eventTitle, String eventDescription, Status status, Throwable throwable) throws ReportException;
	
	/**
	 * Reports an event with title, description, status, throwable and image path
	 * @param eventTitle - title of the reported event
	 * @param eventDescription - description of event
	 * @param status - Status of reported event
	 * @param throwable - exception to be included in report
	 * @param imagePath - path to image to be included in report
	 * @throws ReportException 
	 */
	public void reportEvent(String eventTitle, String eventDescription, Status status, Throwable throwable, String imagePath) throws ReportException;
	
	/**
	 * Reports an event with title and description
	 * @param eventTitle - title of the reported event
	 * @param eventDescription - description of event
	 * @throws ReportException 
	 */
	public void reportEvent(String eventTitle, String eventDescription) throws ReportException;

	/**
	 * Reports an event with title, description, status and image
	 * @param eventTitle - title of the reported event
	 * @param eventDescription - description of event
	 * @param status - Status of reported event
	 * @param image - image to be attached to event
	 * @throws ReportException 
	 */
	void reportEvent(String eventTitle, String eventDescription, Status status, RenderedImage image) throws ReportException;
	
	/**
	 * Reports an event with title, description, status, throwable and image
	 * @param eventTitle - title of the reported event
	 * @param eventDescription - description of event
	 * @param status - Status of reported event
	 * @param throwable - exception to be included in report
	 * @param image - image to be attached to event
	 * @throws ReportException 
	 */
	void reportEvent(String eventTitle, String eventDescription, Status status, Throwable throwable, RenderedImage image) throws ReportException;
	
	/**
	 * Reports an event with title and report info
	 * @param eventTitle - title of the reported event
	 * @param info - additional information of the event
	 * @throws ReportException 
	 */
	void reportEventWithInfo(String eventTitle, ReportAdditionalInfo info) throws ReportException;
	
	
	/**
	 * Add customized key-value mapping pairs for the test to be reported
	 * @param key
	 * @param value
	 */
	
	void addRunInformation(String key, String value);

    /**
     * Starts a new reporting context (aka sequence) with a given title
     * Should be ended by a subsequent call to **endReportingContext**
     * @param title - sequence title that will appear in report
     *
     * @throws ReportException
     */
    public void startReportingContext(String title) throws ReportException;

	/**
	 * Starts a new reporting context with a given title and description
	 * should be ended by a subsequent call to **endReportingContext**
	 * @param title - context title that will appear in report
	 * @param description - context description
	 * @throws ReportException 
	 */
	public void startReportingContext(String title, String description) throws ReportException;

	/**
	 * Starts a new reporting context with a given title, description and additionalData
	 * should be ended by a subsequent call to **endReportingContext**
	 * @param title - context title that will appear in report
	 * @param description - context description
	 * @param additionalData - data to be added to report
	 * @throws ReportException 
	 */
	public void startReportingContext(String title, String description, Map<String, Object> additionalData) throws ReportException;

	/**
	 * Starts a new reporting context with a given title, description and other additional information
	 * should be ended by a subsequent call to **endReportingContext**
	 * @param title - context title that will appear in report
	 * @param info - information to be added to Reporter such as description, data and mode
	 * @throws ReportException
	 */
	public void startReportingContext(String title, ReportContextInfo info) throws ReportException;

	/**
	 * Ends the current reporting context.
	 * @throws ReportException 
	 */
	public void endReportingContext() throws ReportException;
	
	/**
	 * Starts test
	 * @param title - the test name to be reported
	 * @throws ReportException 
	 */
	public void startTest(String title) throws ReportException;

    /**
	 * Starts test
	 * @param title - the test name to be reported
	 * @param description - the test description
	 * @throws ReportException
	 */
	public void startTest(String title, String description) throws ReportException;
	
	/**
	 * Ends the test.
	 * @throws ReportException 
	 */
	public void endTest() throws ReportException;
	
	/**
	 * Ends Test and sets its status to the status parameter
	 * @param status - status of the test
	 * @throws ReportException 
	 */
	public void endTest(Status status) throws ReportException;
	
	/**
	 * Initialize report with additional configurations such as title, description, target directory,
	 * override existing, etc.
	 * @param reportConfiguration - An initialized Report Configuration object
	 * @throws ReportException 
	 */
	public void init(ReportConfiguration reportConfiguration) throws ReportException;
	
	/**
	 * Init report by using default report configuration options
	 * @throws ReportException 
	 */
	public void init() throws ReportException;

	/**
     * Generates report from current builders tree and returns the HTML string
     */
	public String generateReport() throws ReportException;
	
	/**
	 * 
	 * @return The report description as string
	 */
	public String getReportDescription();
	
	/**
	 * 
	 * @param description The report description to be reported
	 */
	public void setReportDescription(String description);
	
	/**
	 * Gets the report title
	 * @return the report title (default- Run Results)
	 */
	public String getReportTitle();
	
	/**
	 * Sets the report title (default- Run Results)
	 * @param reportTitle - title as string to be reported
	 */
	public void setReportTitle(String reportTitle);
	
	/**
	 * Gets the report level (Off- Reports are closed, Error- Report Error, Warning- Report Warnings and Errors, All- Report Reportable Events, Warnings and Error)
	 * @return - Report level, returns All by default
	 */
	public ReportLevel getReportLevel();
	
	/**
	 * Sets the report level
	 * @param reportLevel report configuration level
	 */
	public void setReportLevel(ReportLevel reportLevel);
	
	/**
	 * Gets the report snapshot's capture level (Report Always, Report On Error, Off)
	 * @return - Snapshot capture level
	 */
	public CaptureLevel getSnapshotCaptureLevel();
	
	/**
	 * Sets the capture level for report window snapshots according to which they will be reported
	 * @param captureLevel - snapshot capture level
	 */
	public void setSnapshotCaptureLevel(CaptureLevel captureLevel);
	
	/**
	 * Gets runtime status for test.
	 * @return - runtime status of reporter
	 */
	public Status getRuntimeStatus();

	/**
	 * Reports a verification result with the given status and its data. Like the other reporting
	 * calls, it declares ReportException.
	 */
	public void reportVerification(Status status, VerificationData data) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @param title - the title of the step
	 * @param description - the description of the step
	 * @throws ReportException
     */
	public void reportCucumberStep(String title,String description) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @param status Status
	 * @param description - the description of the step
	 * @throws ReportException
	 */
	public void updateCucumberStep(String description, Status status) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @throws ReportException
	 */
	public void endCucumberStep() throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @param title - the title of the feature
	 * @param description - the description of the feature
	 * @throws ReportException
	 */
	public void reportCucumberFeature(String title, String description) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @throws ReportException
	 */
	public void endCucumberFeature() throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @param title - the title of the scenario
	 * @param description - The description of the scenario
	 * @throws ReportException
     */
	public void reportCucumberScenario(String title, String description) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @param description - the description of the scenario
	 * @throws ReportException
	 */
	public void updateCucumberScenario(String description) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @throws ReportException
	 */
	public void endCucumberScenario() throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @param title - the title of the background
	 * @param description - the description of the background
	 * @throws ReportException
     */
	public void reportCucumberBackground(String title,String description) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @throws ReportException
	 */
	public void endCucumberBackground() throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @param title - the title of the example
	 * @param description - the description of the example
	 * @throws ReportException
     */
	public void reportCucumberExample(String title,String description) throws ReportException;

	/**
	 * API for Gherkin/Cucumber reporting flow
	 * @throws ReportException
	 */
	public void endCucumberExample() throws ReportException;

	/**
	 * Reports test failure due to runtime error
	 * @param failure - Throwable that failed the test
	 */
	public void reportRuntimeError(Throwable failure);
	
}
