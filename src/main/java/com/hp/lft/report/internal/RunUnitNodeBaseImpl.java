/*
 * Mutable report node that stores name, type, timing, descriptions, parent link, status,
 * exception, state, id, image details, additional data and snapshot data through plain getters and
 * setters. A new node starts InProgress and Passed, with the current time, a random id, an empty
 * additional-data map and nesting turned off. closeLevel marks it Done without setting a duration,
 * and cloneNode yields a detached copy with a fresh identity.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.Status;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RunUnitNodeBaseImpl implements RunUnitNodeBase, Cloneable {
    protected String name;
    protected ReportEventType nodeType;
    protected long duration;
    protected String description;
    protected String htmlDescription;
    protected RunUnitNodeBase parent;
    protected Status status;
    protected Date time;
    protected Throwable exception;
    protected RunUnitNodeState state;
    /**
     * Every node gets a random id on creation; setId can replace it, and cloneNode always does.
     */
    protected UUID id = UUID.randomUUID();
    protected ImageDetails imageDetails;
    protected Map<String, Object> reportAdditionalData;
    private ReportSnapshotData snapshotData;
    private boolean isNestingAllowed;


    /**
     * time is taken here, at construction, and is never updated by this class, so it marks when
     * the node started.
     */
    public RunUnitNodeBaseImpl(ReportEventType nodeType) {
        time = ReportUtils.getCurrentDateTime();
        state = RunUnitNodeState.InProgress;
        reportAdditionalData = new HashMap<String, Object>();
        status = Status.Passed;
        isNestingAllowed = false;
        this.nodeType = nodeType;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ReportEventType getReportEventType() {
        return nodeType;
    }

    @Override
    public void setReportEventType(ReportEventType nodeType) {
        this.nodeType = nodeType;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setDuration(long millis) {
        this.duration = millis;
    }

    @Override
    public String getHtmlDescription() {
        return htmlDescription;
    }

    @Override
    public void setHtmlDescription(String htmlDescription) {
        this.htmlDescription = htmlDescription;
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
    public RunUnitNodeBase getParent() {
        return parent;
    }

    @Override
    public void setParent(RunUnitNodeBase parent) {
        this.parent = parent;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
	public void setStatus(Status status)
    {
        this.status = status;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    @Override
	public void setException(Throwable e)
    {
        this.exception = e;
    }

    @Override
	public String getName() {
        return name;
    }

    @Override
    public RunUnitNodeState getState() {
        return state;
    }

    @Override
    public void setState(RunUnitNodeState state) {
		this.state = state;
    }

    @Override
	public UUID getId() {
        return id;
	    }

    @Override
    public UUID getParentId(){
        // Root nodes have no parent and so report a null parent id.
        return (parent != null) ? parent.getId() : null;
    }

    @Override
    public void setId(UUID id){
        this.id = id;
    }

    @Override
    public ImageDetails getImageDetails() {
        return imageDetails;
    }

    @Override
    public void setImageDetails(ImageDetails imageDetails) {
        this.imageDetails = imageDetails;
    }

    @Override
    public Map<String, Object> getReportAdditionalData() {
        return this.reportAdditionalData;
    }

    @Override
    public void setReportAdditionalData(Map<String, Object> reportAdditionalData) {
        // Stores the given map itself, so later changes made through the caller's reference are
        // visible in the node.
        this.reportAdditionalData = reportAdditionalData;
    }

    @Override
    public boolean isNestingAllowed()
    {
        return isNestingAllowed;
    }

    @Override
    public void setNestingAllowed(boolean isNestingAllowed)
    {
        this.isNestingAllowed = isNestingAllowed;
    }

    @Override
    public void closeLevel() {
        // Only the state changes; duration stays at whatever setDuration last stored.
        state = RunUnitNodeState.Done;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the original's additional-data map,
     * image details, exception and snapshot data, and keeps its start time and status.
     */
    @Override
    public RunUnitNodeBase cloneNode() throws CloneNotSupportedException {
        // Clones everything except parent and id, and resets the state
        RunUnitNodeBase clonedObject = (RunUnitNodeBase) clone();
        // Clearing the parent and giving a new id keeps the copy from being taken for the original
        // when nodes are matched by id.
        clonedObject.setParent(null);
        clonedObject.setId(UUID.randomUUID());
        // The copy is reopened even when the original is already Done.
        clonedObject.setState(RunUnitNodeState.InProgress);

        return clonedObject;
    }

    public ReportSnapshotData getSnapshotData() {
        return snapshotData;
    }

    @Override
    public void setSnapshotData(ReportSnapshotData snapshotData) {
        this.snapshotData = snapshotData;
    }
}
