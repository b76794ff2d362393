/*
 * Sends report events to an external lab report sender and picks the report contexts that receive
 * each one. An SDK operation goes to the context of its top-most parent test object, looked up
 * once per top parent from that object's instance cookie and cached. If no context can be found,
 * the operation falls back to an optional default context taken from the environment.
 * Verifications, custom events and runtime errors go to every context the calling thread has
 * already used. Before any event reaches a context, the RunUnitNode ancestors that context has not
 * yet received are sent first, outermost first, and their ids are recorded per context. Closing a
 * structure node sends a close event only to the contexts that received that node.
 */
package com.hp.lft.report.internal;

import com.hp.lft.common.StringUtils;
import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.report.ReportParameter;
import com.hp.lft.report.VerificationParameter;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.TestObject;
import com.hp.lft.sdk.internal.ApplicationContextProvider;
import com.hp.lft.sdk.internal.ArrayUtils;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;
import com.hp.lft.sdk.internal.Env;
import com.hp.lft.sdk.internal.ServiceRegistry;
import com.hp.lft.sdk.internal.TestObjectUtils;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportToSrfListener implements ReportListener {

	/**
	 * Sentinel for "no context", stored in place of null because ConcurrentHashMap rejects null
	 * values; caching it stops a failed lookup from being retried.
	 */
	private static final Object nullObject = new Object();
	/**
	 * Keyed by the top-most parent test object; each value is a context returned by the sender,
	 * the default context, or nullObject.
	 */
	private final Map<TestObject, Object> testObjectToContextMap = new ConcurrentHashMap<TestObject,Object>();
	/**
	 * Maps each context to the ids of the structure nodes already sent to it; used both to skip
	 * resending and to choose targets for close events.
	 */
	final Map<Object, Set<UUID>> sentEventsPerContext = new ConcurrentHashMap<Object, Set<UUID>>();

	ExternalReportSender reportSender = new ExternalLabReportSender("srf");
	private ArgumentJsonPresenter argumentJsonPresenter = new ArgumentJsonPresenter();
	private final Logger logger = LogFactory.getLogger(ReportToSrfListener.class.getName());

	/**
	 * Shared by all threads and contexts, so the same node sent to two contexts gets two different
	 * EventOrder values, starting at 1.
	 */
	private final AtomicInteger eventOrder = new AtomicInteger(0);

	/**
	 * Every context seen during the run by any thread; close events are routed from this set.
	 */
	final Set<Object> knownReportContextPerRun;
	/**
	 * Contexts seen by the current thread only; verification, custom and runtime error events are
	 * sent just to these.
	 */
	ThreadLocal<Set<Object>> knownReportContextPerThread;

	private Object defaultContext;

	public ReportToSrfListener() {
		Env env = ServiceRegistry.getDefaultContainer().getEnv();
		String defaultContextStr = env.get("LFTSDK_ENVIRONMENT_REPORT_CONTEXT");
		// A null or empty variable leaves no default, and events with no resolvable context are
		// then dropped.
		defaultContext = StringUtils.isNullOrEmpty(defaultContextStr) ? null : defaultContextStr;
		logger.info("default context: " + defaultContext);

		knownReportContextPerThread = new ThreadLocal<Set<Object>>(){
			@Override
			protected Set<Object> initialValue(){
				Set<Object> set = new HashSet<Object>();
				if (defaultContext != null) {
					set.add(defaultContext);
				}
				return set;
			}
		};
		// Wrapped as synchronized because several threads add to it; iterating it still needs an
		// explicit lock on the set.
		knownReportContextPerRun = Collections.synchronizedSet(new HashSet<Object>());
		if (defaultContext != null) {
			knownReportContextPerRun.add(defaultContext);
		}
	}

	private void sendClosedStructureNodeToKnownContexts(ReportEventInfo structureNode) {

		// Targets are collected under the lock and sent after it is released, so a slow send does
		// not block threads registering contexts.
		Set<Object> reportContextsToUpdate = new HashSet<Object>();
		synchronized (knownReportContextPerRun) {
			Iterator i = knownReportContextPerRun.iterator();
			while (i.hasNext()) {
				Object reportContext = i.next();
				Set<UUID> sentEvents = sentEventsPerContext.get(reportContext);
				// A context with no entry, or one that never received this node, gets no close
				// event.
				if (sentEvents != null && sentEvents.contains(structureNode.getId())) {
					reportContextsToUpdate.add(reportContext);
				}
			}
		}
		for (Object reportContext : reportContextsToUpdate) {
			reportSender.sendCloseReportEvent(reportContext, reportEventToJson(structureNode));
		}
	}

	@Override
	public void onStructureOpenedEvent(ReportStructureEventInfo reportEventInfo) {
		//we are sending only closed events right now
	}

	@Override
	public void onStructureClosedEvent(ReportStructureEventInfo reportEventInfo) {
		// A null event is ignored.
		if (reportEventInfo == null) {
			return;
		}
		sendClosedStructureNodeToKnownContexts(reportEventInfo);
	}

	@Override
	public void onSdkOperation(ReportSdkOperationEventInfo sdkOperation) {
		TestObject testObject = sdkOperation.getTestObject();
		Object result = sdkOperation.getResult();
		// If there is no test object and the operation's result is a TestObject, that result
		// serves as the top parent; otherwise the top parent is null and the default context
		// applies.
		TestObject topParent = testObject != null? findTopParent(testObject) : (result instanceof TestObject ? (TestObject) result : null);

		Object reportContext = getReportContextForTestObject(topParent);
		logger.trace("going to use reportContext: " + reportContext);
		// Both the sentinel and a null value mean no context, so the operation is not reported
		// anywhere.
		if (reportContext == nullObject || reportContext == null) {//we don't have a report context
			logger.trace("reportContext is null not reporting");
			return;
		}

		// Registering before sending lets later verifications on this thread, and later close
		// events, reach this context.
		addToKnownReportContexts(reportContext);

		reportAllParentStructureNodes(sdkOperation, reportContext);
		logger.trace("reporting to context: " + reportContext.toString() + " operation node: " + sdkOperation.getName());
		reportSender.sendReportEvent(reportContext, reportEventToJson(sdkOperation));
	}

	private void addToKnownReportContexts(Object reportContext) {
		if (!knownReportContextPerThread.get().contains(reportContext)) {
			knownReportContextPerThread.get().add(reportContext);
		}
		knownReportContextPerRun.add(reportContext);
	}

	/**
	 * Only RunUnitNode ancestors are queued; other RunUnitNodeBase parents are skipped, but the
	 * walk keeps climbing past them. Because addFirst is used, the queue ends up root first:
	 * walking test and then suite gives [suite, test].
	 */
	private void reportAllParentStructureNodes(ReportEventInfo eventInfo, Object reportContext) {
		if (!(eventInfo instanceof RunUnitNodeBase)) {
			logger.debug("eventInfo is not instanceof RunUnitNodeBase; not reporting parent structure nodes");
			return;
		}

		Deque<ReportEventInfo> structureNodesToSend = new LinkedList<ReportEventInfo>();
		RunUnitNodeBase parent = ((RunUnitNodeBase)eventInfo).getParent();
		while (parent != null) {
			if (parent instanceof RunUnitNode) {
				structureNodesToSend.addFirst(parent);
			}
			parent = parent.getParent();
		}

		if (structureNodesToSend.isEmpty()) {
			return;
		}

		// The check and the recording happen under one lock, so two threads cannot both send the
		// same node to the same context.
		synchronized (sentEventsPerContext) {
			if (sentEventsPerContext.containsKey(reportContext)) {
				Set<UUID> sentStructureNodes = sentEventsPerContext.get(reportContext);
				// The loop iterates over a copy because removing from the deque while iterating it
				// would throw ConcurrentModificationException.
				List<ReportEventInfo> copyOfStructureNodesToSend = new ArrayList<ReportEventInfo>(structureNodesToSend);
				for (ReportEventInfo structureNode : copyOfStructureNodesToSend) {
					if (sentStructureNodes.contains(structureNode.getId())) {
						structureNodesToSend.remove(structureNode);
					} else {
						sentStructureNodes.add(structureNode.getId());
					}
				}
			} else {
				// First event for this context: every queued node is recorded and sent.
				Set<UUID> structureNodesToSendIds = new HashSet<UUID>();
				for (ReportEventInfo structureNode : structureNodesToSend) {
					structureNodesToSendIds.add(structureNode.getId());
				}
				// Stored as a synchronized set because sendClosedStructureNodeToKnownContexts
				// reads it outside this lock.
				sentEventsPerContext.put(reportContext, Collections.synchronizedSet(new HashSet<UUID>(structureNodesToSendIds)));
			}
		}

		for (ReportEventInfo structureNode : structureNodesToSend) {
			logger.trace("reporting to context: " + reportContext.toString() + " structure node: " + structureNode.getName());
			reportSender.sendReportEvent(reportContext, reportEventToJson(structureNode));
		}
	}

	/**
	 * Synchronized so that createReportContextForId is called at most once per top parent, even
	 * with concurrent operations.
	 */
	private synchronized Object getReportContextForTestObject(TestObject topParent) {
		if (topParent == null) {
			return getDefaultContext();
		}
		Long instanceCookie = TestObjectUtils.toTestObjectBase(topParent).getInstanceCookie();
		if (instanceCookie == null) {
			return getDefaultContext();
		}

		if (!testObjectToContextMap.containsKey(topParent)) {
			logger.trace("topParent: " + instanceCookie + " does not have context");
			try {
				Object returnedReportContext = reportSender.createReportContextForId(instanceCookie);
				// A null context from the sender is cached as the default, so that top parent is
				// not asked for again.
				if (returnedReportContext == null) {
					returnedReportContext = getDefaultContext();
				}
				testObjectToContextMap.put(topParent, returnedReportContext);
				logger.trace("topParent: " + instanceCookie + " registering context: " + returnedReportContext);
			} catch (Exception e) {
				// The failure is also cached as the default, so there is no retry on later
				// operations.
				logger.error("createReportContextForId failure", e);
				testObjectToContextMap.put(topParent, getDefaultContext());
			}
		}
		return testObjectToContextMap.get(topParent);
	}

	private Object getDefaultContext() {
		return defaultContext != null ? defaultContext : nullObject;
	}

	private TestObject findTopParent(TestObject testObject) {
		while (testObject.getParent() != null) {
			testObject = testObject.getParent();
		}
		return testObject;
	}

	@Override
	public void onVerification(ReportVerificationEventInfo verificationEventInfo) {
		sendEventWithParentsToAllKnownContexts(verificationEventInfo);
	}

	@Override
	public void onReportCustomEvent(ReportCustomEventInfo reportEventInfo) {
		sendEventWithParentsToAllKnownContexts(reportEventInfo);
	}

	@Override
	public void onRuntimeErrorEvent(ReportRuntimeErrorEventInfo runtimeErrorEventInfo) {
		sendEventWithParentsToAllKnownContexts(runtimeErrorEventInfo);
	}

	/**
	 * When the thread has seen no context and there is no default, nothing is sent.
	 */
	private void sendEventWithParentsToAllKnownContexts(ReportEventInfo reportEventInfo){
		Set<Object> knownContexts = knownReportContextPerThread.get();
		for (Object reportContext : knownContexts) {
			reportAllParentStructureNodes(reportEventInfo, reportContext);
			reportSender.sendReportEvent(reportContext, reportEventToJson(reportEventInfo));
		}
	}

	private Map<String, Object> reportEventToJson(ReportEventInfo reportEventInfo) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("EventId", reportEventInfo.getId());
		// The order is taken when the event is serialised, not when it occurred.
		map.put("EventOrder", eventOrder.incrementAndGet());
		map.put("Name", reportEventInfo.getName());
		map.put("Time", reportEventInfo.getTime().getTime());
		map.put("Duration", reportEventInfo.getDuration());
		map.put("Status", reportEventInfo.getStatus().toString());
		map.put("ParentEventId", reportEventInfo.getParentId());
		map.put("type", reportEventInfo.getReportEventType().toString());

		if (reportEventInfo.getException() != null) {
			Map<String, String> errMap = new HashMap<String, String>();
			errMap.put("Message", reportEventInfo.getException().getMessage());
			errMap.put("Stack", getStackTraceOfException(reportEventInfo.getException()));
			map.put("Error", errMap);
		}
		if (!ReportUtils.isNullOrEmpty(reportEventInfo.getDescription())){
			map.put("Description", reportEventInfo.getDescription());
		}
		if (reportEventInfo.getReportAdditionalData() != null
				&& reportEventInfo.getReportAdditionalData().size() != 0) {
			map.put("AdditionalData", reportEventInfo.getReportAdditionalData());
		}
		// Only structure events carry the Sdk tag.
		if (reportEventInfo instanceof ReportStructureEventInfo) {
			map.put("Sdk", "java");
		}
		if (reportEventInfo instanceof ReportSdkOperationEventInfo) {
			ReportSdkOperationEventInfo operationEventInfo = (ReportSdkOperationEventInfo)reportEventInfo;
			map.put("Operation", operationEventInfo.getOperation());
			ReportParameter[] parameters = operationEventInfo.getParameters();

			map.put("Parameters", argumentJsonPresenter.buildArgumentsJson(parameters));

			map.put("Object", testObjectToJson(operationEventInfo));
		}
		if (reportEventInfo instanceof ReportWiredEventInfo) {
			ReportWiredEventInfo wiredEventInfo = (ReportWiredEventInfo) reportEventInfo;
			map.put("WiredName", wiredEventInfo.getWiredName());
		}
		if (reportEventInfo instanceof ReportVerificationEventInfo) {
			ReportVerificationEventInfo verificationEventInfo = (ReportVerificationEventInfo)reportEventInfo;
			map.put("Operation", verificationEventInfo.getOperation());
			List<VerificationParameter> paramsList = verificationEventInfo.getParameters();
			// Parameters is set only when the verification has at least one parameter.
			if (paramsList != null && !paramsList.isEmpty()){
				map.put("Parameters", argumentJsonPresenter.buildArgumentsJson((ReportParameter[])ArrayUtils.castAll(ReportParameter.class, paramsList.toArray())));
			}
		}
		if (reportEventInfo instanceof ReportEventInfoWithSnapshot) {
			map.put("SnapshotData", snapshotDataToJson((ReportEventInfoWithSnapshot) reportEventInfo));
		}

		return map;
	}

	private Map<String, Object> testObjectToJson(ReportSdkOperationEventInfo operationEventInfo) {
		TestObject testObject = operationEventInfo.getTestObject();
		Object result = operationEventInfo.getResult();
		// A result that provides an application context is cast to TestObject and used when the
		// operation has no test object.
		if (testObject == null && result != null && result instanceof ApplicationContextProvider) {
			testObject = (TestObject) result;
		}

		Map<String, Object> testObjectMap;
		try {
			testObjectMap = ServiceRegistry.getDefaultContainer().getJsonParser().buildTestObjectHierarchyFullInfo(testObject);
		} catch (GeneralLeanFtException e) {
			logger.error("testObjectToJson: failed to build testObject hierarchy", e);
			// On failure the Object entry of the event becomes null.
			return null;
		}
		mergeLogicalNamesToTestObjectJson(operationEventInfo, testObjectMap);

		return testObjectMap;
	}

	/**
	 * Overwrites Name at each level of the Parent chain with the logical names from the node's
	 * object path.
	 */
	private void mergeLogicalNamesToTestObjectJson(
			ReportSdkOperationEventInfo operationEventInfo,
			Map<String, Object> testObjectMap) {
		if (operationEventInfo instanceof RunUnitOperationNode) {
			RunUnitOperationNode runUnitOperationNode = (RunUnitOperationNode)operationEventInfo;
			List<TestObjectData> origObjectPathList = runUnitOperationNode.getObjectPathList();
			if (origObjectPathList == null || origObjectPathList.isEmpty()) {
				return;
			}
			// The list is copied so that reversing it does not change the node's own list.
			List<TestObjectData> objectPathList = new ArrayList<TestObjectData>(origObjectPathList);
			// After reversal, index 0 is the operation's own object. For example, [Browser, Page,
			// Button] becomes [Button, Page, Browser]: Button goes on the top map, Page on its
			// Parent, and Browser on the grandparent. The path must have at least as many entries
			// as the chain has maps.
			Collections.reverse(objectPathList);
			int i = 0;
			Map<String, Object> mapPointer = testObjectMap;
			while (mapPointer != null) {
				mapPointer.put("Name", objectPathList.get(i).getName());
				mapPointer = (Map<String, Object>)mapPointer.get("Parent");
				++i;
			}

		}
	}

	/**
	 * Sends the highlight rectangle, plus either a snapshot id or a base64 image; with no snapshot
	 * data the map is empty.
	 */
	private Map<String, Object> snapshotDataToJson(ReportEventInfoWithSnapshot eventInfo) {
		ReportSnapshotData snapshotData = eventInfo.getSnapshotData();
		Map<String, Object> snapshotDataMap = new HashMap<String, Object>();
		if (snapshotData != null) {
			Rectangle highlightRect = snapshotData.getHighlightRect();
			if (highlightRect != null) {
				Map<String, Object> snapshotRect = new HashMap<String, Object>();
				snapshotRect.put("X", snapshotData.getHighlightRect().x);
				snapshotRect.put("Y", snapshotData.getHighlightRect().y);
				snapshotRect.put("Width", snapshotData.getHighlightRect().width);
				snapshotRect.put("Height", snapshotData.getHighlightRect().height);
				snapshotDataMap.put("HighlightRect", snapshotRect);
			}

			Map<String, Object> additionalData = eventInfo.getReportAdditionalData();
			if (additionalData != null) {
				Object snapshotId = additionalData.get("SnapshotFileName");
				// A stored snapshot file name is sent instead of the image data, skipping the
				// encoding.
				if (snapshotId != null) {
					snapshotDataMap.put("SnapshotId", snapshotId);
					return snapshotDataMap;
				}
			}

			try {
				RenderedImage image = snapshotData.getSnapshot();
				if (image != null) {
					snapshotDataMap.put("Image", Base64ImageStringConverter.imageToBase64(image));
					snapshotDataMap.put("ImageType", snapshotData.getType());
				}
			} catch (GeneralLeanFtException e) {
				logger.error("failed to convert image to base64", e);
			}
		}

		return snapshotDataMap;
	}

	/**
	 * Gives the full printed trace, including causes, as one string for the Error entry.
	 */
	private String getStackTraceOfException(Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		return sw.toString();
	}
}
