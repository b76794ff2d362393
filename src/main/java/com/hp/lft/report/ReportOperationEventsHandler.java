/*
 * Turns test-object operation events into report nodes and adds them to the report through an
 * InternalReporter. onBeforeOperation builds a pending node in per-thread State, either a generic
 * SDK operation node or a node from a technology-specific creator.
 * onOperationAdditionalDataRecieved can then add the object path, step name, extra data and
 * snapshot to that node. onAfterOperation or onOperationExecutionError sets the result, status and
 * duration, adds the node and resets the state, so the events for one operation are expected in
 * that order on one thread. When an operation returns a DynamicObjectProxy, a copy of its node is
 * kept by proxy id, so later calls on that proxy are reported as NativeObject steps; verification
 * events become separate verification nodes.
 */
package com.hp.lft.report;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.report.internal.ArgumentTablePresenter;
import com.hp.lft.report.internal.ITechnologyFactoryReportNodeCreator;
import com.hp.lft.report.internal.ImageDetails;
import com.hp.lft.report.internal.ImageType;
import com.hp.lft.report.internal.InternalReporter;
import com.hp.lft.report.internal.ObjectPropertiesReader;
import com.hp.lft.report.internal.ReportImageHandler;
import com.hp.lft.report.internal.ReportModel;
import com.hp.lft.report.internal.ReportSnapshotData;
import com.hp.lft.report.internal.ReportUtils;
import com.hp.lft.report.internal.RunUnitNodeBase;
import com.hp.lft.report.internal.RunUnitNodeRunTimeError;
import com.hp.lft.report.internal.RunUnitOperationNode;
import com.hp.lft.report.internal.RunUnitOperationNodeImpl;
import com.hp.lft.report.internal.RunUnitVerificationNode;
import com.hp.lft.report.internal.RunUnitVerificationNodeImpl;
import com.hp.lft.report.internal.TechnologyReportNodeCreatorFactory;
import com.hp.lft.report.internal.TestObjectData;
import com.hp.lft.report.internal.TestObjectPropertiesReader;
import com.hp.lft.report.internal.VerificationResultTablePresenter;
import com.hp.lft.sdk.Description;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.GeneralReplayException;
import com.hp.lft.sdk.TestObject;
import com.hp.lft.sdk.apitesting.uft.APITestRunner;
import com.hp.lft.sdk.internal.AppModelTestObjectOperationEventArgs;
import com.hp.lft.sdk.internal.ApplicationContextProvider;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;
import com.hp.lft.sdk.internal.ContainerItem;
import com.hp.lft.sdk.internal.DynamicObjectProxy;
import com.hp.lft.sdk.internal.OperationEvents;
import com.hp.lft.sdk.internal.TestObjectOperationErrorEventArgs;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;
import com.hp.lft.sdk.internal.VerificationOperationEventArgs;
import com.hp.lft.sdk.internal.WireInfo;
import com.hp.lft.sdk.mobile.Device;
import com.hp.lft.sdk.web.CSSDescription;
import com.hp.lft.sdk.web.XPathDescription;

import java.awt.image.RenderedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One listener instance may receive events from several threads, so each piece of per-operation
 * data lives in a ThreadLocal instead of a plain field.
 */
class ReportOperationEventsHandler implements OperationEvents.OperationEventsListener {
    private final Logger logger = LogFactory.getLogger(ReportOperationEventsHandler.class.getName());
    
	/**
	 * Every finished node goes here, and the snapshot level and generated report path are read
	 * from its runtime settings.
	 */
	private InternalReporter _reporter;
	
	/**
	 * Holds the operation the current thread has in progress between its before event and its
	 * after or error event: at most one generic SDK node, its event args, and one
	 * technology-creator node.
	 */
	class State {
		private RunUnitOperationNode currentSdkOperation;
        private TestObjectOperationEventArgs currentSDKOperationEventArgs;        
        private RunUnitOperationNode currentTechnologyCreatorOperation;

		/**
		 * Runs at the start of every onBeforeOperation and after a node is added, so a node left
		 * from an earlier operation is never completed or reported a second time.
		 */
		public void reset() {
			setSdkOperation(null);
			setSDKOperationEventArgs(null);
			setTechnologyCreatorOperation(null);
		}
		
		public RunUnitOperationNode getSdkOperation() {
			return this.currentSdkOperation;
		}
		
		public void setSdkOperation(RunUnitOperationNode operation) {
			this.currentSdkOperation = operation;
		}

		public TestObjectOperationEventArgs getSDKOperationEventArgs() {
			return this.currentSDKOperationEventArgs;
		}
		
		public void setSDKOperationEventArgs(TestObjectOperationEventArgs args) {
			this.currentSDKOperationEventArgs = args;
		}

		public RunUnitOperationNode getTechnologyCreatorOperation() {
			return this.currentTechnologyCreatorOperation;
		}

		public void setTechnologyCreatorOperation(RunUnitOperationNode operation) {
			this.currentTechnologyCreatorOperation = operation;
		}
    }	
	
	/**
	 * Each thread gets its own State the first time it calls get(), so parallel tests do not
	 * overwrite each other's pending operation.
	 */
	ThreadLocal<State> state = new ThreadLocal<State>() {
		@Override protected State initialValue() {
				return new State();
		}
	}; 
	
	/**
	 * Returns a non-null creator only for senders whose technology builds its own report nodes;
	 * those senders skip the generic SDK node path in every event handler.
	 */
	private TechnologyReportNodeCreatorFactory technologyReportNodeCreatorFactory = new TechnologyReportNodeCreatorFactory();
	
	/**
	 * Maps a proxy id to a cloned node of the operation that returned that proxy, so later calls
	 * on the proxy can reuse that node's name and object path; kept per thread and emptied by
	 * clear().
	 */
	private ThreadLocal<Map<Object, RunUnitOperationNode>> nativeNodeOperationsDictionary;

	/**
	 * Reused for every operation to render its arguments as an HTML table for the node's
	 * description.
	 */
	private ArgumentTablePresenter argumentTablePresenter;
	
	public ReportOperationEventsHandler(InternalReporter report){
		super();
		argumentTablePresenter = new ArgumentTablePresenter();
		this._reporter = report;
		// Each thread lazily gets its own empty HashMap, so proxy ids recorded on one thread are
		// not visible on another.
		nativeNodeOperationsDictionary =  new ThreadLocal<Map<Object, RunUnitOperationNode>>() {
			@Override protected Map<Object, RunUnitOperationNode> initialValue() {
					return new HashMap<Object, RunUnitOperationNode>();
			}
		};
	}
	
	/**
	 * Builds the pending node for an operation that is about to run and stores it in the thread's
	 * State; the after or error event later completes and reports it. Any exception is logged and
	 * not rethrown, so a reporting failure never stops the test operation itself.
	 */
	@Override
	public void onBeforeOperation(Object sender, TestObjectOperationEventArgs eventArgs) {
		try {
			// Clears whatever an earlier operation left behind, for example when that operation
			// never sent an after or error event.
			state.get().reset();		
			
			// For technology-handled senders, only the creator's node is stored, and the SDK
			// operation slot stays null; the later handlers rely on this to tell the two paths
			// apart.
			ITechnologyFactoryReportNodeCreator technologyNodeCreator = technologyReportNodeCreatorFactory.getTechnologyReportNodeCreator(sender);
			if (technologyNodeCreator != null) {
				state.get().setTechnologyCreatorOperation(technologyNodeCreator.createNodeFromEventArgs(eventArgs));
				return;   
			}
			Method methodInfo = eventArgs.getMethodInfo();
			String operationName = methodInfo.getName();

			TestObject testObject = eventArgs.getTestObject();
			
			// Skip the dynamic object proxy because it is not an operation for us
			// in case of native object we will handle it when the operation is
			// being performed
			if (sender instanceof DynamicObjectProxy) {
				return;
			}

			RunUnitOperationNode sdkOperation = new RunUnitOperationNodeImpl();
			
			// A fresh random id per operation keeps two calls of the same method on the same
			// object as separate nodes.
			sdkOperation.setId(UUID.randomUUID());
			sdkOperation.setOperation(operationName);
			sdkOperation.setName(operationName);
			sdkOperation.setObjectType(ReportUtils.getLeanFtTypeFromTestObject(testObject));
			sdkOperation.setTechnology(ReportUtils.getTechnologyFromTestObject(testObject));
			sdkOperation.setTestObject(testObject);
			sdkOperation.setParameters(ReportUtils.argumentsToReportParameters(eventArgs.getArguments()));
			// The wired name comes from the WireInfo annotation when present, and is the Java
			// method name otherwise.
			sdkOperation.setWiredName(getWiredNameOrDefault(methodInfo));
			
			// Objects that provide application context report their own info map, while all other
			// objects have their description read into a property map; a GeneralLeanFtException
			// here is swallowed, so the node is still reported, only without properties.
			try {
				Map<String, String> propertiesMap;
				if(testObject instanceof ApplicationContextProvider) {
					propertiesMap = ((ApplicationContextProvider)testObject).getInfo();
				} else {
					Description description = testObject.getDescription();
					ObjectPropertiesReader propertiesReader = new TestObjectPropertiesReader();
					propertiesMap = propertiesReader.getPropertiesMap(description);
					// The "VRI" entry is dropped and replaced by a note under an empty key, so the
					// report shows that such definitions exist without listing them.
					if(propertiesMap != null && propertiesMap.containsKey("VRI")) {
						propertiesMap.remove("VRI");
						propertiesMap.put("", "*Test object description contains also VRI definitions");
					}					
					// XPath and CSS descriptions add their full string form, so the selector used
					// appears among the properties.
					if(description instanceof XPathDescription) {
						propertiesMap.put("XPath", description.toString());
					}
					if(description instanceof CSSDescription) {
						propertiesMap.put("CSS", description.toString());
					}			
				}
				sdkOperation.setProperties(propertiesMap);
			}
			catch(GeneralLeanFtException ex) {
				
			}	
			
			// The table is built only when there is at least one argument, and an empty table
			// leaves the HTML description unset.
			Object[] arguments = eventArgs.getArguments();
			if(arguments != null && arguments.length > 0) {
				String htmlDescription = this.argumentTablePresenter.buildArgumentsTable(arguments);
				if(!htmlDescription.isEmpty()) {
					sdkOperation.setHtmlDescription(htmlDescription);
				}
			}
			
			// The node and its args must be stored before handleAppModelEvent runs, because that
			// method writes into the stored node.
			state.get().setSdkOperation(sdkOperation);
			state.get().setSDKOperationEventArgs(eventArgs);
			
			if (eventArgs instanceof AppModelTestObjectOperationEventArgs) {
				handleAppModelEvent(eventArgs);
			}
			
			// Records the item as Item["text"] (for example, text Row 3 gives Item["Row 3"]);
			// onOperationAdditionalDataRecieved later puts it into the step name and the last path
			// entry.
			if(sender instanceof ContainerItem) {
				state.get().currentSdkOperation.getReportAdditionalData().put("ContainerItem", "Item[\"" + ((ContainerItem)sender).getTextRepresentation() +"\"]");	
			}
		}
		catch(Exception ex) {
			logger.error("failure in onBeforeOperation", ex);
		}
	}

	/**
	 * For example, an unannotated method named click gives "click", while an annotated method
	 * gives the annotation's wiredName instead.
	 */
	private String getWiredNameOrDefault(Method methodInfo) 
    {
        if(methodInfo.isAnnotationPresent(WireInfo.class)) 
        {
            WireInfo wireInfo = methodInfo.getAnnotation(WireInfo.class);
            return wireInfo.wiredName();
        }
        
        return methodInfo.getName();
    }
	
	/**
	 * Attaches app model data to the pending SDK node: an ordered map with the object hierarchy
	 * (root first), plus the model name and class name taken from appModelInfo, which is cast to a
	 * String-keyed map. Nothing is attached when appModelInfo is null. The hierarchy stored here
	 * is later replaced by the node's object path list in onAfterOperation or
	 * onOperationExecutionError.
	 */
	private void handleAppModelEvent(TestObjectOperationEventArgs eventArgs) throws ReportException {
		final AppModelTestObjectOperationEventArgs appModelArgs = (AppModelTestObjectOperationEventArgs) eventArgs;
		final Object appModelInfo = appModelArgs.getAppModelInfo();
		if (appModelInfo != null) {
			@SuppressWarnings("unchecked") final Map<String, Object> appModelData = (Map<String, Object>) appModelInfo;
			Map<String, Object> appModelDataMap = new LinkedHashMap<String, Object>();
			// for app model we start from the top
			final List<TestObjectData> objectHierarchy = getTestObjectHierarchy(eventArgs.getTestObject(), new ArrayList<String>());	        
            appModelDataMap.put("AppModelHierarchy", objectHierarchy);	        				
			appModelDataMap.put("AppModelName", appModelData.get("AppModelName"));
			appModelDataMap.put("AppModelClassName", appModelData.get("AppModelClassName"));
			state.get().getSdkOperation().setAppModelData(appModelDataMap);
		}
	}

	/**
	 * Returns null for a null list and otherwise the last element, which in a hierarchy list is
	 * the leaf object.
	 */
	TestObjectData getLastEntry(List<TestObjectData> list) {
		if(list == null) {
			return null;
		}		
		return (list.get(list.size() - 1));
	}
	

	/**
	 * Walks getParent() recursively up to the root and adds each entry after the recursive call
	 * returns, so the result is ordered root first and leaf last. displayNameList is read from the
	 * front and ordered leaf first: the object at the current level takes entry 0 and removes it
	 * only when it is non-empty, so its parent sees the next entry. For example, a button under a
	 * page under a browser with list ["OK"] gives [browser, page, button], where the button is
	 * named OK unless it has its own display name.
	 */
	private List<TestObjectData> getTestObjectHierarchy(TestObject testObject, List<String> displayNameList) throws ReportException {
		if(testObject == null) {
			return new ArrayList<TestObjectData>();
		}
		// The type is the technology and the SDK type joined by a dot.
		String type = String.format("%s.%s", ReportUtils.getTechnologyFromTestObject(testObject), ReportUtils.getLeanFtTypeFromTestObject(testObject));
		// When entry 0 is an empty string, it is not removed, so every ancestor also sees it and
		// falls back to its own name.
		String uftDisplayName = displayNameList != null && !displayNameList.isEmpty() ? displayNameList.get(0) : null;
		if(!ReportUtils.isNullOrEmpty(uftDisplayName)){
			displayNameList.remove(0);
		}
		String displayName = getDisplayName(testObject, uftDisplayName);		
		List<TestObjectData> hierarchy = getTestObjectHierarchy(testObject.getParent(), displayNameList);
		hierarchy.add(new TestObjectData(type, displayName));
		return hierarchy;
	}
		
	/**
	 * Completes the pending operation once it has run. Technology senders update and add their own
	 * node, proxy senders are reported as native-object steps, and all other senders get device
	 * result handling, a duration, and the add-and-reset step. ReportException is logged, while
	 * other exceptions are printed.
	 */
	@Override
	public void onAfterOperation(Object sender, TestObjectOperationEventArgs eventArgs) {
		try {
			RunUnitOperationNode currentSdkOperation = state.get().getSdkOperation();
            CaptureLevel captureLevel = _reporter.getRuntimeSettings().getSnapshotsLevel();
			// Under the OnError and Off snapshot levels, a successful step keeps no image.
			if (currentSdkOperation != null && ((captureLevel == CaptureLevel.OnError || captureLevel == CaptureLevel.Off))) {
				currentSdkOperation.setImageDetails(null);
			}
	
			// Replaces the root-first hierarchy written in onBeforeOperation with the path list
			// built when additional data arrived, which may carry display names from that data.
			if (eventArgs instanceof AppModelTestObjectOperationEventArgs) {
				final AppModelTestObjectOperationEventArgs appModelArgs = (AppModelTestObjectOperationEventArgs) eventArgs;
				final Object appModelInfo = appModelArgs.getAppModelInfo();
				if (appModelInfo != null && currentSdkOperation != null) {
					@SuppressWarnings("unchecked") final Map<String, Object> appModelDataMap = (Map<String, Object>) currentSdkOperation.getAppModelData();
					appModelDataMap.put("AppModelHierarchy", currentSdkOperation.getObjectPathList());
				}
			}
			
			// Both branches set the result, let the creator update the node, add it and reset
			// State. The technology node is used only when no SDK node is pending.
			ITechnologyFactoryReportNodeCreator technologyNodeCreator = technologyReportNodeCreatorFactory.getTechnologyReportNodeCreator(sender);
			if (technologyNodeCreator != null) {
				if(currentSdkOperation != null) {
					currentSdkOperation.setResult(eventArgs.getResult());
					technologyNodeCreator.updateNodeFromEventArgs(currentSdkOperation, eventArgs);	
					addCurrentSdkOperationToReportModelAndRest();     
				} else {
					RunUnitOperationNode currentTechnologyCreatorOperation = state.get().getTechnologyCreatorOperation();
					currentTechnologyCreatorOperation.setResult(eventArgs.getResult());
					technologyNodeCreator.updateNodeFromEventArgs(currentTechnologyCreatorOperation, eventArgs);
					_reporter.addNodeToReportModel(currentTechnologyCreatorOperation);
					state.get().reset();
				}
				return;
			}

			// A proxy call is reported on its own, and the pending SDK node is not touched.
			if (sender instanceof DynamicObjectProxy) {
				handleNativeObject(eventArgs, (DynamicObjectProxy) sender, null);
				return;
			}

			handleResult(sender, eventArgs, currentSdkOperation);
	
			// Duration is the current time minus the node's start time, in milliseconds; for
			// example, a start 1250 ms before now gives 1250. The duration is left unset when the
			// node has no start time.
			Date startTime = currentSdkOperation.getTime();
			if (startTime != null) {
				long timeDiffMillis = ReportUtils.getCurrentDateTime().getTime() - startTime.getTime();
				currentSdkOperation.setDuration(timeDiffMillis);
			}
			
			addCurrentSdkOperationToReportModelAndRest();
		} catch (ReportException rex) {
			logger.error("failed to add the operation to the report", rex);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds the pending SDK node to the report. If the extra data holds a base64 image under
	 * "SnapshotBitmapRef", it is decoded into the node's snapshot data first; a decode failure is
	 * logged and the node is still added.
	 */
	private void addCurrentSdkOperationToReportModelAndRest() throws ReportException {
		RunUnitOperationNode currentSdkOperation = state.get().getSdkOperation();
		Map<String, Object> reportAdditionalData = currentSdkOperation.getReportAdditionalData();
		try{
			if (reportAdditionalData != null && reportAdditionalData.containsKey("SnapshotBitmapRef")) {
				String base64ImageContent = (String)reportAdditionalData.get("SnapshotBitmapRef");
				try {
					RenderedImage image = Base64ImageStringConverter.base64ToImage(base64ImageContent);
					currentSdkOperation.setSnapshotData(ReportImageHandler.createSnapshotDataFromSdkOperationImage(reportAdditionalData, image));
				} catch (GeneralLeanFtException e) {
					logger.error("failed to create image", e);
				}					    	
			}
			_reporter.addNodeToReportModel(currentSdkOperation);  
		} finally {
			ReportSnapshotData sd = currentSdkOperation.getSnapshotData();
			if (sd!=null) {
				sd.setSnapshot(null);
			}
			if (reportAdditionalData!=null) {
				reportAdditionalData.put("SnapshotBitmapRef", null);
			}
			state.get().reset();
		}
	}
	
	/**
	 * Only Device senders are handled here, and only for getLogs and getVitals; every other sender
	 * or method leaves the node unchanged.
	 */
	private void handleResult(Object sender, TestObjectOperationEventArgs eventArgs,
			RunUnitOperationNode currentSdkOperation) {
		if (!(sender instanceof Device)) {
			return;
		}
		Device device = (Device)sender;
		if(eventArgs.getMethodInfo().getName().equals("getLogs")) {
			handleResultOfMobileOperation(eventArgs, currentSdkOperation, device, "Device Logs", "Logs", "logs", "Logs");
			return;
		}
		if(eventArgs.getMethodInfo().getName().equals("getVitals")) {
			handleResultOfMobileOperation(eventArgs, currentSdkOperation, device, "Device Vitals", "Vitals", "vitals", "Vitals");
			return;
		}
	}
	
	/**
	 * Sets the data title first, even when the result is null. A non-null string result is written
	 * to a file under Resources/folderName in the generated report directory, named from the
	 * device name, fileNamePart and a dd_MM_yyyy_HH_mm_ss timestamp. The node's HTML description
	 * is then replaced by a link to that file.
	 */
	private void handleResultOfMobileOperation(TestObjectOperationEventArgs eventArgs,
			RunUnitOperationNode currentSdkOperation,Device device, String reportTitle, String folderName, String fileNamePart, String linkText) {
		String deviceName=null;
		String result = (String)eventArgs.getResult();
		currentSdkOperation.getReportAdditionalData().put("OperationDataTitle", reportTitle);
		if(result==null){
			return;
		}
		// If the device name can't be read, the error is logged and the file is still written.
		try {
			deviceName = device.getName();
		} catch (GeneralLeanFtException e) {
			logger.error("failed to get device name", e);
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
		String relativePath = Paths.get("Resources", folderName,
				String.format("%s_%s_%s", deviceName, fileNamePart, simpleDateFormat.format(new Date()))).toString();
		String filePath = ReportUtils.Io.pathCombine(_reporter.getRuntimeSettings().getGeneratedReportPath(), relativePath);
		String dirName = ReportUtils.Io.getParentDirectoryPath(filePath);
		// The parent folder is created only when it is missing, so the FileWriter does not fail on
		// a first run.
		if (!ReportUtils.isNullOrEmpty(dirName) && !ReportUtils.Io.directoryExists(dirName)) {
			ReportUtils.Io.createDirectory(dirName);
		}

		// Both writers are closed by try-with-resources; an IOException is logged, and the link is
		// still set.
		try (FileWriter writer = new FileWriter(filePath);
				BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
			bufferedWriter.write(result);
		} catch (IOException e) {
			logger.error(String.format("failed to write %s to file", reportTitle), e);
		}
		// The link uses the relative path, so it resolves from the generated report's own folder.
		currentSdkOperation.setHtmlDescription("<a href=\"" + relativePath + String.format("\" target=\"_blank\">%s</a>", linkText));	
	}

	/**
	 * Reports a failed operation. Any exception other than a GeneralReplayException, and any
	 * failure on a native proxy, takes an early branch unless the sender is an API test runner.
	 * Non-proxy senders get a standalone runtime-error node, and proxies get a failed
	 * native-object step. All remaining cases, replay errors and API runners, mark the pending
	 * technology or SDK node as Failed and add it.
	 */
	@Override
	public void onOperationExecutionError(Object sender, TestObjectOperationErrorEventArgs eventArgs) {
		try {			
			Exception exception = eventArgs.getException();
			boolean isNativeObject = sender instanceof DynamicObjectProxy;
			boolean isAPIRunner = sender instanceof APITestRunner.IAPITestRunner;
			if ((!(exception instanceof GeneralReplayException) || isNativeObject) && !isAPIRunner) {
				// In this branch the pending SDK node is neither added nor reset; the next
				// onBeforeOperation clears it.
				if (!isNativeObject) {
					RunUnitNodeBase runTimeErrorNode = new RunUnitNodeRunTimeError(eventArgs.getException());
					_reporter.addNodeToReportModel(runTimeErrorNode);
					return;
				}
				handleNativeObject(eventArgs, (DynamicObjectProxy) sender, eventArgs.getException());
				return;
			}
			
			// The technology node is marked Failed and added, and only the technology slot of
			// State is cleared.
			ITechnologyFactoryReportNodeCreator technologyNodeCreator = technologyReportNodeCreatorFactory.getTechnologyReportNodeCreator(sender);
			RunUnitOperationNode currentTechnologyCreatorOperation = state.get().getTechnologyCreatorOperation();
			if (technologyNodeCreator != null) {
				currentTechnologyCreatorOperation.setException(eventArgs.getException());
				currentTechnologyCreatorOperation.setStatus(Status.Failed);
				_reporter.addNodeToReportModel(currentTechnologyCreatorOperation);
				state.get().setTechnologyCreatorOperation(null);
				return;
			}
			
			RunUnitOperationNode currentSdkOperation = state.get().getSdkOperation();	

			// Only Off drops the image here, unlike onAfterOperation, which also drops it under
			// OnError; a failed step therefore keeps its snapshot under OnError.
			CaptureLevel captureLevel = _reporter.getRuntimeSettings().getSnapshotsLevel();
			if (currentSdkOperation!=null && captureLevel == CaptureLevel.Off) {
				currentSdkOperation.setImageDetails(null);
			}

			// Expects the SDK node stored by onBeforeOperation for this operation.
			currentSdkOperation.setStatus(Status.Failed);
			currentSdkOperation.setException(exception);			
						
			Date startTime = currentSdkOperation.getTime();
			if (startTime != null) {
				long timeDiffMillis = ReportUtils.getCurrentDateTime().getTime() - startTime.getTime();
				currentSdkOperation.setDuration(timeDiffMillis);
			}

			// A leaf named exactly as the native type has no better name, so it is renamed to the
			// bracketed SDK type and the step name is rebuilt. For example, with SDK type Button
			// and operation click, the leaf becomes [Button] and the step becomes [Button].click.
			List<TestObjectData> testObjectPath = currentSdkOperation.getObjectPathList();
			if (!testObjectPath.isEmpty() && !ReportUtils.isNullOrEmpty(currentSdkOperation.getNativeType())) {
				TestObjectData lastTestObjectInPath = getLastEntry(testObjectPath);  
				String objectName = lastTestObjectInPath.getName();
				if (currentSdkOperation.getNativeType().equals(objectName)) {
					lastTestObjectInPath.setName("[" + ReportUtils.getLeanFtTypeFromTestObject(eventArgs.getTestObject()) + "]");
					currentSdkOperation.setName(String.format("%s.%s", lastTestObjectInPath.getName(), currentSdkOperation.getOperation()));
                }
            }
            // As in onAfterOperation, the app model hierarchy is replaced with the node's final
            // object path list.
            Map<String, Object> appModelDataMap = currentSdkOperation.getAppModelData();
            if (appModelDataMap!=null) {
            	appModelDataMap.put("AppModelHierarchy", currentSdkOperation.getObjectPathList());
            }			
			addCurrentSdkOperationToReportModelAndRest();
		} catch(Exception ex) {
			logger.error("failure in onOperationExecutionError", ex);
		}	
	}

	/**
	 * Enriches the pending node with data sent while the operation runs. It sets the external
	 * report link, builds the object path from the event's display names or from the objects
	 * themselves, sets the step name, merges extra data with any snapshot, and records result
	 * proxies so later native calls can be reported.
	 */
	@Override
	public void onOperationAdditionalDataRecieved(Object sender, TestObjectOperationEventArgs eventArgs) {	
		try {			
			RunUnitOperationNode currentTechnologyCreatorOperation = state.get().getTechnologyCreatorOperation();
			RunUnitOperationNode currentSdkOperation = state.get().getSdkOperation();
			Map<String,Object> reportOperationData = (Map<String,Object>)eventArgs.getAdditionalInfo();
			// The link goes only to the technology node, and it is set even when the event has no
			// test object.
			if (currentTechnologyCreatorOperation != null && reportOperationData != null && reportOperationData.containsKey("externalReportLink")) {
				currentTechnologyCreatorOperation.setExternalReportLink(reportOperationData.get("externalReportLink").toString());
			}
			TestObject testObject = eventArgs.getTestObject();
			if(testObject == null) {
				return;
			}
			
			// The container item text is read from the SDK node before that variable may be
			// switched to the technology node below.
			Object containerItemText = null;
			if(currentSdkOperation != null && currentSdkOperation.getReportAdditionalData().containsKey("ContainerItem")) {	
				containerItemText = currentSdkOperation.getReportAdditionalData().get("ContainerItem");
			}
			
			// A technology node that already has properties becomes the target of all further
			// updates instead of the SDK node.
			if (currentTechnologyCreatorOperation!=null && currentTechnologyCreatorOperation.getProperties()!=null) {
				currentSdkOperation = currentTechnologyCreatorOperation;
			}
			
			if(currentSdkOperation == null) {
				return;
			}
			Object reportEventData = null;
			Map<String,Object> reportEventDataMap = null;			
			boolean hasEventData = false;
			List<TestObjectData> objectHierarchy = null;
			
			// Data nested under "AdditionalInfo" is unwrapped one level before looking for
			// "ReportEventData".
			if(reportOperationData != null && reportOperationData.containsKey("AdditionalInfo")) {
				reportOperationData = (Map<String,Object>) reportOperationData.get("AdditionalInfo");
			}
			
			if (reportOperationData != null && reportOperationData.containsKey("ReportEventData")) {
				reportEventData = reportOperationData.get("ReportEventData");
				if(reportEventData != null) {
					reportEventDataMap = (Map<String,Object>) reportEventData;
					hasEventData = reportEventDataMap != null;
				}				
			}
			
			if(hasEventData) {
				Map<String,Object> additionalInfo = (Map<String,Object>)reportEventData;
				// DispTestObjectPath is either a single string or a list of names. A string gives
				// a one-entry list for the leaf, with "NodeName" used when the string is empty. A
				// list has its brackets trimmed and is passed leaf first, and "Type" is recorded
				// as the native type. When the value is neither, the path is not rebuilt here.
				Object displayNameHierarchy = additionalInfo.get("DispTestObjectPath");
				String displayName = ReportUtils.as(String.class, displayNameHierarchy);
				if(displayName != null) {			
					List<String> list = new ArrayList<String>();					
					if(ReportUtils.isNullOrEmpty(displayName)) {
						displayName = (String) additionalInfo.get("NodeName");
					}
					list.add(displayName);
					objectHierarchy = getTestObjectHierarchy(testObject, list);
					currentSdkOperation.setObjectPathList(objectHierarchy);
				} else {
					if(displayNameHierarchy != null) {
						@SuppressWarnings("unchecked")
						List<String> uftDisplayNames = (List)displayNameHierarchy;
						List<String> uftObjectNames = new ArrayList<String>();
						for(String uftDisplayName : uftDisplayNames) {
							uftObjectNames.add(ReportUtils.trimBrackets(uftDisplayName));
						}
						if(additionalInfo.containsKey("Type")) {
							String nativeType = (String)additionalInfo.get("Type");
							currentSdkOperation.setNativeType(nativeType);
						}
						objectHierarchy = getTestObjectHierarchy(testObject, uftObjectNames);
						currentSdkOperation.setObjectPathList(objectHierarchy);
					}
				}
			} else {
				// Without event data, the path uses only each object's own display name, or its
				// bracketed SDK type.
				objectHierarchy = getTestObjectHierarchy(testObject, new ArrayList<String>());
				currentSdkOperation.setObjectPathList(objectHierarchy);
			}
			
			// Naming rules: with container item text, the step becomes leaf.item.operation and the
			// leaf is renamed leaf.item; otherwise leaf.operation, or just the operation when the
			// leaf name is empty. For example, leaf Grid, item Item["Row 3"] and operation click
			// give Grid.Item["Row 3"].click.
			String lastPathPart = getLastEntry(currentSdkOperation.getObjectPathList()).getName();
			if(containerItemText != null && !((String)containerItemText).isEmpty()) {
				currentSdkOperation.setName(String.format("%s.%s.%s", lastPathPart, containerItemText, currentSdkOperation.getOperation()));
				TestObjectData testObjectData = getLastEntry(currentSdkOperation.getObjectPathList());
				testObjectData.setName(String.format("%s.%s", testObjectData.getName(), containerItemText));
			} else if(!ReportUtils.isNullOrEmpty(lastPathPart)) {
				currentSdkOperation.setName(String.format("%s.%s", lastPathPart, currentSdkOperation.getOperation()));
			} else {
				currentSdkOperation.setName(currentSdkOperation.getOperation());
			}		
			
			if (hasEventData) {
				Map<String, Object> additionalData = currentSdkOperation.getReportAdditionalData();
				// Existing data is copied first and event data second, so on a duplicate key the
				// event's value wins. When nothing was there yet, the event's map is used as is.
				if (additionalData.size() > 0) {
					Map<String, Object> mergedData = new HashMap<String, Object>();
					mergedData.putAll(additionalData);
					mergedData.putAll(reportEventDataMap);
					currentSdkOperation.setReportAdditionalData(mergedData);
				} else {
					currentSdkOperation.setReportAdditionalData(reportEventDataMap);
				}
				
				// The snapshot is saved into the report folder now, and image details point at it;
				// the base64 string stays in the extra data until the node is added.
				if (reportEventDataMap.containsKey("SnapshotBitmapRef")) {
					handleSnapshot(currentSdkOperation);
				}
			}
								
			// Only proxy results are remembered. A clone is stored so that later changes to this
			// node do not alter the copy kept for native calls.
			Object result = eventArgs.getResult();
			if(!(result instanceof DynamicObjectProxy)) {
				return;
			} 
			
			DynamicObjectProxy dynamicObjectProxy = (DynamicObjectProxy)result;			
			nativeNodeOperationsDictionary.get().put(dynamicObjectProxy.getProxyId(), (RunUnitOperationNode) currentSdkOperation.cloneNode());
		}
		catch(Exception ex) {			
			logger.error("failure in onOperationAdditionalDataRecieved", ex);
		}
	}	
	
	/**
	 * A null event is ignored, and every field of a non-null one is passed on to reportValidation.
	 */
	@Override
	public void onVerificationOperation(Object sender, VerificationOperationEventArgs eventArgs)
	{
		if (eventArgs == null)
		{
			return;
        }
		
		reportValidation(eventArgs.getMethodInfo(), eventArgs.getVerificationData(), eventArgs.getName(), 
				eventArgs.getDescription(), eventArgs.getImage());				
	}
	
	/**
	 * Empties only the calling thread's proxy map; maps held by other threads are kept.
	 */
	public void clear(){			
		nativeNodeOperationsDictionary.get().clear();
	}
	
	/**
	 * Adds a verification step. Nothing is reported when there is no report model or the
	 * verification table renders empty. Arg1 and Arg2, when present, become parameters, and a
	 * false "Result" marks the step Failed. Image and add failures are printed, not rethrown.
	 */
	private void reportValidation(Method method, HashMap<String, Object> verificationData, String name, String description, RenderedImage image){
		ReportModel reportModel = _reporter.getReportModel();
		if(reportModel == null){
			return;
		}
			
		VerificationResultTablePresenter argumentTablePresenter = new VerificationResultTablePresenter();
		String argTable = argumentTablePresenter.buildValueVerificationTable(verificationData);
		if (argTable == null || argTable.isEmpty()) 
		{
			return;
		}
		
		RunUnitVerificationNode newStep = new RunUnitVerificationNodeImpl();
		newStep.setOperation(method.getName());
		newStep.setData(argTable);
		newStep.setName(name);
		newStep.setDescription(description);
		newStep.setHtmlDescription(description);
		
		if(verificationData.containsKey("Arg1")){
			// Arg2 is added only together with Arg1; an Arg2 without Arg1 is not listed as a
			// parameter.
			List<VerificationParameter> params = new ArrayList<>();
			params.add(new VerificationParameter("Arg1", verificationData.get("Arg1")));
			if(verificationData.containsKey("Arg2")){
				params.add(new VerificationParameter("Arg2", verificationData.get("Arg2")));
			}
			newStep.setParameters(params);
		}
		
		if (!(boolean)verificationData.get("Result")){
			newStep.setStatus(Status.Failed);
		}
		
		try {
			if(image != null){
				// The user image is saved under the generated report path, and its relative path
				// is stored as snapshot image details; the image itself is also kept as User-type
				// snapshot data.
				newStep.setImageDetails(new ImageDetails(ReportImageHandler.handleUserImage(image,_reporter.getRuntimeSettings().getGeneratedReportPath()), ImageType.Snapshots));

				ReportSnapshotData snapshotData = new ReportSnapshotData();
				snapshotData.setSnapshot(image);
				snapshotData.setType(ImageType.User);
				newStep.setSnapshotData(snapshotData);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			_reporter.addNodeToReportModel(newStep);
		}
		catch (ReportException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ReportImageHandler writes the node's snapshot and returns its relative path, which then
	 * becomes the node's image details.
	 */
	private void handleSnapshot(RunUnitNodeBase node) throws GeneralLeanFtException, IOException {
		String imageRelativePath = ReportImageHandler.handleSnapshot(node, _reporter.getRuntimeSettings().getGeneratedReportPath());
		if (node != null) {
			ImageDetails imageDetails = new ImageDetails(imageRelativePath, ImageType.Snapshots);
			node.setImageDetails(imageDetails);
		}
	}
	
	/**
	 * Copies the entries into a LinkedHashMap, so the copy keeps the source's iteration order;
	 * keys and values themselves are shared.
	 */
	private Map<String, String> cloneMap(Map<String, String> map) {
		Map<String, String> clonedMap = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			clonedMap.put(entry.getKey(), entry.getValue());
		}
		
		return clonedMap;
	}
	
    /**
     * <tt>String getDisplayName(TestObject testObject, String uftDisplayName)</tt> <br><br>
     * returns a valid name for TestObject display name
     * @param testObject the test object
     * @param uftDisplayName the uft diaply Name if exists
     * @return  a valid name for TestObject display name
     */
    private String getDisplayName(TestObject testObject, String uftDisplayName) {
        // Order of precedence: the object's own display name, then uftDisplayName, then the SDK
        // type in brackets. For example, with neither name set and type Button, the result is
        // [Button].
        String testObjectDisplayName = testObject.getDisplayName();
        if(!ReportUtils.isNullOrEmpty(testObjectDisplayName))
            return testObjectDisplayName;
        else
        {	
			return !ReportUtils.isNullOrEmpty(uftDisplayName) ? uftDisplayName : '[' + ReportUtils.getLeanFtTypeFromTestObject(testObject)
					+ ']';
        }
    }

	
	/**
	 * Reports a call made on a native proxy. If the proxy was returned by an earlier reported
	 * operation, the stored node is cloned on each call, so the stored copy stays unchanged for
	 * later calls. Its operation becomes NativeObject.method, and its name keeps the part before
	 * the first dot, so a stored Grid.getRows with method getText gives Grid.NativeObject.getText.
	 * Unknown proxies get a fresh node instead.
	 */
	private void handleNativeObject(TestObjectOperationEventArgs args, 
			DynamicObjectProxy dynamicProxy,
			Exception exception) {
		String methodName = args.getMethodInfo().getName();
		Object dynamicProxyId = dynamicProxy.getProxyId();		
		
		if (this.nativeNodeOperationsDictionary.get().containsKey(dynamicProxyId)) {
			RunUnitOperationNode runOperationNode = null;
			try {
				runOperationNode = (RunUnitOperationNode)nativeNodeOperationsDictionary.get().get(dynamicProxyId).cloneNode();
				runOperationNode.setOperation("NativeObject." + methodName);
                String operationName = runOperationNode.getName();
                runOperationNode.setName(operationName.substring(0, operationName.indexOf('.')) + "." + runOperationNode.getOperation());
				runOperationNode.setHtmlDescription("");
				addNativeObjectExceptionData(runOperationNode, exception);
				_reporter.addNodeToReportModel(runOperationNode);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			} catch (ReportException e) {
				e.printStackTrace();
			}
		} 
		else {			
			RunUnitOperationNode operation = new RunUnitOperationNodeImpl();			
			operation.setId(UUID.randomUUID());
			operation.setOperation(methodName);
			operation.setName("NativeObject." + methodName);
			operation.setObjectType("NativeObject");
			// The title always contains a dot after NativeObject, so the split finds it and only
			// the method part gets the emphasis span, as in NativeObject.<span
			// class='emphasis'>getText</span>.
			String title = "NativeObject." + methodName;
			operation.getReportAdditionalData().put("TitleToolTip", title);
			
			int firstIndexOfChar = title.indexOf('.');
			String prefix = title.substring(0, firstIndexOfChar + 1);
			String suffix = title.substring(firstIndexOfChar + 1, title.length());
			title = prefix + "<span class='emphasis'>" + suffix + "</span>";
			operation.getReportAdditionalData().put("Title", title);
			addNativeObjectExceptionData(operation, exception);
			try {
				_reporter.addNodeToReportModel(operation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when there is no exception. Otherwise it clears the description, marks the node
	 * Failed, attaches the exception, and sets a duration only when the node has a start time.
	 */
	private void addNativeObjectExceptionData(RunUnitOperationNode runOperationNode, Exception exception) {
		if(exception == null) {
			return;
		}
		runOperationNode.setHtmlDescription("");
		runOperationNode.setStatus(Status.Failed);
		runOperationNode.setException(exception);
		Date startTime = runOperationNode.getTime();
		if(startTime != null) {
			long timeDiffMillis = ReportUtils.getCurrentDateTime().getTime() - startTime.getTime();
			runOperationNode.setDuration(timeDiffMillis);
		}
	}
}
