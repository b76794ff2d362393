package com.hp.lft.report.internal;

import com.hp.lft.report.ReportException;
import com.hp.lft.report.Status;

import java.util.Map;

/**
 * Represents report model that stores and manages all report run units.
 */
public interface ReportModel {

    /**
     * Gets root node.
     * @return Latest root node.
     */
    RunUnitNode getRootNode();

    /**
     * Gets current active node.
     * @return Current active node.
     */
    RunUnitNodeBase getCurrentNode();

    /**
     * Gets environment information as map of key-value objects.
     * @return Environment information.
     */
    Map<String, String> getEnvironmentInfo();

    /**
     * Gets general information as map of key-value objects.
     * @return General information.
     */
    Map<String, String> getGeneralInfo();

    /**
     * Gets information about tested application under test as map of key-value objects.
     * @return Information about tested application under test.
     */
    Map<String, String> getTestedApplication();

    /**
     * Indicates whether current test has been failed or not.
     * @return {@code true} if the test has been failed.
     */
    boolean isCurrentTestFailed();

    /**
     * Gets current test node.
     * @return The test node.
     */
    RunUnitNodeBase getCurrentTest();

    /**
     * Gets run time status.
     * @return The status.
     */
    Status getRuntimeStatus();

    /**
     * Adds new node to the model.
     * @param runUnitNode Node to add.
     * @throws ReportException An error occurred while adding a node to the report test.
     */
    void addRunUnitNode(RunUnitNodeBase runUnitNode) throws ReportException;

    /**
     * Closes the latest root run unit node.
     * @return The node.
     */
    RunUnitNode closeRootRunUnitNode();

    /**
     * Gets parent of specified node.
     * @param runUnitNodeBase Node to get parent for.
     * @return Parent node.
     */
    RunUnitNode getRunUnitNodeParent(RunUnitNodeBase runUnitNodeBase);

    /**
     * Closes current run unit node.
     * @return The node.
     * @throws ReportException An error occurred while closing active node.
     */
    RunUnitNodeBase closeCurrentRunUnitNode() throws ReportException;

    /**
     * Closes current run unit node of specified type.
     * @param reportEventType Type to close node for.
     * @return The node.
     * @throws ReportException An error occurred while closing active node.
     */
    RunUnitNodeBase closeCurrentRunUnitNode(ReportEventType reportEventType) throws ReportException;

	 /**
     * Closes current run unit node with specified status.
     * @param status Status of node.
     * @return The node.
     * @throws ReportException An error occurred while closing active node.
     */
    RunUnitNodeBase closeCurrentRunUnitNode(Status status) throws ReportException;

    /**
     * Closes current run unit node of specified type and with specified status.
     * @param reportEventType Type to close node for.
     * @param status Status of node.
     * @return The node.
     * @throws ReportException An error occurred while closing active node.
     */
    RunUnitNodeBase closeCurrentRunUnitNode(ReportEventType reportEventType, Status status) throws ReportException;

    /**
     * Adds general information property.
     * @param key Key of the property.
     * @param value Value of the property.
     */
    void addGeneralInfo(String key, String value);

    /**
     * Adds environment information property.
     * @param key Key of the property.
     * @param value Value of the property.
     */
    void addEnvironmentInfo(String key, String value);

    /**
     * Adds environment information property.
     * @param environmentInfoKeyValuePairs Map of environment information properties.
     */
    void addEnvironmentInfo(Map<String, String> environmentInfoKeyValuePairs);

    /**
     * Adds informational property about application under test.
     * @param key Key of the property.
     * @param value Value of the property.
     */
    void addTestedApplicationInfo(String key, String value);

    /**
     * Adds informational properties about application under test.
     * @param applicationInfoKeyValuePairs Map of tested application information properties.
     */
    void addTestedApplicationInfo(Map<String, String> applicationInfoKeyValuePairs);

    /**
     * Adds listener that is notified after a node has been closed.
     * @param listener Listener to add.
     */
    void addUnitNodeClosedEventListener(UnitNodeClosedEventListener listener);

    /**
     * Gets latest throwable.
     * @return The throwable.
     */
    Throwable getLatestThrowable();
}
