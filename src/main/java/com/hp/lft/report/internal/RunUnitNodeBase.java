package com.hp.lft.report.internal;

import com.hp.lft.report.Status;

import java.util.Map;
import java.util.UUID;

/**
 * A node in the report tree. Per the Javadoc, most setters are for the reporter itself and not for
 * external implementers. A node's parent, id, state and current position in the tree are what the
 * tree-building code relies on.
 */
public interface RunUnitNodeBase extends ReportEventInfo {
    /**
     * Internal Method, not to be used in external implementers.
     * @param nodeName the name of this node.
     */
    void setName(String nodeName);

    /**
     * Internal Method, not to be used in external implementers.
     * @param nodeType the type of this node.
     */
    void setReportEventType(ReportEventType nodeType);

    /**
     * Internal Method, not to be used in external implementers.
     * @param millis  the duration of this node in milliseconds.
     */
    void setDuration(long millis);

    /**
     * Gets an HTML description of this node.
     * @return This method can return null
     */
    String getHtmlDescription();

    /**
     * Sets an HTML description of this node.
     * @param htmlDescription HTML description of this node
     */
    void setHtmlDescription(String htmlDescription);

    /**
     * Gets a description of this node.
     * @return This method can return null
     */
    @Override
    String getDescription();

    /**
     * Set description of this node
     * @param description Description of this node
     */
    void setDescription(String description);

    /**
     * Internal Method, not to be used in external implementers.
     * @return the parent report node
     */
    RunUnitNodeBase getParent();

    /**
     * Internal Method, not to be used in external implementers.
     * @param parent the parent report node
     */
    void setParent(RunUnitNodeBase parent);

    /**
     * Internal Method, not to be used in external implementers.
     * @param status the status of this node
     */
    void setStatus(Status status);

    /**
     * Internal Method, not to be used in external implementers.
     * @param e the exception of this node
     */
    void setException(Throwable e);

    /**
     * Internal Method, not to be used in external implementers.
     * @return the current state of this node
     */
    RunUnitNodeState getState();

    /**
     * Internal Method, not to be used in external implementers.
     * @param state the state of this node
     */
    void setState(RunUnitNodeState state);

    /**
     * Internal Method, not to be used in external implementers.
     * @param id set ID for node
     */
    void setId(UUID id);

    /**
     * Internal method, not to be used in external implementors
     * @return image details of step
     */
    ImageDetails getImageDetails();

    /**
     * Internal method, not to be used in external implementers
     * @param imageDetails set Image details for step
     */
    void setImageDetails(ImageDetails imageDetails);

    /**
     * Internal method, not to be used in external implementers
     * @param reportAdditionalData set additional data for nodes
     */

    void setReportAdditionalData(Map<String, Object> reportAdditionalData);

    /**
     * Internal method, not to be used in external implementers
     * @return true, if nesting is allowed
     */
    boolean isNestingAllowed();

    /**
     * Internal method, not to be used in external implementers
     * @param isNestingAllowed specifies if nesting is allowed
     */
    void setNestingAllowed(boolean isNestingAllowed);

    /**
     * Marks this node finished. The implementations shown set the state to Done, and the container
     * implementation also records the duration since creation. A finished container child no
     * longer receives new nodes routed down the tree.
     */
    void closeLevel();

    /*
     * Create a new object by copying the instance attributes, except for parent and id.
     */
    RunUnitNodeBase cloneNode() throws CloneNotSupportedException;

    /**
     * Internal method, not to be used in external implementers
     * @param snapshotData data used for snapshot can be nullable.
     */
    void setSnapshotData(ReportSnapshotData snapshotData);
}
