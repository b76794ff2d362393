/*
 * Keeps a single reporter that builds a tree of run-unit nodes in a shared ReportModel as callers
 * open and close levels (tests, regions, steps, features, scenarios), adds leaf nodes (custom
 * events, verifications, runtime errors), and passes each node to the registered ReportListeners.
 * init must run before the other calls: it creates the model, attaches an operation-events
 * handler, copies the configuration into the inner RuntimeSettingsImpl, pushes snapshot settings
 * to the server, records environment info and creates the report folder. The shouldGenerateReport
 * flag set by init gates most public methods, so a failed init turns them into no-ops.
 * generateReport closes all open levels, writes XML and converts it to HTML, while node-closed
 * callbacks may write per-test or per-class partial reports.
 */
package com.hp.lft.report;

import com.hp.lft.common.ConfigurationService;
import com.hp.lft.common.OSHelper;
import com.hp.lft.common.OSHelperFactory;
import com.hp.lft.common.exceptions.NotSupportedOSException;
import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.report.internal.DefaultArgumentsPresenterFactory;
import com.hp.lft.report.internal.ImageDetails;
import com.hp.lft.report.internal.ImageType;
import com.hp.lft.report.internal.InternalReporter;
import com.hp.lft.report.internal.ObjectValuePresenter;
import com.hp.lft.report.internal.ObjectValuePresenterFactory;
import com.hp.lft.report.internal.ReportCustomEventInfo;
import com.hp.lft.report.internal.ReportEventType;
import com.hp.lft.report.internal.ReportFolderGenerator;
import com.hp.lft.report.internal.ReportImageHandler;
import com.hp.lft.report.internal.ReportListener;
import com.hp.lft.report.internal.ReportModel;
import com.hp.lft.report.internal.ReportModelImpl;
import com.hp.lft.report.internal.ReportRuntimeErrorEventInfo;
import com.hp.lft.report.internal.ReportSnapshotData;
import com.hp.lft.report.internal.ReportStructureEventInfo;
import com.hp.lft.report.internal.ReportUtils;
import com.hp.lft.report.internal.ReportVerificationEventInfo;
import com.hp.lft.report.internal.RunUnitNode;
import com.hp.lft.report.internal.RunUnitNodeBase;
import com.hp.lft.report.internal.RunUnitNodeCustom;
import com.hp.lft.report.internal.RunUnitNodeImpl;
import com.hp.lft.report.internal.RunUnitNodeRunTimeError;
import com.hp.lft.report.internal.RunUnitOperationNode;
import com.hp.lft.report.internal.RunUnitVerificationNode;
import com.hp.lft.report.internal.RunUnitVerificationNodeImpl;
import com.hp.lft.report.internal.RuntimeSettings;
import com.hp.lft.report.internal.UnitNodeClosedEventListener;
import com.hp.lft.report.internal.VerificationResultTablePresenter;
import com.hp.lft.reportbuilder.ReportBuilder;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.internal.CommunicationClient;
import com.hp.lft.sdk.internal.OperationEvents;
import com.hp.lft.sdk.internal.ServiceRegistry;
import com.hp.lft.sdk.mobile.MobileLab;
import com.sun.management.OperatingSystemMXBean;

import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Default Implementation of ReportProvider
 */
class DefaultReporter implements InternalReporter, UnitTestReporter, UnitNodeClosedEventListener {

    private final Logger logger = LogFactory.getLogger(DefaultReporter.class.getName());


    private static final String DEFAULT_TITLE = "Run Results";
    private static final String DEFAULT_DESCRIPTION = "";
    private static final String DEFAULT_REPORT_FOLDER_NAME = "RunResults";

    private static final String ENV_VAR_LEANFT_REPORTBUILDER_DIR = "LEANFT_REPORTBUILDER_DIR";
    private static final String ENV_VAR_COMPUTERNAME = "COMPUTERNAME";
    private static final String ENV_VAR_NUMBER_OF_PROCESSORS = "NUMBER_OF_PROCESSORS";

    private static final String HTML_REPORT_FILE_NAME = "runresults.html";
    private static final String HTML_REPORT_BUILDER_EXE_NAME = "HP.LFT.ReportBuilder.exe";
    private static final String HTML_REPORT_BUILDER_JS_NAME = "app.js";


    /**
     * Static and created by init through initReportModel, and replaced when init sees a new target
     * directory or report folder; methods that read it without the shouldGenerateReport gate
     * expect init to have run.
     */
    private static ReportModel reportModel;
    /**
     * Built eagerly when the class loads; the three static accessors return this same object under
     * different interface types.
     */
    private static DefaultReporter instance = new DefaultReporter();
    private static final Object lock = new Object();

    // Map used to save IDs for nodes that open and close, in order to know which to close
    private static ConcurrentMap<String, UUID> idMap = new ConcurrentHashMap<String, UUID>();

    /**
     * Holds the configuration from the most recent init call; onUnitNodeClosed reads its
     * granularity, and init compares its directory and folder with the incoming ones.
     */
    private static ReportConfiguration reportConfiguration;
    /**
     * Always set by the constructor; holds the title, levels and paths that init fills and report
     * generation reads.
     */
    private RuntimeSettings runtimeSettings;

    private List<String> ideProcessNames = new ArrayList<String>();

    /**
     * Set to false when init catches a ReportException and back to true on a later successful
     * init; most public methods return early while it is false.
     */
    private boolean shouldGenerateReport = true;
    private static ConfigurationService configurationService = new ConfigurationService();

    /**
     * Static, so it is created and registered once no matter how many times init runs; later inits
     * call clear on it instead.
     */
    private static ReportOperationEventsHandler operationEventsHandler;
    private OperationEvents operationEvents = ServiceRegistry.getDefaultContainer().getOperationEvents();
    /**
     * Plain list with no locking; listeners are notified in the order they were added, and each
     * send loop logs and skips a listener that throws.
     */
    private List<ReportListener> reportListeners = new ArrayList<ReportListener>();

    /*
    PRIVATE CTOR for single instance
     */
    private DefaultReporter() {
        // Settings start with the defaults declared in RuntimeSettingsImpl, so the target
        // directory starts as the working directory.
        this.runtimeSettings = new RuntimeSettingsImpl();

        // IDE process names with extension
        ideProcessNames.add("javaw.exe");
        ideProcessNames.add("java.exe");
        ideProcessNames.add("eclipse.exe");
        ideProcessNames.add("idea.exe");
        ideProcessNames.add("idea64.exe");

        // IDE process names without extension
        ideProcessNames.add("java");
        ideProcessNames.add("eclipse");
        ideProcessNames.add("idea");
    }

    /**
     * Will return DefaultReporter instance
     */
    static ReportProvider getInstance() {
        return instance;
    }

    static UnitTestReporter getUnitTestReporterInstance() {
        return instance;
    }

    static InternalReporter getInternalReporterInstance() {
        return instance;
    }

    /**
     * Detaches the handler that init registered with the operation events service; both references
     * are checked because the handler exists only after init.
     */
    public void cleanup() {
        if (operationEvents != null && operationEventsHandler != null) {
            operationEvents.removeOperationEventsListener(operationEventsHandler);
        }
    }

    @Override
    public boolean isCurrentTestFailed() {
        // Reads the model directly with no gate, so the model must already have been created by
        // init.
        return reportModel.isCurrentTestFailed();
    }

    @Override
    public ReportModel getReportModel() {
        return reportModel;
    }

    @Override
    public void openReportLevel(String key, ReportEventType nodeType, String title) throws ReportException {
        // Delegates with an empty description and no extra data, so the node's HTML description is
        // just the empty text.
        openReportLevel(key, nodeType, title, "", null);
    }

    @Override
    public void openReportLevel(String key, ReportEventType nodeType, String title, String description) throws ReportException {
        openReportLevel(key, nodeType, title, description, null);
    }

    /**
     * Creates a structure node for the given type and hands it to addNodeToReportModel, which sets
     * its parent and notifies listeners of the opened structure.
     */
    @Override
    public void openReportLevel(String key, ReportEventType nodeType, String title, String description, Map<String, Object> data) throws ReportException {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        RunUnitNode runUnitNode = new RunUnitNodeImpl(nodeType);
        runUnitNode.setName(title);

        // The key maps to a stable UUID, so opening a level twice with the same key (for example a
        // test name) gives both nodes the same ID.
        runUnitNode.setId(getIdFromMap(key));
        // The key is written into the node's additional data before any caller data is applied
        // below.
        runUnitNode.getReportAdditionalData().put("key", key);
        if (runUnitNode.getReportEventType() == ReportEventType.Region) {
            // Only regions are marked nestable; other structure types keep the node's default
            // nesting setting.
            runUnitNode.setNestingAllowed(true);//region nodes are allowed to be nested
        }

        // setting plain and html descriptions
        runUnitNode.setDescription(description);
        // The HTML description is the plain text followed by a rendered block of the data, built
        // by getPresentedDescription.
        runUnitNode.setHtmlDescription(getPresentedDescription(description, data));

        if (data != null && data.size() > 0) {
            runUnitNode.setReportAdditionalData(data);
        }

        addNodeToReportModel(runUnitNode);
    }

    /**
     * putIfAbsent makes the lookup atomic: when two threads race on the same key, the one that
     * loses gets the stored UUID and its own new one is thrown away.
     */
    private UUID getIdFromMap(String key) {
        // A fresh UUID is made on every call even when the key is already mapped; it is returned
        // only if no mapping existed.
        UUID newGuid = UUID.randomUUID();
        UUID guid = idMap.putIfAbsent(key, newGuid);
        return guid != null ? guid : newGuid;
    }

    @Override
    public void closeCurrentReportLevel() throws ReportException {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // The model decides which node is current and closes it; the returned node is then passed
        // on to listeners.
        RunUnitNodeBase closedNode = reportModel.closeCurrentRunUnitNode();
        sendOnStructureClosedToExternalListeners(closedNode);
    }

    /**
     * Only nodes that are structure events reach listeners; a failing listener is logged so the
     * rest still receive the event.
     */
    private void sendOnStructureClosedToExternalListeners(RunUnitNodeBase closedNode) {
        if (!(closedNode instanceof ReportStructureEventInfo)) {
            return;
        }
        ReportStructureEventInfo closedStructureNode = (ReportStructureEventInfo)closedNode;
        for (ReportListener reportListener : reportListeners) {
            try {
                reportListener.onStructureClosedEvent(closedStructureNode);
            } catch (Exception e) {
                logger.error("failure in onStructureClosedEvent handler", e);
            }
        }
    }

    @Override
    public void closeCurrentReportLevel(ReportEventType type) throws ReportException {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // The model is given the expected type, so the close is tied to the innermost node of that
        // type as the model defines it.
        RunUnitNodeBase closedNode = reportModel.closeCurrentRunUnitNode(type);
        sendOnStructureClosedToExternalListeners(closedNode);
    }

    @Override
    public void closeCurrentReportLevel(ReportEventType type, Status status) throws ReportException {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        RunUnitNodeBase closedNode = reportModel.closeCurrentRunUnitNode(type, status);
        sendOnStructureClosedToExternalListeners(closedNode);
    }

    @Override
    public void closeAllReportLevels() {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // Closing the root also ends all nested levels; a null result means nothing was open, so
        // no listener call is made.
        RunUnitNodeBase closedNode = reportModel.closeRootRunUnitNode();
        if (closedNode != null) {
            sendOnStructureClosedToExternalListeners(closedNode);
        }
    }


    /**
     * Invoked by the model for every closed node because initReportModel registers this object as
     * its listener; it writes partial reports depending on granularity.
     */
    @Override
    public void onUnitNodeClosed(RunUnitNodeBase closedNode) {
        // With granularity Off no partial report is written for any closed node.
        if (reportConfiguration.getReportGranularity() == ReportGranularity.Off) {
            return;
        }

        if ((reportConfiguration.getReportGranularity() == ReportGranularity.PerTest) && (closedNode.getReportEventType() == ReportEventType.Test)) {
            // A null suffix makes generateReportFromNode derive the file name from the parent and
            // test names.
            generateReportFromNode(closedNode, null);
            return;
        }

        if ((reportConfiguration.getReportGranularity() == ReportGranularity.PerClass) && (closedNode.getReportEventType() == ReportEventType.Class)) {
            // Per-class reports use the class node's own name as the file suffix, for example
            // runresults-LoginTests.xml.
            generateReportFromNode(closedNode, closedNode.getName());
        }
    }

    @Override
    public void updateReportStatus(Status nodeStatus) {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // The status goes to the current test node, not to the innermost open node.
        reportModel.getCurrentTest().setStatus(nodeStatus);
    }

    @Override
    public void updateReportStatus(Status status, Throwable throwable) {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }
        updateReportStatus(status);

        // Only a Failed status adds a runtime-error node for the throwable; other statuses only
        // update the test.
        if (status == Status.Failed)
           reportRuntimeError(throwable);

    }

    @Override
    public void reportRuntimeError(Throwable throwable) {
        // A null throwable adds nothing, so status updates without an exception are safe to pass
        // through here.
        if(throwable == null){
            return;
        }

        Throwable latestReportedThrowable = reportModel.getLatestThrowable();
        // Identity comparison with the model's latest throwable stops the same exception object
        // from being added twice in a row, for example once through updateReportStatus and once
        // directly.
        if (throwable == latestReportedThrowable) {
            return;
        }

        RunUnitNodeRunTimeError runTimeErrorNode = new RunUnitNodeRunTimeError(throwable);

        try {
            // A failure to add the node is logged rather than thrown, so error reporting never
            // raises a new exception to the caller.
            addNodeToReportModel(runTimeErrorNode);
        } catch (ReportException e) {
            logger.error("failed to add RuntimeError node", e);
        }
    }

    @Override
    public ReportConfiguration getReportConfiguration() {
        return reportConfiguration;
    }

    @Override
    public void reportCucumberStep(String stepName, String description) throws ReportException {
        // Each step gets a random key, so every step gets its own new ID rather than sharing one
        // through idMap.
        openReportLevel(UUID.randomUUID().toString(), ReportEventType.CucumberStep, stepName, description);
    }

    @Override
    public void updateCucumberStep(String description, Status status) throws ReportException {
        // Writes straight to the model's current node without the shouldGenerateReport gate; both
        // plain and HTML descriptions get the same text with no data block.
        reportModel.getCurrentNode().setStatus(status);
        reportModel.getCurrentNode().setDescription(description);
        reportModel.getCurrentNode().setHtmlDescription(description);
    }

    @Override
    public void endCucumberStep() throws ReportException {
        // Closing by type ends the innermost open step as the model defines it.
        closeCurrentReportLevel(ReportEventType.CucumberStep);
    }

    @Override
    public void reportCucumberFeature(String stepName, String description) throws ReportException {
        openReportLevel(UUID.randomUUID().toString(), ReportEventType.Feature, stepName, description);
    }

    @Override
    public void endCucumberFeature() throws ReportException {
        closeCurrentReportLevel(ReportEventType.Feature);
    }

    @Override
    public void reportCucumberScenario(String stepName, String description) throws ReportException {
        openReportLevel(UUID.randomUUID().toString(), ReportEventType.Scenario, stepName, description);
    }

    @Override
    public void updateCucumberScenario(String description) throws ReportException {
        // Only the HTML description changes; the plain description set at open time stays as it
        // was.
        reportModel.getCurrentNode().setHtmlDescription(description);
    }

    @Override
    public void endCucumberScenario() throws ReportException {
        closeCurrentReportLevel(ReportEventType.Scenario);
    }

    @Override
    public void reportCucumberExample(String stepName, String description) throws ReportException {
        openReportLevel(UUID.randomUUID().toString(), ReportEventType.Example, stepName, description);
    }

    @Override
    public void endCucumberExample() throws ReportException {
        closeCurrentReportLevel(ReportEventType.Example);
    }

    @Override
    public void reportCucumberBackground(String stepName, String description) throws ReportException {
        openReportLevel(UUID.randomUUID().toString(), ReportEventType.Background, stepName, description);
    }

    @Override
    public void endCucumberBackground() throws ReportException {
        closeCurrentReportLevel(ReportEventType.Background);
    }

    @Override
    public void reportEvent(String stepName, String description) throws ReportException {
        // Each overload fills in nulls for missing arguments and ends in the six-argument
        // reportEvent.
        reportEvent(stepName, description, null, null, null, null);
    }

    @Override
    public void reportEvent(String stepName, String description, Status status) throws ReportException {
        reportEvent(stepName, description, status, null, null, null);
    }

    @Override
    public void reportEvent(String stepName, String description, Status status, String imagePath) throws ReportException {
        // The image file is loaded from the path first and then handled like an in-memory image.
        RenderedImage image = ReportUtils.Io.getImage(imagePath);
        reportEvent(stepName, description, status, null, image, null);
    }

    @Override
    public void reportEvent(String stepName, String description, Status status, Throwable e) throws ReportException {
        reportEvent(stepName, description, status, e, null, null);
    }

    @Override
    public void reportEvent(String stepName, String description, Status status, RenderedImage image) throws ReportException {
        reportEvent(stepName, description, status, null, image, null);
    }

    @Override
    public void reportEvent(String stepName, String description, Status status, Throwable e, RenderedImage image) throws ReportException {
        reportEvent(stepName, description, status, e, image, null);
    }

    @Override
    public void reportEvent(String stepName, String description, Status status, Throwable e, String imagePath) throws ReportException {
        RenderedImage image = ReportUtils.Io.getImage(imagePath);
        reportEvent(stepName, description, status, e, image, null);
    }

    @Override
    public void reportEventWithInfo(String stepName, ReportAdditionalInfo reportAdditionalInfo) throws ReportException {
        // Unpacks the info object so that its data map is also rendered into the HTML description.
        reportEvent(
                stepName,
                reportAdditionalInfo.getDescription(),
                reportAdditionalInfo.getStatus(),
                reportAdditionalInfo.getException(),
                reportAdditionalInfo.getImage(),
                reportAdditionalInfo.getData());
    }

    /**
     * Private API
     *
     * @param stepName
     * @param description
     * @param status
     * @param e
     * @param image
     * @param data with additional information
     * @throws ReportException
     */
    public void reportEvent(String stepName, String description, Status status, Throwable e, RenderedImage image, Map<String, Object> data) throws ReportException {

        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // Leaf events are custom nodes with a random ID, so no two events share an ID even when
        // they have the same name.
        RunUnitNodeBase newStep = new RunUnitNodeCustom();
        newStep.setId(UUID.randomUUID());
        newStep.setName(stepName);

        newStep.setDescription(description);
        newStep.setHtmlDescription(getPresentedDescription(description, data));

        // A missing status defaults to Passed, which also decides whether report-level filtering
        // keeps the node.
        newStep.setStatus(status != null ? status : Status.Passed);

        if (e != null) {
            newStep.setException(e);
        }

        if (image != null) {
            try {
                // The image is written under the generated report folder before the node is added;
                // an IOException is turned into a ReportException.
                handleImage(image, newStep);
            } catch (IOException ioex) {
                throw new ReportException("Error saving user image: ", ioex);
            }
        }

        if (data != null) {
            newStep.setReportAdditionalData(data);
        }

        // Whether the node is saved depends on the report level, but listeners are notified either
        // way.
        addNodeToReportModel(newStep);
    }

    @Override
    public void reportVerification(Status status, VerificationData verificationData) throws ReportException {

        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // The null check comes after the gate, so with reporting off a null argument is ignored
        // rather than rejected.
        if (verificationData == null) {
            throw new IllegalArgumentException("verificationData");
        }

        VerificationResultTablePresenter argumentTablePresenter = new VerificationResultTablePresenter();

        // Verification has 3 statuses: Passed Warning Failed
        boolean verificationPassed = true;
        // Only Failed marks the verification as failed in the results table; Passed, Warning and
        // null all count as passed.
        if (status == Status.Failed) {
            verificationPassed = false;
        }

        if (status == Status.Warning) {
            // Warning is stored as Passed, so a Warning verification is still kept under report
            // level Warning only if something else makes it Warning or Failed; for example Warning
            // becomes Passed and is dropped at level Error.
            status = Status.Passed;
        }

        final String argumentTable
                = argumentTablePresenter.buildValueVerificationTable(verificationData, verificationPassed, false);

        RunUnitVerificationNode newStep = new RunUnitVerificationNodeImpl();
        newStep.setDescription(verificationData.description);
        newStep.setHtmlDescription(verificationData.description);
        newStep.setName(verificationData.name);
        newStep.setOperation(verificationData.operationName);
        // The node's data is the HTML table built above from the verification values.
        newStep.setData(argumentTable);
        newStep.setStatus(status);
        newStep.setParameters(verificationData.verificationParameters);

        // An attached image is saved and linked to the node as a snapshot-type image.
        if (verificationData.image != null) {
            try {
                handleImage(verificationData.image, newStep);
            } catch (IOException ioex) {
                throw new ReportException("Error on displaying user image: ", ioex);
            }
        }

        addNodeToReportModel(newStep);
    }

    /**
     * Saves the image through ReportImageHandler under the generated report path and records the
     * returned relative path plus the image on the node.
     */
    private void handleImage(final RenderedImage image, RunUnitNodeBase node) throws IOException {
        final String imageRelativePath
                = ReportImageHandler.handleUserImage(image, this.runtimeSettings.getGeneratedReportPath());

        // Verification nodes tag their image as Snapshots and every other node type as User, which
        // decides how the report groups it.
        ImageType imgType = node.getReportEventType() == ReportEventType.Verification ? ImageType.Snapshots : ImageType.User;
        if (node != null) {
            // one image is stored per node
            final ImageDetails imageDetails = new ImageDetails(imageRelativePath, imgType);
            node.setImageDetails(imageDetails);

            // The snapshot data keeps the in-memory image together with its type, next to the file
            // path stored in the image details.
            ReportSnapshotData snapshotData = new ReportSnapshotData();
            snapshotData.setSnapshot(image);
            snapshotData.setType(imgType);
            node.setSnapshotData(snapshotData);
        }
    }

    /**
     * Returns the description alone when there is no data map; otherwise appends a fixed header
     * paragraph and the presenter's HTML for the map.
     */
    private String getPresentedDescription(String description, Map<String, Object> additionalCustomData) {

        // A null description is treated as empty text so the builder below never appends the word
        // null.
        String tempDescription = description != null ? description : "";

        if (additionalCustomData == null) {
            return  tempDescription;
        }

        // A non-null but empty map still gets the header, for example "Login" with an empty map
        // gives "Login<p>Additional data:</p>" plus the presenter output.
        StringBuilder presentedDescription = new StringBuilder();

        ObjectValuePresenterFactory presenterFactory = new DefaultArgumentsPresenterFactory();
        // The factory picks a presenter suited to the map, and that presenter renders it to HTML.
        ObjectValuePresenter objectValuePresenter = presenterFactory.getPresenter(additionalCustomData);
        String presentedData = objectValuePresenter.present(additionalCustomData);

        presentedDescription.append(tempDescription)
                .append("<p>Additional data:</p>")
                .append(presentedData);

        return presentedDescription.toString();
    }

    /**
     * Adds a name and value pair to the report's general information section.
     */
    @Override
    public void addRunInformation(String fieldName, String fieldValue) {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // Entries with a null or empty name are dropped quietly.
        if (ReportUtils.isNullOrEmpty(fieldName)) {
            return;
        }

        // Non-empty values are trimmed, for example " 1.2 " becomes "1.2"; null or empty values
        // are passed through unchanged.
        reportModel
                .addGeneralInfo(
                        fieldName,
                        ReportUtils.isNullOrEmpty(fieldValue) ? fieldValue : fieldValue.trim());
    }

    @Override
    public void startReportingContext(String title) throws ReportException {
        startReportingContext(title, "");
    }

    @Override
    public void startReportingContext(String title, String description) throws ReportException {

        // Reporting contexts are Region nodes with random keys, so contexts with the same title
        // still get different IDs.
        openReportLevel(UUID.randomUUID().toString(), ReportEventType.Region, title, description);
    }

    @Override
    public void startReportingContext(String title, String description, Map<String, Object> additionalInfo) throws ReportException {
        openReportLevel(UUID.randomUUID().toString(), ReportEventType.Region, title, description, additionalInfo);
    }

    @Override
    public void startReportingContext(String contextName, ReportContextInfo reportContextInfo) throws ReportException {
        // The context mode picks the node type, Verification giving a verification region and
        // anything else a plain region.
        openReportLevel(UUID.randomUUID().toString(),
                contextModeToNodeType(reportContextInfo.getContextMode()),
                contextName,
                reportContextInfo.getDescription(),
                reportContextInfo.getData());
    }

    /**
     * Walks up from the current node to the nearest Region or VerificationRegion and closes by
     * that type; if none is found, or reporting is off, it falls back to Region.
     */
    @Override
    public void endReportingContext() throws ReportException {
        // the innermost open context is closed, whether a region or a verification region
        RunUnitNodeBase context = shouldGenerateReport ? reportModel.getCurrentNode() : null;
        // The walk skips over any other open node types, so a context is found even when, for
        // example, a step is still open inside it.
        while (context != null && context.getReportEventType() != ReportEventType.Region && context.getReportEventType() != ReportEventType.VerificationRegion) {
            context = context.getParent();
        }
        closeCurrentReportLevel(context != null ? context.getReportEventType() : ReportEventType.Region);
    }

    @Override
    public void startTest(String testName) throws ReportException {
        // The test name is used as the idMap key, so tests with the same name share one UUID for
        // the life of the process.
        openReportLevel(testName, ReportEventType.Test, testName, "");
    }

    @Override
    public void startTest(String testName, String testDescription) throws ReportException {
        openReportLevel(testName, ReportEventType.Test, testName, testDescription);
    }

    @Override
    public void endTest() throws ReportException {
        // Ending a test without a status records it as Passed.
        endTest(Status.Passed);
    }

    @Override
    public void endTest(Status status) throws ReportException {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return;
        }

        // Closing by Test type with a status lets the model set the test's final result as it
        // closes it.
        closeCurrentReportLevel(ReportEventType.Test, status);
    }

    @Override
    public void init() throws ReportException {
        // Starts with a new default configuration, so every field comes from
        // ModifiableReportConfiguration's defaults.
        init(new ModifiableReportConfiguration());
    }

    @Override
    public void init(ReportConfiguration configuration) throws ReportException {
        try {
            // runtimeSettings is set in the constructor; guard anyway
            if (runtimeSettings == null) {
                // runtimeSettings is always assigned in the constructor, so this early return does
                // not happen in practice.
                return;
            }

            if (reportModel == null) {
                // The model is created only on the first init; later inits keep it unless the
                // directory or folder changes below.
                initReportModel();
            }

            // The lock makes sure only one handler is created and registered even if init runs on
            // several threads at once.
            synchronized (lock) {
                if (operationEventsHandler == null) {
                    operationEventsHandler = new ReportOperationEventsHandler(this);
                    operationEvents.addOperationEventsListener(operationEventsHandler);
                } else {
                    // reset the handler state
                    operationEventsHandler.clear();
                }
            }

            // configs can be updated at run-time therefore override values with incoming configs
            if (configuration != null) {
                final String targetDirectory = configuration.getTargetDirectory();
                final String reportFolder = configuration.getReportFolder();

                // if incoming targetDirectory or reportFolder are not empty and are being changed
                // then re-init report model
                if (reportConfiguration != null
                        &&
                        ((!ReportUtils.isNullOrEmpty(targetDirectory)
                                && !targetDirectory.equals(reportConfiguration.getTargetDirectory()))
                        || (!ReportUtils.isNullOrEmpty(reportFolder)
                                && !reportFolder.equals(reportConfiguration.getReportFolder())))) {
                    initReportModel();
                    // Clearing the generated path drops the old output location; it is set again
                    // from generateReportFolder at the end of init.
                    runtimeSettings.setGeneratedReportPath(null);
                }

                reportConfiguration = configuration;
                runtimeSettings.setTitle(configuration.getTitle());
                runtimeSettings.setDescription(configuration.getDescription());

                final String testDataFieldsVariable = getTestDataFieldsEnvironmentVariable();
                final String bptEnvVariable = getBptEnvironmentVariable();
                // With neither environment variable set, the configured folder name is checked and
                // used; otherwise the folder is forced to empty (BPT run) or to RunResults (test
                // data fields only).
                if (ReportUtils.isNullOrEmpty(bptEnvVariable) && ReportUtils.isNullOrEmpty(testDataFieldsVariable)) {
                    // An illegal folder name throws ReportException, which the catch below turns
                    // into reporting off for the whole run.
                    checkIfReportNameIsValid(reportFolder);
                    // An empty folder name keeps the previous setting, which starts as RunResults.
                    if (!ReportUtils.isNullOrEmpty(reportFolder)) {
                        runtimeSettings.setReportFolder(reportFolder);
                    }
                } else {
                    if (!ReportUtils.isNullOrEmpty(bptEnvVariable)) {
                        runtimeSettings.setReportFolder("");
                    } else {
                        runtimeSettings.setReportFolder(DEFAULT_REPORT_FOLDER_NAME);
                    }
                }

                // The configured target directory is turned into an absolute path before it is
                // stored.
                runtimeSettings.setTargetDirectory(buildReportPath(configuration));

                runtimeSettings.setOverrideExistingReport(configuration.isOverrideExisting());
                runtimeSettings.setReportLevel(configuration.getReportLevel());

                // Snapshot level is stored here but reaches the server only through the
                // updateServerWithSettings call that follows.
                runtimeSettings.setSnapshotsLevel(configuration.getSnapshotsLevel());
            }

            // Runs even when the configuration is null, so the server always gets the current
            // snapshot level after init.
            updateServerWithSettings();

            addEnviromentInfo();
            addTestedApplication();

            // The report folder is created from the settings filled in above, so it must come
            // after them; its path becomes the base for images and partial reports.
            final String reportGeneratedFolder = ReportFolderGenerator.generateReportFolder(runtimeSettings);
            setGeneratedReportPath(reportGeneratedFolder);

            // Set again on success so that a later successful init turns reporting back on after
            // an earlier failure.
            shouldGenerateReport = true;

        } catch (ReportException e) {
            // Init does not rethrow; a failure leaves reporting disabled and is only logged.
            logger.error("failed to initialize the report; reporting is off", e);
            shouldGenerateReport = false;
        }
    }

    private String getBptEnvironmentVariable(){
        return System.getenv("LEANFT_BPT_RUN_DATA");
    }

    private String getTestDataFieldsEnvironmentVariable(){
        return System.getenv("LEANFT_TEST_DATA_FIELDS");
    }

    /**
     * Replaces the shared static model and registers this object for node-closed events, which
     * drive onUnitNodeClosed.
     */
    private void initReportModel() {
        this.reportModel = new ReportModelImpl();
        this.reportModel.addUnitNodeClosedEventListener(this);
    }

    /**
     * Sets the node's parent from the model, always adds structure nodes, and adds leaf nodes only
     * if the report level allows their status.
     */
    @Override
    public void addNodeToReportModel(RunUnitNodeBase node) throws ReportException {
        // Null nodes and disabled reporting both return before the model is touched.
        if (node == null || !shouldGenerateReport) {
            return;
        }

        node.setParent(reportModel.getRunUnitNodeParent(node));

        // Structure nodes ignore the report level, so the tree of tests and regions is kept even
        // when no leaf events are kept.
        if (node instanceof ReportStructureEventInfo) {
            reportModel.addRunUnitNode(node);
            sendOnStructureEventToExternalListeners((ReportStructureEventInfo)node);
            return;
        }

        // With level Warning, Warning and Failed nodes are kept and Passed dropped; with Error
        // only Failed is kept; with Off none; a node with null status is kept only at level All.
        ReportLevel reportLevel = this.runtimeSettings.getReportLevel();
        if (reportLevel != ReportLevel.Off)
            if (reportLevel == ReportLevel.All
                    || (reportLevel == ReportLevel.Warning
                            && (node.getStatus() == Status.Warning || node.getStatus() == Status.Failed))
                    || (reportLevel == ReportLevel.Error && node.getStatus() == Status.Failed)) {
                reportModel.addRunUnitNode(node);
            }

        // Listeners receive the event even when the node is not saved to the report.
        sendNonStructureEventToExternalListeners(node);
    }

    private void sendOnStructureEventToExternalListeners(ReportStructureEventInfo structureNode) {
        for (ReportListener reportListener : reportListeners) {
            try {
                reportListener.onStructureOpenedEvent(structureNode);
            } catch (Exception e) {
                logger.error("failure in onStructureEvent handler", e);
            }
        }
    }

    private void sendCustomReportEventToExternalListeners(ReportCustomEventInfo eventInfo) {
        for (ReportListener reportListener : reportListeners) {
            try {
                reportListener.onReportCustomEvent(eventInfo);
            } catch (Exception e) {
                logger.error("failure in onReportCustomEvent handler", e);
            }
        }
    }

    private void sendVerificationReportEventToExternalListeners(ReportVerificationEventInfo eventInfo) {
        for (ReportListener reportListener : reportListeners) {
            try {
                reportListener.onVerification(eventInfo);
            } catch (Exception e) {
                logger.error("failure in onVerification handler", e);
            }
        }
    }

    private void sendRuntimeErrorReportEventToExternalListeners(ReportRuntimeErrorEventInfo eventInfo) {
        for (ReportListener reportListener : reportListeners) {
            try {
                reportListener.onRuntimeErrorEvent(eventInfo);
            } catch (Exception e) {
                logger.error("failure in onRuntimeErrorEvent handler", e);
            }
        }
    }

    /**
     * Sends a leaf node to the listener method matching its runtime type, checking operation,
     * verification, custom and runtime error in that order; other types are only logged.
     */
    private void sendNonStructureEventToExternalListeners(RunUnitNodeBase node) {
        if (node instanceof RunUnitOperationNode) {
            sendSdkOperationEventToExternalListeners((RunUnitOperationNode)node);
        } else if (node instanceof RunUnitVerificationNode) {
            sendVerificationReportEventToExternalListeners((RunUnitVerificationNode)node);
        } else if (node instanceof RunUnitNodeCustom) {
            sendCustomReportEventToExternalListeners((RunUnitNodeCustom)node);
        } else if (node instanceof RunUnitNodeRunTimeError){
            sendRuntimeErrorReportEventToExternalListeners((RunUnitNodeRunTimeError)node);
        } else {
            logger.error("sendNonStructureEventToExternalListeners: unsupported event" + node);
        }
    }

    private void sendSdkOperationEventToExternalListeners(RunUnitOperationNode operationNode) {
        for (ReportListener reportListener : reportListeners) {
            try {
                reportListener.onSdkOperation(operationNode);
            } catch (Exception e) {
                logger.error("failure in onSdkOperation handler", e);
            }
        }
    }

    /**
     * Closes all open levels, then writes the whole model to the given XML path; failures are
     * logged and give an empty string.
     */
    @Override
    public String flushOperationsToXml(String xmlFilePath) {

        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return "";
        }

        try {
            closeAllReportLevels();
            XmlReport report = new XmlReport(this);

            // The true flag is passed to XmlReport.generate for this flush path;
            // generateReportFromNode passes false to its own writer.
            return report.generate(xmlFilePath, true);
        } catch (ReportException ex) {
            logger.error("failed to flush the operations to " + xmlFilePath, ex);
            return "";
        }
    }

    @Override
    public void addReportListener(ReportListener listener){
        // Listeners added here receive every event sent from then on; nothing is replayed to them.
        reportListeners.add(listener);
    }

    @Override
    public void removeReportListener(ReportListener listener){
        reportListeners.remove(listener);
    }

    /**
     * Close current report level. Private API
     */
    @Override
    public void closeCurrentReportLevel(Status status) {
        // Unlike the other close methods this one has no gate, sends nothing to listeners and
        // swallows ReportException.
        try {
            reportModel.closeCurrentRunUnitNode(status);
        } catch (ReportException e) {
            // do nothing
        }
    }

    /**
     * The JVM's working directory, used as the first target directory in RuntimeSettingsImpl.
     */
    private static String getDefaultPath() {
        return System.getProperty("user.dir");
    }

    /**
     * Converts the XML file to HTML through ReportBuilder and returns its result; any exception is
     * wrapped in ReportException.
     */
    private static String generateExeHtmlReport(String xmlReportPath) throws ReportException {
        try
        {
           return ReportBuilder.buildHtmlReport(xmlReportPath);
        }
        catch(Exception e)
        {
            throw new ReportException("Error creating HTML report file.", e);
        }
    }

    /**
     * Runs an external command and returns the absolute path of runresults.html in the given
     * folder; an empty command runs nothing and returns an empty string.
     */
    private static String generateHtmlReport(String command, String reportDirectoryPath) throws ReportException {
        // build html report file path
        String htmlReportFullPath = "";

        if (!ReportUtils.isNullOrEmpty(command)) {
            int exitCode = 0;
            String output;

            Process proc;

            try {
                proc = Runtime.getRuntime().exec(command);
                // The error stream is read to the end before waiting, and its text becomes the
                // message if the command fails.
                output = readAllFromStream(proc.getErrorStream());

                try {
                    exitCode = proc.waitFor();
                } catch (final InterruptedException ignored) {
                    // An interrupted wait is given the code -1, so it is treated as a failed build
                    // below.
                    exitCode = -1;
                }

            } catch (final IOException e) {
                throw new ReportException(String.format("Failed to launch the LeanFT HTML Report Builder. Command: %s.", command), e);
            }

            try {
                htmlReportFullPath = new File(reportDirectoryPath, HTML_REPORT_FILE_NAME).getAbsolutePath();
            } catch (Exception ex) {
                throw new ReportException("Error creating HTML report file.", ex);
            }

            // Any non-zero exit code raises ReportException quoting the expected file path and the
            // captured error output.
            if (exitCode != 0) {
                throw new ReportException(String.format("Error creating HTML report file %s: %s.", htmlReportFullPath, output));
            }
        }

        return htmlReportFullPath;
    }

    /**
     * Writes the final report and returns the HTML path, or an empty string when reporting is off
     * or generation fails.
     */
    @Override
    public String generateReport() throws ReportException {
        // return if we shouldn't generate report
        if (!shouldGenerateReport) {
            return "";
        }

        final String tempFolder = ReportUtils.Io.pathCombine(runtimeSettings.getGeneratedReportPath(), "Temp");
        final String bptMode = getBptEnvironmentVariable();
        // in BPT mode the operations are flushed to a temporary xml file instead of generating the report
        if (bptMode != null && !bptMode.isEmpty()) {
            if (!ReportUtils.Io.directoryExists(tempFolder)) {
                ReportUtils.Io.createDirectory(tempFolder);
            }
            final String tempFile = ReportUtils.Io.pathCombine(tempFolder, "temp.xml");
            return flushOperationsToXml(tempFile);
        } else {
            try {

                // All open levels are closed first so the XML holds a complete tree with final
                // statuses.
                closeAllReportLevels();
                Report report = new XmlReport(this);

                String xmlReportPath = report.generate();

                String htmlReportPath = generateExeHtmlReport(xmlReportPath);

                // The HTML path is stored for the parent process when that parent is a Java or IDE
                // process.
                saveReportPathForProcess(htmlReportPath);

                // The Temp folder left by an earlier flush is removed once a full report has been
                // written.
                if (ReportUtils.Io.fileExists(tempFolder)) {
                    ReportUtils.Io.deleteDirectory(tempFolder);
                }

                return htmlReportPath;

            } catch (ReportException ex) {
                // Failures are logged and give an empty string, so callers get no exception from
                // report generation.
                logger.error("failed to generate the report", ex);
                return "";
            }
        }
    }

    /**
     * Reads the stream line by line and joins the lines with the platform line separator, with no
     * separator at the end; an empty stream gives an empty string.
     */
    private static String readAllFromStream(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        boolean firstLine = true;
        String newLine = System.getProperty("line.separator");
        try (InputStreamReader in = new InputStreamReader(stream);
             BufferedReader reader = new BufferedReader(in)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator goes before every line except the first, so "a", "b" becomes "a" +
                // separator + "b".
                if (firstLine) {
                    firstLine = false;
                } else {
                    sb.append(newLine);
                }
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /**
     * Writes an XML report for one closed subtree into the generated report folder and converts it
     * to HTML; errors are logged with their class and message.
     */
    public void generateReportFromNode(RunUnitNodeBase closedNode, String reportSuffix) {
        try {
            Report report = new XmlReport(this);

            // Without a suffix the name is parent.child, for example parent "LoginTests" and test
            // "testOk" give runresults-LoginTests.testOk.xml; an empty parent name gives just the
            // node name.
            if (ReportUtils.isNullOrEmpty(reportSuffix)) {
                String parentName = closedNode.getParent().getName();
                reportSuffix = ReportUtils.isNullOrEmpty(parentName) ? closedNode.getName() : parentName.concat(".").concat(closedNode.getName());
            }

            final String xmlReportPath
                    = ReportUtils.Io.pathCombine(
                    runtimeSettings.getGeneratedReportPath(),
                    "runresults-" + reportSuffix + ".xml");

            // Writes only the closed node's subtree, with the false flag, unlike generateReport
            // which writes the whole model.
            report.generateReportToFile(xmlReportPath, false, (RunUnitNode) closedNode);

            // The returned HTML path is ignored because partial reports are not recorded for the
            // process.
            generateExeHtmlReport(xmlReportPath);

        } catch (ReportException ex) {
            logger.errorFormatted("%s: %s", new Object[]{ex.getClass(), ex.getMessage()});
        }
    }

    /**
     * Stores the HTML path in the user configuration when the parent of this JVM is a Java or IDE
     * process; unsupported operating systems are skipped quietly.
     */
    private void saveReportPathForProcess(final String htmlReportPath) {
        try {
            final OSHelper osHelper = OSHelperFactory.createOSHelper();

            String processName = ManagementFactory.getRuntimeMXBean().getName();
            // The runtime bean's name is split at '@' and the first part parsed as the process ID,
            // for example "1234@host" gives 1234.
            Integer processId = Integer.parseInt(processName.split("@")[0]);

            // check the parent process
            Integer parentProcessId = osHelper.getParentProcessId(processId);
            // The parent's name is lowercased before comparison, so "Eclipse.exe" matches
            // "eclipse.exe".
            processName = osHelper.getProcessName(parentProcessId).toLowerCase();

            if (processName.equals("javaw.exe")
                    || processName.equals("java.exe")
                    || processName.equals("eclipse.exe")
                    || processName.equals("idea.exe")
                    || processName.equals("idea64.exe")
                    || processName.equals("java")
                    || processName.equals("eclipse")
                    || processName.equals("idea")) {

                // The entry key includes the parent ID, for example "LastReportPath_5678", so
                // several parent processes keep separate entries.
                configurationService.addUserConfigurationEntry(
                        String.format("%s_%s", "LastReportPath", parentProcessId),
                        htmlReportPath);
            }
        } catch (final NotSupportedOSException ignored) {
            // do nothing
        }
    }

    @Override
    public String getReportTitle() {
        return runtimeSettings.getTitle();
    }

    @Override
    public void setReportTitle(String reportTitle) {
        runtimeSettings.setTitle(reportTitle);
    }

    @Override
    public String getReportDescription() {
        return runtimeSettings.getDescription();
    }

    @Override
    public void setReportDescription(String reportDescription) {
        runtimeSettings.setDescription(reportDescription);
    }

    @Override
    public ReportLevel getReportLevel() {
        return runtimeSettings.getReportLevel();
    }

    /**
     * Stores the new level and pushes settings to the server only when switching to or from Off,
     * because only Off changes the snapshot value sent; All to Error sends nothing, All to Off
     * sends Off.
     */
    @Override
    public void setReportLevel(ReportLevel reportLevel) {
        ReportLevel currentReportLevel = runtimeSettings.getReportLevel();
        boolean mustUpdateServerWithSnapshotSettings = (currentReportLevel != reportLevel)
                                                       && ((currentReportLevel == ReportLevel.Off)
                                                           || (reportLevel == ReportLevel.Off));
        runtimeSettings.setReportLevel(reportLevel);
        if (mustUpdateServerWithSnapshotSettings) {
            updateServerWithSettings();
        }
    }

    @Override
    public CaptureLevel getSnapshotCaptureLevel() {
        return runtimeSettings.getSnapshotsLevel();
    }

    /**
     * The new capture level is pushed to the server only while reporting is enabled.
     */
    @Override
    public void setSnapshotCaptureLevel(CaptureLevel snapshotCaptureLevel) {
        runtimeSettings.setSnapshotsLevel(snapshotCaptureLevel);

        if (shouldGenerateReport) {
            updateServerWithSettings();
        }
    }

    @Override
    public Status getRuntimeStatus() {
        return reportModel.getRuntimeStatus();
    }

    @Override
    public RuntimeSettings getRuntimeSettings() {
        return runtimeSettings;
    }

    @Override
    public void setGeneratedReportPath(String path) {
        runtimeSettings.setGeneratedReportPath(path);
    }

    /**
     * Sends the snapshot capture level to the server
     */
    @Override
    public void updateServerWithSettings() {

        Map<String, Object> data = new HashMap<String, Object>();
        int snapshotsValue = runtimeSettings.getSnapshotsLevel().ordinal();
        // Report level Off forces the sent snapshot value to CaptureLevel.Off whatever capture
        // level is stored.
        if (getReportLevel() == ReportLevel.Off) {
            snapshotsValue = CaptureLevel.Off.ordinal(); // Setting Snapshots to None when Report Level is Off
        }
        data.put("SnapshotData", snapshotsValue);

        Map<String, Object> updateReportSettingsData = new HashMap<String, Object>();
        updateReportSettingsData.put("UpdateReportSessionSettings", data);

        CommunicationClient communicationClient = ServiceRegistry.getDefaultContainer().getCommunicationClient();
        try {
            communicationClient.send("UpdateReportSettingsCommand", updateReportSettingsData, null);

        } catch (GeneralLeanFtException e) {
            //do nothing
        }

    }

    /**
     * Maps the Verification mode to a verification region and every other mode to a plain region.
     */
    private ReportEventType contextModeToNodeType(ReportContextMode contextMode) {
        switch (contextMode) {
            case Verification:
                return ReportEventType.VerificationRegion;
            default:
                return ReportEventType.Region;
        }
    }

    /**
     * Gets environment data from the server, copies eleven known fields as strings into the model
     * and records the mobile lab address if there is one; with no server data it records nothing.
     */
    private void addEnviromentInfo() {

        Map<String, Object> environmentData = getEnvironmentInfo();
        if (environmentData == null || environmentData.size() == 0) {
            return;
        }

        Map<String, String> environmentInfo = new HashMap<String, String>();
        // Fields missing from the server reply are stored with null values, so the key set is
        // always the same.
        environmentInfo.put("machine_name", extractDataFromMessageByField(environmentData, "machine_name"));
        environmentInfo.put("os_version", extractDataFromMessageByField(environmentData, "os_version"));
        environmentInfo.put("os_type", extractDataFromMessageByField(environmentData, "os_type"));
        environmentInfo.put("cpu_info", extractDataFromMessageByField(environmentData, "cpu_info"));
        environmentInfo.put("run_time", extractDataFromMessageByField(environmentData, "run_time"));
        environmentInfo.put("number_of_cpu", extractDataFromMessageByField(environmentData, "number_of_cpu"));
        environmentInfo.put("total_memory", extractDataFromMessageByField(environmentData, "total_memory"));
        environmentInfo.put("time_zone", extractDataFromMessageByField(environmentData, "time_zone"));
        environmentInfo.put("locale", extractDataFromMessageByField(environmentData, "locale"));
        environmentInfo.put("user", extractDataFromMessageByField(environmentData, "user"));
        environmentInfo.put("product_version", extractDataFromMessageByField(environmentData, "product_version"));

        // In a BPT run the fields are also saved once to EnvData.xml in the target directory; an
        // existing file is left as it is and write errors are ignored.
        final String bptMode = getBptEnvironmentVariable();
        if (bptMode != null && !bptMode.isEmpty()) {
            String environmentDataFile = ReportUtils.Io.pathCombine(runtimeSettings.getTargetDirectory(), "EnvData.xml");
            if (!ReportUtils.Io.fileExists(environmentDataFile)) {
                // save env data to file
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = null;
                try {
                    documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document doc = documentBuilder.newDocument();
                    Element environmentElement = doc.createElement("Environment");
                    // One child element per field under the Environment root; the order follows
                    // HashMap iteration and is not fixed.
                    for (Map.Entry<String, String> entry : environmentInfo.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        Element node = doc.createElement(key);
                        node.appendChild(doc.createTextNode(value));
                        environmentElement.appendChild(node);
                    }
                    doc.appendChild(environmentElement);
                    ReportUtils.saveXml(doc, environmentDataFile);
                } catch (ReportException e) {
                    //ignored
                } catch (ParserConfigurationException e) {
                    //ignored
                }
            }
        }

        reportModel.addEnvironmentInfo(environmentInfo);

        // The mobile lab address is optional; lookup errors and a null address both leave general
        // info unchanged.
        try {
            URL mobileInfo = MobileLab.getMobileCenterAddress();
            if (mobileInfo != null) {
                reportModel.addGeneralInfo("Mobile Center Server:", mobileInfo.toString());
            }
        } catch (GeneralLeanFtException e) {
            // ignored
        } catch (MalformedURLException e) {
            // ignored
        }
    }

    /**
     * Returns the field's value as a string, or null when the map is null, lacks the field, or
     * holds null for it.
     */
    private String extractDataFromMessageByField(Map<String, Object> environmentData, String field) {
        if (environmentData != null && environmentData.containsKey(field)) {
            Object messageField = environmentData.get(field);
            return messageField != null ? messageField.toString() : null;
        }

        return null;
    }

    /**
     * Returns the server's reply to GetEnvironmentInfo, or null when the server cannot be reached.
     */
    private Map<String, Object> getEnvironmentInfo() {
        Map<String, Object> environmentInfo = new HashMap<String, Object>();

        CommunicationClient communicationClient = ServiceRegistry.getDefaultContainer().getCommunicationClient();
        try {
            environmentInfo = communicationClient.send("GetEnvironmentInfo", null, null);
        } catch (GeneralLeanFtException e) {
            return null;    // no communication with the server
        }

        return environmentInfo;
    }

    /**
     * Adds a fixed set of tested-application values; nothing here depends on the application under
     * test.
     */
    private void addTestedApplication() {
        Map<String, String> testedApplicationInfo = new HashMap<String, String>();
        testedApplicationInfo.put("runtime_info", "LeanFT");
        testedApplicationInfo.put("aut_name", "Test");
        testedApplicationInfo.put("aut_path", "C:\\");
        testedApplicationInfo.put("aut_version", "1.0.0.1");

        reportModel.addTestedApplicationInfo(testedApplicationInfo);
    }

    /**
     * Returns total physical memory in megabytes as text, for example 17179869184 bytes gives
     * "16384"; any failure, including the bean not being the extended type, gives null.
     */
    private String getComputerMemorySize() {
        String memorySize = null;

        try {
            OperatingSystemMXBean mxbean =
                    (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            long memorySizeBytes = mxbean.getTotalPhysicalMemorySize();
            long memorySizeMB = memorySizeBytes / 1024L / 1024L;

            memorySize = "" + memorySizeMB;
        } catch (Exception ex) {
        }

        return memorySize;
    }

    /**
     * Rejects names with any of : \ / * " ? | < > by replacing them with underscores and
     * comparing; "Run:1" becomes "Run_1", differs, and throws; null or empty names pass.
     */
    private void checkIfReportNameIsValid(String name) throws ReportException {
        if (ReportUtils.isNullOrEmpty(name)) {
            return;
        }

        // reject names containing characters that are invalid in file names
        String validName = name.replaceAll("[:\\\\/*\"?|<>]", "_");
        if (!validName.equals(name)) {
            throw new ReportException("Report name contains illegal chars");
        }
    }

    /**
     * Turns the configured target directory into an absolute path using ReportUtils.
     */
    private static String buildReportPath(ReportConfiguration configuration){
        return ReportUtils.Io.replaceToAbsolutePath(configuration.getTargetDirectory());
    }

    /**
     * Mutable settings for the current run, starting from the class defaults: report level All,
     * snapshots Off, overwrite on, and the working directory as target.
     */
    private class RuntimeSettingsImpl implements RuntimeSettings {

        private String reportFolderName = DEFAULT_REPORT_FOLDER_NAME; // Default Report Folder name
        private String title = DEFAULT_TITLE; // Default Report Title
        private String description = DEFAULT_DESCRIPTION; // Report Description
        private boolean isOverrideExistingReport = true;
        private ReportLevel reportLevel = ReportLevel.All; // Report level
        private CaptureLevel snapshotsLevel = CaptureLevel.Off;
        /**
         * Evaluated when the instance is built, so the default target is the working directory at
         * that moment.
         */
        private String targetDirectory = getDefaultPath(); // Target folder for report generation
        /**
         * Null until init stores the folder created by ReportFolderGenerator; image handling and
         * partial reports build their paths from it.
         */
        private String generatedReportPath; // Report Directory where files are actually stored

        RuntimeSettingsImpl() {
        }

        @Override
        public String getReportFolder() {
            return reportFolderName;
        }

        @Override
        public void setReportFolder(String reportFolderName) {
            this.reportFolderName = reportFolderName;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String getTargetDirectory() {
            return targetDirectory;
        }

        @Override
        public void setTargetDirectory(String targetDirectory) {
            this.targetDirectory = targetDirectory;
        }

        @Override
        public boolean isOverrideExistingReport() {
            return isOverrideExistingReport;
        }

        @Override
        public void setOverrideExistingReport(boolean overrideExistingReport) {
            isOverrideExistingReport = overrideExistingReport;
        }

        @Override
        public ReportLevel getReportLevel() {
            return reportLevel;
        }

        @Override
        public void setReportLevel(ReportLevel reportLevel) {
            this.reportLevel = reportLevel;
        }

        @Override
        public CaptureLevel getSnapshotsLevel() {
            return snapshotsLevel;
        }

        @Override
        public void setSnapshotsLevel(CaptureLevel snapshotsLevel) {
            this.snapshotsLevel = snapshotsLevel;
        }

        @Override
        public String getGeneratedReportPath() {
            return generatedReportPath;
        }

        @Override
        public void setGeneratedReportPath(String generatedReportPath) {
            this.generatedReportPath = generatedReportPath;
        }
    }
}
