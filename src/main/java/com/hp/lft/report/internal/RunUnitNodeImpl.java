package com.hp.lft.report.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container node: ordered children plus a current child through which new nodes are routed to the
 * deepest open level.
 */
public class RunUnitNodeImpl extends RunUnitNodeBaseImpl implements RunUnitNode {

    private Map<String, String> environmentInfo;
    private Map<String, String> generalInfo;
    private List<RunUnitNodeBase> childRunUnits = new ArrayList<>();
    /**
     * Always the last attached child or the one reactivated by updateExistingNode; null until the
     * first child is attached.
     */
    private RunUnitNodeBase currentNode;

    public RunUnitNodeImpl(ReportEventType nodeType) {
        super(nodeType);
        environmentInfo = new HashMap<>();
        generalInfo = new HashMap<>();
    }

    public Map<String, String> getEnvironmentInfo() {
        return environmentInfo;
    }

    public Map<String, String> getGeneralInfo() {
        return generalInfo;
    }

    public int getNodeCount() {
        return childRunUnits.size();
    }

    /**
     * Returns the live list itself, so callers iterating it are not covered by this lock.
     */
    public synchronized List<RunUnitNodeBase> getChildRunUnits() {
        return childRunUnits;
    }

    /**
     * Internal method, not to be used in external implementers
     * @param childRunUnits setting the internal list of test results
     */
    public synchronized void setChildRunUnits(List<RunUnitNodeBase> childRunUnits) {
        this.childRunUnits = childRunUnits;
    }

    public synchronized RunUnitNodeBase getCurrentNode() {
        return currentNode;
    }

    /**
     * Internal method, not to be used in external implementers
     * @param node the current node to be set as a current node
     */
    public synchronized void setCurrentNode(RunUnitNodeBase node){
        currentNode = node;
    }

    /**
     * Internal method, not to be used in external implementers. 
     * Adding the new node to the node tree in the proper position, according to the state of its parent.  
     * @param nodeToAdd The node to add to the node tree.     
     * @return Returns the node that is current after the addition.
     */
    public synchronized RunUnitNodeBase addNode(RunUnitNodeBase nodeToAdd){

    	// A node with the same name and type as this one (null names count as equal) re-enters
    	// this node. It is reactivated in its parent, and no child is added.
    	if(ReportUtils.areStringsEqual(name, nodeToAdd.getName()) && (this.nodeType == nodeToAdd.getReportEventType()))
    	{
    		this.updateExistingNode(this);
    		return this;
    	}

    	if(this.nodeType == nodeToAdd.getReportEventType() && !nodeToAdd.isNestingAllowed())
    	{
    	    // This is a sibling node that must be attached to this node's parent
    	    RunUnitNodeImpl runUnitNodeParent = ReportUtils.as(RunUnitNodeImpl.class, this.parent);
    	    if(runUnitNodeParent != null){
                runUnitNodeParent.addNodeToList(nodeToAdd);
                return runUnitNodeParent.getCurrentNode();
            }

            // Without a container parent the node is returned as current but attached nowhere.
            return nodeToAdd;
        }
        else if(this.currentNode instanceof RunUnitNode && this.currentNode.getState() == RunUnitNodeState.InProgress)
        {
            // Recurses into the open container child, so the node lands at the deepest in-progress
            // level.
            RunUnitNode currTest = ReportUtils.as(RunUnitNode.class, this.currentNode);
            return currTest.addNode(nodeToAdd);
        }

        this.addNodeToList(nodeToAdd);

        // This is nodeToAdd, unless a child with the same id already existed; then it is that
        // child, now reactivated.
        return currentNode;
    }

    private void addNodeToList(RunUnitNodeBase newTest) {

        RunUnitNodeBase existingNode = null;

        // Children are matched by id, so adding the same node twice reactivates it instead of
        // duplicating it.
        for(RunUnitNodeBase node : this.childRunUnits){

            if(node.getId().equals(newTest.getId())) {
                existingNode = node;
                break;
            }
        }

        if(existingNode != null) {
            updateExistingNode(existingNode);
            return;
        }

        this.childRunUnits.add(newTest);

        this.currentNode = newTest;

        // Parent is set only for a newly attached child, after it becomes current.
        newTest.setParent(this);

        // A child's exception and status are copied onto this node, one level up only.
        if(newTest.getException() != null)
        {
            this.exception = newTest.getException();
            this.status = newTest.getStatus();
        }
    }

    /**
     * Updates node status to "In Progress"
     * @param nodeToUpdate the node to be updated
     */
    private void updateExistingNode(RunUnitNodeBase nodeToUpdate){

        // A node without a parent is left untouched, so re-entering the root changes nothing. The
        // parent must be a RunUnitNode or the cast below throws.
        RunUnitNodeBase parent = nodeToUpdate.getParent();
        if(parent == null) {
            return;
        }

        nodeToUpdate.setState(RunUnitNodeState.InProgress);
        parent.setState(RunUnitNodeState.InProgress);
        RunUnitNodeBase parentCurrentNode = ((RunUnitNode)parent).getCurrentNode();
        if(!parentCurrentNode.equals(nodeToUpdate))
        {
        	((RunUnitNode)parent).setCurrentNode(nodeToUpdate);
        }
    }

    /**
     * Internal method, not to be used in external implementers. 
     * Closing the test node and calculate the duration
     */
    public synchronized void closeLevel() {
        Date now = ReportUtils.getCurrentDateTime();
        // Milliseconds from creation to close: created at 1000, closed at 3500, gives 2500.
        this.duration = now.getTime() - this.time.getTime();
        this.state = RunUnitNodeState.Done;
    }

    public synchronized RunUnitNodeBase cloneNode() throws CloneNotSupportedException {
        // Clones everything except parent and id
    	RunUnitNodeBase clonedObject = super.cloneNode();
    	((RunUnitNode) clonedObject).setChildRunUnits(new ArrayList<>()); // Resets the childRunUnits list
    	((RunUnitNode) clonedObject).setCurrentNode(null); // and the current child, which is in the original's list

        return clonedObject;
    }
}
