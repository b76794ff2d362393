/*
 * Builds a report tree under one root node, keeping per thread the open node, the current test and
 * whether it failed, the latest failure throwable, and the key of the enclosing test or class.
 * addRunUnitNode finds a parent through a map of keyed nodes, using either the node's own key path
 * or the thread's method path, and falls back to the root. The close methods walk up from the
 * current node to the one to close, then close it and its whole subtree, raise statuses from the
 * children, and tell the listeners. The run-wide status and the environment, general and
 * tested-application maps are shared by all threads.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportException;
import com.hp.lft.report.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportModelImpl implements ReportModel{

	private RunUnitNode rootNode;
    /**
     * Each thread starts with no current node, so closeCurrentRunUnitNode throws on a thread until
     * that thread has added a node.
     */
    private ThreadLocal<RunUnitNodeBase> currentNode = new ThreadLocal<RunUnitNodeBase>() {
        @Override
        protected RunUnitNodeBase initialValue() {
            return null;
        }
    };
	
	/**
	 * Holds the nodes that were added with a non-empty "key" entry, looked up by that key to find
	 * parents.
	 */
	private Map<String, RunUnitNode> openNodesMap;
	private Map<String, String> environmentInfo;
	private Map<String, String> generalInfo;
	private Map<String, String> testedApplication;
	/**
	 * Reset to false whenever a Test or TestCase node is added, and set to true when such a node
	 * closes with Failed status.
	 */
	private ThreadLocal<Boolean> currentTestFailed = new ThreadLocal<Boolean>(){
        @Override
		protected Boolean  initialValue() {
            return false;
        }
    };
    private ThreadLocal<RunUnitNodeBase> currentTest = new ThreadLocal<RunUnitNodeBase>() {
        @Override
        protected RunUnitNodeBase initialValue() {
            return null;
        }
    };

	private ThreadLocal<Throwable> latestThrowable = new ThreadLocal<Throwable>() {
        @Override
        protected Throwable initialValue() {
            return null;
        }
    };

	/**
	 * Changed only in addRunUnitNode: any Failed node makes it Failed, and a Warning node moves it
	 * from Passed to Warning, so it never returns to Passed.
	 */
	private Status runtimeStatus;
	
	private List<UnitNodeClosedEventListener> listeners = new ArrayList<>();
	
	/**
	 * Holds the key of the last Test, TestCase, Class or ClassCase node this thread added, and
	 * step-like nodes are attached to the open node with that key.
	 */
	private ThreadLocal<String> threadMethodPath = new ThreadLocal<String>(){
        @Override
		protected String initialValue() {
			return null;
		}	  
	};

    private final Object lockObject = new Object();
	public ReportModelImpl(){
		this.environmentInfo = new HashMap<String, String>();
		this.generalInfo = new HashMap<String, String>();
		this.testedApplication = new HashMap<String, String>();
		this.rootNode = new RunUnitNodeImpl(ReportEventType.Run);
		openNodesMap = new HashMap<String, RunUnitNode>();
		generalInfo.put("Description", "");
		runtimeStatus = Status.Passed;
	}
	
	@Override
	public RunUnitNode getRootNode() {
		return this.rootNode;
	}

	@Override
	public RunUnitNodeBase getCurrentNode() {
		return currentNode.get();
	}

	private void setCurrentNode(RunUnitNodeBase newCurrentNode) {
		currentNode.set(newCurrentNode);
	}

	@Override
	public Map<String, String> getEnvironmentInfo() {
		return this.environmentInfo;
	}

	@Override
	public Map<String, String> getGeneralInfo() {
		return this.generalInfo;
	}

	@Override
	public Map<String, String> getTestedApplication() {
		return this.testedApplication;
	}

	@Override
	public boolean isCurrentTestFailed() {
		return currentTestFailed.get();
	}

	@Override
	public RunUnitNodeBase getCurrentTest() {
		return currentTest.get();
	}

	@Override
	public Status getRuntimeStatus() {
		return runtimeStatus;
	}

    @Override
	public synchronized void addRunUnitNode(RunUnitNodeBase runUnitNode) throws ReportException {
		if(runUnitNode == null)
			return;
        // closeNode skips nodes already Done, so the root is reopened here so that a later
        // closeRootRunUnitNode closes it again along with the new node.
        RunUnitNodeState runUnitNodeState = rootNode.getState();
        if (runUnitNodeState == RunUnitNodeState.Done) {
            rootNode.setState(RunUnitNodeState.InProgress);
        }
		RunUnitNode parentNode=getRunUnitNodeParent(runUnitNode);
        String key = (String) runUnitNode.getReportAdditionalData().get("key");
        RunUnitNode tempNode;

        if (parentNode != null) {
            setCurrentNode(parentNode.addNode(runUnitNode));
            tempNode = parentNode;
        } else {
        	//no parent found, so the node goes under the root
            setCurrentNode(rootNode.addNode(runUnitNode));
            tempNode = rootNode;
        }

        // A node with the root's event type that disallows nesting causes the node it was attached
        // under to be closed at once, which also closes the new node.
        if(rootNode.getReportEventType() == runUnitNode.getReportEventType() && !runUnitNode.isNestingAllowed()) {
            closeNode(tempNode);
        }

        // The node is stored under its raw key while lookups pass through cleanKey, so a later
        // lookup finds it only if the key has no '`' and no trailing tab.
        if(!ReportUtils.isNullOrEmpty(key)) {
            openNodesMap.put(key, (RunUnitNode) getCurrentNode());
        }
        // The current node is still the node just added, because closeNode above does not move the
        // current node.
        ReportEventType currentNodeType = getCurrentNode().getReportEventType();

        // a RunTimeError node is closed right after it is added
        if(currentNodeType == ReportEventType.RunTimeError) {
             // findNodeByType finds the new node itself, so it is closed and the current node
             // moves back to its parent.
             closeCurrentRunUnitNode(ReportEventType.RunTimeError);
        }
        ReportEventType runUnitNodeType = runUnitNode.getReportEventType();
        if (runUnitNodeType == ReportEventType.Test || runUnitNodeType == ReportEventType.TestCase) {
            currentTestFailed.set(false);
            currentTest.set(runUnitNode);
			threadMethodPath.set(key);
        }

		if(runUnitNodeType == ReportEventType.Class || runUnitNodeType == ReportEventType.ClassCase) {
			threadMethodPath.set(key);
		}

		if (runUnitNode.getStatus() == Status.Failed) {
            runtimeStatus = Status.Failed;
            Throwable throwable = runUnitNode.getException();
            if(throwable != null) {
                latestThrowable.set(throwable);
            }
		}
		else if (runUnitNode.getStatus() == Status.Warning && runtimeStatus == Status.Passed)
			runtimeStatus =Status.Warning;
	}

	@Override
	public RunUnitNode getRunUnitNodeParent(RunUnitNodeBase runUnitNode) {
		RunUnitNode parentNode = null;
		String key = (String) runUnitNode.getReportAdditionalData().get("key");

		if(!ReportUtils.isNullOrEmpty(key)) {
			parentNode = getParentNodeFromOpenNodesMap(key);
		}

		if(runUnitNode.getReportEventType() == ReportEventType.Step  
				|| runUnitNode.getReportEventType() == ReportEventType.CustomStep
				|| runUnitNode.getReportEventType() == ReportEventType.Verification
                || runUnitNode.getReportEventType() == ReportEventType.Region
				|| runUnitNode.getReportEventType() == ReportEventType.RunTimeError) {
			String methodPath = threadMethodPath.get();
			if (!ReportUtils.isNullOrEmpty(methodPath)) {
				parentNode = getNodeFromOpenNodesMap(methodPath);
			}
		}

		return parentNode;
	}
	
	private RunUnitNode getNodeFromOpenNodesMap(String key) {
		if(ReportUtils.isNullOrEmpty(key))
			return null;

		key = cleanKey(key);
		return openNodesMap.get(key);
	}

	private RunUnitNode getParentNodeFromOpenNodesMap(String key) {
		if(ReportUtils.isNullOrEmpty(key))
			return null;

		key = cleanKey(key);
		int lastPartIndex = key.lastIndexOf("\t");
		// An index below 1 means the key has no tab or begins with one, as with "Summary", so
		// there is no parent path and the node goes under the root.
		if(lastPartIndex < 1)
			return null;
		String parentPath = key.substring(0, lastPartIndex);
		return openNodesMap.get(parentPath);
	}

	private static String cleanKey(String key) {
		//a key may hold several parts joined by '`'; only the first part is kept
		//and a trailing tab is dropped
		//for example : Summary\tTest`TestCase => Summary\tTest
		if(key.contains("`")) {
			String[] parts = key.split("`");
			key = parts[0];
		}

		// Only one trailing tab is dropped, so "Summary\t\t" becomes "Summary\t".
		if(key.endsWith("\t")) {
			key = key.substring(0, key.length()-1);
		}

		return key;
	}

    @Override
	public synchronized RunUnitNodeBase closeCurrentRunUnitNode() throws ReportException {
		if (getCurrentNode() == null) {
			throw new ReportException("Report node to close not exist");
		}
        RunUnitNodeBase nodeToClose = getCurrentNode();
        closeNode(getCurrentNode());
		// The status is read after closeNode, so it already includes any status raised from the
		// children. Only a Test, and not a TestCase, clears the method path.
		if(getCurrentNode().getReportEventType() == ReportEventType.Test) {
			threadMethodPath.remove();
		}
		if ((getCurrentNode().getReportEventType() == ReportEventType.Test || getCurrentNode().getReportEventType() == ReportEventType.TestCase)
				&& getCurrentNode().getStatus() == Status.Failed) {
			currentTestFailed.set(true);
		}
		if(getCurrentNode() != null && getCurrentNode().getParent() !=null) {
            setCurrentNode(getCurrentNode().getParent());
		}

		return nodeToClose;
	}

	@Override
	public synchronized RunUnitNodeBase closeCurrentRunUnitNode(ReportEventType type) throws ReportException {
		RunUnitNodeBase tempCurrentNode = findNodeByType(type);
		if (tempCurrentNode == null)
			return null;
		setCurrentNode(tempCurrentNode);
		return closeCurrentRunUnitNode();
	}


	@Override
	public synchronized RunUnitNodeBase closeCurrentRunUnitNode(Status status) throws ReportException {
		// The status is set before closing, so merging the children in closeNode can only replace
		// it with a status of higher ordinal.
		getCurrentNode().setStatus(status);
		return closeCurrentRunUnitNode();
	}

	@Override
	public synchronized RunUnitNodeBase closeCurrentRunUnitNode(ReportEventType type, Status status) throws ReportException {
		RunUnitNodeBase tempCurrentNode = findNodeByType(type);
		if (tempCurrentNode == null)
			return null;
		tempCurrentNode.setStatus(status);
		// The current node has not moved, so the second search inside
		// closeCurrentRunUnitNode(type) finds the same node again.
		return closeCurrentRunUnitNode(type);
	}

	private RunUnitNodeBase findNodeByType(ReportEventType type){
		RunUnitNodeBase tempCurrentNode = getCurrentNode();
		while(tempCurrentNode !=null && (tempCurrentNode.getReportEventType() != type)){
			tempCurrentNode = tempCurrentNode.getParent();
		}
		return tempCurrentNode;
	}
    @Override
	public synchronized RunUnitNode closeRootRunUnitNode() {
        // Returns the root only when this call is the one that closes it, and null when the root
        // was already Done.
        RunUnitNode closedNode = rootNode.getState() != RunUnitNodeState.Done ? rootNode : null;
        closeNode(rootNode);
        return closedNode;
	}

	@Override
	public synchronized void addGeneralInfo(String title, String description) {
		// User titles get the "user_" prefix, so title "Build" is stored as "user_Build" and
		// cannot overwrite the preset "Description" entry.
		generalInfo.put("user_" + title, description);

	}

	@Override
	public synchronized void addEnvironmentInfo(String title, String description) {
		environmentInfo.put(title, description);

	}

	@Override
	public synchronized void addEnvironmentInfo(Map<String, String> infoTitleAndDescription) {
		for (Map.Entry<String, String> info : infoTitleAndDescription.entrySet()) {
			addEnvironmentInfo(info.getKey(), info.getValue());
		}

	}

	@Override
	public synchronized void addTestedApplicationInfo(String title, String description) {
		testedApplication.put(title, description);

	}

	@Override
	public synchronized void addTestedApplicationInfo(Map<String, String> infoTitleAndDescription) {
		for (Map.Entry<String, String> info : infoTitleAndDescription.entrySet()) {
			addTestedApplicationInfo(info.getKey(), info.getValue());
		}

	}

	@Override
	public Throwable getLatestThrowable() {
		return latestThrowable.get();
	}

	@Override
	public void addUnitNodeClosedEventListener(UnitNodeClosedEventListener listener) {
		listeners.add(listener);

	}
	
	/**
	 * Listeners run in the order they were added, on the closing thread, while the model's lock is
	 * held.
	 */
	private void fireUnitNodeClosedEvent(RunUnitNodeBase closedNode){
		for(UnitNodeClosedEventListener listener : listeners){
			listener.onUnitNodeClosed(closedNode);
		}
	}

	 /**
	  * Nodes already Done are skipped and fire no event. The children are closed depth-first
	  * before the parent's own event fires, so listeners see each child before its parent.
	  */
	 synchronized void closeNode(RunUnitNodeBase node) {
		if (node.getState() == RunUnitNodeState.Done) {
			return;
		}
		node.closeLevel();

		if (node instanceof RunUnitNode) {
			for(RunUnitNodeBase child : ((RunUnitNode) node).getChildRunUnits()){
                closeNode(child);
                // Keeps the higher ordinal. A parent at ordinal 0 with children at 1 and 2 ends at
                // 2, the highest ordinal among the parent and its children.
                if(node.getStatus() != child.getStatus() && node.getStatus().ordinal() <  child.getStatus().ordinal()) {
                    node.setStatus(child.getStatus());
                }
			}

		}
		fireUnitNodeClosedEvent(node);
	}
}
