package com.hp.lft.report;

import com.hp.lft.report.internal.ReportEventType;

import java.util.Map;

/**
 * Reporter used by unit testing framework integrations to open and close report levels.
 */
public interface UnitTestReporter {

	/**
	 * Starts a new node with the given name and description.
	 * An optional image file path can be given to add a screenshot to the node.
	 * @param nodeName The name of the new node to create
	 * @param eventType The type of event record.
	 * @param description The description of the new node to create
	 * @param path The path of the image to snapshot on the event node
	 * @param addInfo Any additional data related to the event node
	 * @throws ReportException
	 */
	void openReportLevel(String nodeName, ReportEventType eventType, String description, String path, Map<String, Object> addInfo) throws ReportException;

	/**
	 * Starts a new node with the given name and description.
	 * An optional image file path can be given to add a screenshot to the node.
	 * @param nodeName The name of the new node to create
	 * @param eventType The type of event record.
	 * @param description The description of the new node to create
	 * @param fileLocation The image file path to add to the new node
	 * @throws ReportException
	 */
	void openReportLevel(String nodeName, ReportEventType eventType, String description, String fileLocation) throws ReportException;

	/**
	 * Starts a new node with the given name and description.
	 * @param nodeName The name of the new node to create
	 * @param eventType The type of event record.
	 * @param description The description of the new node to create
	 * @throws ReportException
	 */
	void openReportLevel(String nodeName, ReportEventType eventType, String description) throws ReportException;

	/**
	 * Completes an open node with the final status of the context
	 * @throws ReportException
	 */
	void closeCurrentReportLevel() throws ReportException;

	/**
	 * complete the current node with an event type
	 * @param eventType
	 * @throws ReportException
	 */
	void closeCurrentReportLevel(ReportEventType eventType) throws ReportException;

	/**
	 * Completes an open node with a status
	 * @param updatedStatus The (optional) updated status to add to the current reporting context
	 * @throws ReportException
	 */
	void closeCurrentReportLevel(Status updatedStatus) throws ReportException;

	/**
	 * complete the current node with an event type.
	 * @param eventType
	 * @param status
	 * @throws ReportException
	 */
	void closeCurrentReportLevel(ReportEventType eventType, Status status) throws ReportException;

	/**
	 * closes all of the opened reporting contexts.
	 */
	void closeAllReportLevels();
	
	/**
	 * checks whether the current test has failed.
	 * @return true if the current test failed.
	 */
	boolean isCurrentTestFailed();
	
	/**
	 * update the current status of the reporter.
	 * @param updatedStatus
	 */
	void updateReportStatus(Status updatedStatus);

	/**
	 * update report status in failure
	 * @param updatedStatus
	 * @param throwable
	 */
	void updateReportStatus(Status updatedStatus, Throwable throwable);
	
	/**
	 * initializes the reporter.
	 * It needs to be initialized with the given configuration before being used.
	 * @param reportConfig The configuration instance which should be used to initialize the reporter.
	 * @throws ReportException
	 */
	void init(ReportConfiguration reportConfig) throws ReportException;

	/**
	 * Records a runtime error for the given throwable. Unlike the level methods, it declares no
	 * ReportException, so it can be called from catch blocks without further handling. When
	 * reporting is disabled, ReportingProvider.init supplies EmptyReporter for this role.
	 */
	void reportRuntimeError(Throwable throwable);

}
