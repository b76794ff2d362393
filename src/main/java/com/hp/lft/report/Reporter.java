package com.hp.lft.report;

import com.hp.lft.report.internal.ReportUtils;

import java.awt.image.RenderedImage;
import java.util.Map;

/**
 * <p>Entry point for reporting and exception logging.</p>
 * 
 * <p>this class is used both by the SDK, and can be used directly.
 * multi thread applications should be aware that this class is a static class, and care should be taken at the application level.</p>
 * 
 * <p>This class must be initialized before it can be used.</p>
 * 
 * <p>when initialized, the class will create its implementation instance with the configuration.</p>
 */
public class Reporter {
	/**
	 * Looks the provider up again on every call instead of caching it, so a later init, including
	 * a switch to EmptyReporter when reporting is disabled, applies from the next call on. Before
	 * any init this returns null.
	 */
	private static ReportProvider getReportProvider() {
		return ReportingProvider.getInstance().getReporter();
	}
	
	private static UnitTestReporter getInternalUnitTestReporter(){
		return ReportingProvider.getInstance().getUnitTestReporter4InternalUse();
	}
	
	/**
	 * gets the report configuration.
	 * @return The reporter's configuration
	 */
    /*! begin-sdk-scan !*/
    public static ReportConfiguration getReportConfiguration() {
		// Asks the active reporter, so when reporting is disabled the answer comes from
		// EmptyReporter.
		return getReportProvider().getReportConfiguration();
	}
    /*! end-sdk-scan !*/

	/**
	 * Report a single event (as a leaf node in the report).
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @param status The status of the step to report
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName ,String description, Status status) throws ReportException{
		// Every reportEvent overload passes its arguments straight through; what counts as a valid
		// step name or description is decided by the active reporter.
		getReportProvider().reportEvent(stepName, description, status);
	}
	/*! end-sdk-scan !*/
	/**
	 * Report a single event (as a leaf node in the report),
	 * with an image on disk attached to the step.
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @param status The status of the step to report
	 * @param imagePath The path to the screenshot file on disk.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName,String description, Status status, final String imagePath) throws ReportException{
		// Only the path is passed on; the image file is not read or checked here.
		getReportProvider().reportEvent(stepName, description, status, imagePath);
	}
	/*! end-sdk-scan !*/
	/**
	 * Report a single event (as a leaf node in the report),
	 * with an exception instance attached to the step.
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @param status The status of the step to report
	 * @param e The exception instance
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName,String description, Status status, Throwable e) throws ReportException{
		// Accepts any Throwable, so Errors can be attached as well as Exceptions.
		getReportProvider().reportEvent(stepName, description, status, e);
	}
	/*! end-sdk-scan !*/
	/**
	 * Report a single event (as a leaf node in the report),
	 * with an exception instance and an image on disk attached to the step.
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @param status The status of the step to report
	 * @param e The exception instance
	 * @param imagePath The path to the screenshot file on disk.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName,String description, Status status, Throwable e, String imagePath) throws ReportException{
		getReportProvider().reportEvent(stepName, description, status, e, imagePath);
	}
	/*! end-sdk-scan !*/
	/**
	 * Report a single event (as a leaf node in the report) without an explicit status.
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName ,String description) throws ReportException{
		// No status is given here; which status the step gets is left to the active reporter.
		getReportProvider().reportEvent(stepName, description);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * Report a single event (as a leaf node in the report),
	 * with an image attached to the step.
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @param status The status of the step to report
	 * @param image The image to attach
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName,String description, Status status, RenderedImage image) throws ReportException{
		// Attaches an in-memory image rather than a file path.
		getReportProvider().reportEvent(stepName, description, status, image);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * Report a single event (as a leaf node in the report),
	 * with an exception instance and an image attached to the step.
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @param status The status of the step to report
	 * @param ex The exception instance
	 * @param image The image to attach
	 * @throws ReportException
	 */ 
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName,String description, Status status, Exception ex, RenderedImage image) throws ReportException{
		// Unlike the path-based overloads, this one takes Exception, not Throwable, so an Error
		// with an in-memory image cannot be reported through it.
		getReportProvider().reportEvent(stepName, description, status, ex, image);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * Report a single event (as a leaf node in the report).
	 * This method accepts an instance of ReportAdditionalInfo which contains
	 * an arbitrary set of properties to add to the report.
	 * @param stepName The name of the step to report
	 * @param reportAdditionalInfo The additional info to pass to the report.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportEvent(String stepName, ReportAdditionalInfo reportAdditionalInfo) throws ReportException{
		// Routed to reportEventWithInfo, a differently named provider method, rather than to a
		// reportEvent overload.
		getReportProvider().reportEventWithInfo(stepName, reportAdditionalInfo);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * adds run information to the report (name & value).
	 * @param fieldName The name of the information to append to the report
	 * @param fieldValue The value of the information to append to the report.
	 */
	/*! begin-sdk-scan !*/
	public static void addRunInformation(String fieldName,String fieldValue){
		// Declares no ReportException, so it needs no try block.
		getReportProvider().addRunInformation(fieldName, fieldValue);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * starts an arbitrary reporting context (which is reported as a non-leaf node)
	 * @param contextName The name of the context to start
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void startReportingContext(String contextName) throws ReportException{
		// Each started context should be closed with endReportingContext, which ends the current
		// one.
		getReportProvider().startReportingContext(contextName);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * starts an arbitrary reporting context (which is reported as a non-leaf node)
	 * @param contextName The name of the context to start
	 * @param contextDescription The description of the context to start
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void startReportingContext(String contextName,String contextDescription) throws ReportException{
		getReportProvider().startReportingContext(contextName, contextDescription);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * starts an arbitrary reporting context (which is reported as a non-leaf node)
	 * @param contextName The name of the context to start
	 * @param contextDescription The description of the context to start
	 * @param data Any additional data related to the reporting context.
	 * @throws ReportException
	 */
	public static void startReportingContext(String contextName,String contextDescription, Map<String,Object> data) throws ReportException{
		// The map is passed on as given.
		getReportProvider().startReportingContext(contextName, contextDescription, data);
	}
	
	/**
	 * starts an arbitrary reporting context (which is reported as a non-leaf node)
	 * @param contextName The name of the context to start
	 * @param reportContextInfo The additional info that needs to be supplied
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void startReportingContext(String contextName, ReportContextInfo reportContextInfo) throws ReportException {
		getReportProvider().startReportingContext(contextName, reportContextInfo);
	}
	/*! end-sdk-scan !*/

	/**
	 * ends the current reporting context
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void endReportingContext() throws ReportException{
		// Ends only the current context; call it once for each context that was started.
		getReportProvider().endReportingContext();
	}
	/*! end-sdk-scan !*/

	/**
	 * starts the reporting of a test.
	 * Report events can be added as steps until the test will end.
	 * @param testName The name of the test to start
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void startTest(String testName) throws ReportException{
		// Steps reported after this belong to the test until endTest is called.
		getReportProvider().startTest(testName);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * starts the reporting of a test.
	 * Report events can be added as steps until the test will end.
	 * @param testName The name of the test to start
	 * @param testDescription The desciption of the test to start
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void startTest(String testName, String testDescription) throws ReportException{
		getReportProvider().startTest(testName, testDescription);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * ends the current test.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void endTest() throws ReportException{
		// No status is given, so the test's final status is left to the reporter.
		getReportProvider().endTest();
	}
	/*! end-sdk-scan !*/

	/**
	 * ends the current test with the given status.
	 * @param status The current status of the test when it reached its end.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void endTest(Status status) throws ReportException{
		// Passes the caller's status as the test's final status.
		getReportProvider().endTest(status);
	}
	/*! end-sdk-scan !*/
	
	
	/**
	 * initializes the reporter.
	 * It needs to be initialized with the given configuration before being used.
	 * If the configuration has no target directory set, the LEANFT_REPORTS_TARGETDIR
	 * environment variable is used when present.
	 * @param configuration The configuration instance which should be used to initialize the reporter.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void init(ModifiableReportConfiguration configuration) throws ReportException{
		// The environment variable is used only when the configuration has no target directory of
		// its own; an explicitly set directory always wins, and an unset or empty variable is
		// ignored.
		String envVarReportsTargetDir = System.getenv("LEANFT_REPORTS_TARGETDIR");
		if (!configuration.isTargetDirSet() && !ReportUtils.isNullOrEmpty(envVarReportsTargetDir)) {
			// Changes the caller's configuration object before it is handed on, so the caller sees
			// the new target directory too.
			configuration.setTargetDirectory(envVarReportsTargetDir);
		}
		// Must come after the target directory fallback, because the provider keeps this same
		// configuration object.
		ReportingProvider.getInstance().init(configuration);
	}
	
	/*! end-sdk-scan !*/
	
	/**
	 * initializes the reporter using a new default configuration instance.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void init() throws ReportException{
		// Goes through init(configuration), so the environment variable fallback also applies to
		// the default configuration.
		init(new ModifiableReportConfiguration());
	}
	
	/*! end-sdk-scan !*/
	
	/**
	 * manually triggers the generation of the report from the current reporter.
	 * @return The final report's absolute path
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static String generateReport() throws ReportException{
		// The returned path is absolute.
		return getReportProvider().generateReport();
	}
	/*! end-sdk-scan !*/

	/**
	 * gets the current report description - if it exists
	 * @return The report description, or $null
	 */
	/*! begin-sdk-scan !*/
	public static String getReportDescription() {
		// May return null when no description has been set.
		return getReportProvider().getReportDescription();
	}
	/*! end-sdk-scan !*/
	
	/**
	 * sets the report description
	 * @param reportDescription The new description to set to the report
	 */
	/*! begin-sdk-scan !*/
	public static void setReportDescription(String reportDescription) {
		getReportProvider().setReportDescription(reportDescription);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * gets the current report title
	 * @return The report title
	 */
	/*! begin-sdk-scan !*/
	public static String getReportTitle() {
		return getReportProvider().getReportTitle();
	}
	/*! end-sdk-scan !*/
	
	/**
	 * sets the report title
	 * @param reportTitle The new title to set to the report
	 */
	/*! begin-sdk-scan !*/
	public static void setReportTitle(String reportTitle) {
		getReportProvider().setReportTitle(reportTitle);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * gets the current report's level.
	 * @see ReportLevel
	 * @return The report's current detail level
	 */
	/*! begin-sdk-scan !*/
	public static ReportLevel getReportLevel(){
		return getReportProvider().getReportLevel();
	}
	/*! end-sdk-scan !*/
	
	/**
	 * sets the report's level.
	 * @see ReportLevel
	 * @param reportLevel The required report level to set
	 */
	/*! begin-sdk-scan !*/
	public static void setReportLevel(ReportLevel reportLevel){
		getReportProvider().setReportLevel(reportLevel);
	}
	/*! end-sdk-scan !*/
	
	/**
	 * gets the snapshot capture level.
	 * @return The currently set snapshot capture level
	 */
	public static CaptureLevel getSnapshotCaptureLevel(){
		return getReportProvider().getSnapshotCaptureLevel();
	}
	
	/**
	 * sets the snapshot capture level.
	 * @param snapshotCaptureLevel The new capture level to set
	 */
	public static void setSnapshotCaptureLevel(CaptureLevel snapshotCaptureLevel){
		getReportProvider().setSnapshotCaptureLevel(snapshotCaptureLevel);
	}
	
	
	/**
	 * gets the current runtime status of the reporter.
	 * @return The current runtime status of the current reporter's run.
	 */
	/*! begin-sdk-scan !*/
	public static Status getStatus(){
		// Maps to the provider's runtime status.
		return getReportProvider().getRuntimeStatus();
	}
	/*! end-sdk-scan !*/
	
	/**
	 * Reports a verification to the report
	 * @param status Status of the Verification
	 * @param verificationData Additional data of the verification
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	public static void reportVerification(Status status, VerificationData verificationData) throws ReportException {
		getReportProvider().reportVerification(status, verificationData);
	}
	/*! end-sdk-scan !*/

	/**
	 * Report a single Cucumber step.
	 * @param stepName The name of the step to report
	 * @param description The description of the step to report
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void reportCucumberStep(String stepName ,String description) throws ReportException{
		// The Cucumber methods are package-private and can be called only from com.hp.lft.report;
		// each report/end pair should be called in matching order.
		getReportProvider().reportCucumberStep(stepName, description);
	}
	/*! end-sdk-scan !*/

	/**
	 * Updates the Cucumber step's description and status
	 * @param description The description of the step to report
	 * @param status The status of the step
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void updateCucumberStep(String description, Status status) throws ReportException {
		// Updates the step opened by reportCucumberStep; the step is closed only by
		// endCucumberStep.
		getReportProvider().updateCucumberStep(description, status);
	}
	/*! end-sdk-scan !*/

	/**
	 * ends the current Cucumber step.
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void endCucumberStep() throws ReportException{
		getReportProvider().endCucumberStep();
	}
	/*! end-sdk-scan !*/

	/**
	 * starts a Cucumber feature
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void reportCucumberFeature(String stepName ,String description) throws ReportException{
		// Opens a feature node; endCucumberFeature closes it.
		getReportProvider().reportCucumberFeature(stepName, description);
	}
	/*! end-sdk-scan !*/

	/**
	 * ends the current Cucumber feature
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void endCucumberFeature() throws ReportException{
		getReportProvider().endCucumberFeature();
	}
	/*! end-sdk-scan !*/

	/**
	 * starts a Cucumber Scenario
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void reportCucumberScenario(String stepName ,String description) throws ReportException{
		// Opens a scenario node; updateCucumberScenario changes it and endCucumberScenario closes
		// it.
		getReportProvider().reportCucumberScenario(stepName, description);
	}
	/*! end-sdk-scan !*/

	/**
	 * Updates the Cucumber Scenario
	 * @param description The description of the Cucumber scenario
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void updateCucumberScenario(String description) throws ReportException {
		getReportProvider().updateCucumberScenario(description);
	}
	/*! end-sdk-scan !*/

	/**
	 * ends the current Cucumber Scenario
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void endCucumberScenario() throws ReportException{
		getReportProvider().endCucumberScenario();
	}
	/*! end-sdk-scan !*/


	/**
	 * starts a Cucumber background
	 * @param stepName The name of the background
	 * @param description The description of the background
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void reportCucumberBackground(String stepName, String description) throws ReportException {
		// Opens a background node; endCucumberBackground closes it.
		getReportProvider().reportCucumberBackground(stepName, description);
	}
	/*! end-sdk-scan !*/

	/**
	 * ends the current Cucumber background
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void endCucumberBackground() throws ReportException {
		getReportProvider().endCucumberBackground();
	}
	/*! end-sdk-scan !*/

	/**
	 * starts a Cucumber example
	 * @param stepName The name of the example
	 * @param description The description of the example
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void reportCucumberExample(String stepName, String description) throws ReportException {
		// Opens an example node; endCucumberExample closes it.
		getReportProvider().reportCucumberExample(stepName, description);
	}
	/*! end-sdk-scan !*/

	/**
	 * ends the current Cucumber example
	 * @throws ReportException
	 */
	/*! begin-sdk-scan !*/
	static void endCucumberExample() throws ReportException {
		getReportProvider().endCucumberExample();
	}
	/*! end-sdk-scan !*/

	/*! begin-sdk-scan !*/
	public static void reportRuntimeError(Throwable throwable){
		// Declares no ReportException, so it can be called from error handling paths without
		// further catching.
		getReportProvider().reportRuntimeError(throwable);
	}
	/*! end-sdk-scan !*/
}
