/*
 * Holds what a report records about one operation step on a test object: the object and technology
 * it targeted, its arguments, its result and related display data. It only stores values. Node
 * creators in this package fill it through setters, and reporting code reads it back through the
 * RunUnitOperationNode interface, so no call order is enforced.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportParameter;
import com.hp.lft.sdk.TestObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RunUnitOperationNodeImpl extends RunUnitNodeBaseImpl implements
		RunUnitOperationNode {
	
	protected String objectType;
	protected String operation;
	protected String technology;
	protected String nativeType;
	/**
	 * Starts as an empty LinkedHashMap so properties keep insertion order. getProperties hands out
	 * this same map, so callers can add entries in place, while setProperties replaces the
	 * reference outright.
	 */
	protected Map<String, String> properties =  new LinkedHashMap<String, String>();
	/**
	 * Starts empty rather than null, so getObjectPathList can be appended to before any setter
	 * call; setObjectPathList swaps in the caller's list itself.
	 */
	protected List<TestObjectData> objectPath = new ArrayList<TestObjectData>();
	/**
	 * Unlike properties and objectPath, this stays null until setAppModelData is called.
	 */
	protected Map<String, Object> appModelData;

	public RunUnitOperationNodeImpl() {
		// Every instance is a Step event; description and htmlDescription start empty so readers
		// get empty text rather than null when no creator sets them.
		super(ReportEventType.Step);
		this.description = "";
		this.htmlDescription = "";
	}
	
	@Override
	public String getObjectType() {
		return this.objectType;
	}

	@Override
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	@Override
	public String getOperation() {
		return this.operation;
	}

	@Override
	public void setOperation(String operation) {
		this.operation = operation;

	}

	@Override
	public String getTechnology() {
		return this.technology;
	}

	@Override
	public void setTechnology(String technology) {
		this.technology = technology;

	}

	@Override
	public String getNativeType() {		
		return this.nativeType;
	}

	@Override
	public void setNativeType(String nativeType) {
		this.nativeType = nativeType;
	}

	@Override
	public Map<String, String> getProperties() {
		return this.properties;
	}

	@Override
	public List<TestObjectData> getObjectPathList() {
		return this.objectPath;
	}
	
	@Override
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	@Override
	public void setObjectPathList(List<TestObjectData> objectPath) {
		this.objectPath = objectPath;
	}
	
	@Override
	public Map<String, Object> getAppModelData()
	{
		return this.appModelData;
	}
	
	@Override
	public void setAppModelData(Map<String, Object> appModelData)
	{
		this.appModelData = appModelData;
	}

	private TestObject testObject;
	private ReportParameter[] parameters;
	private Object result;
	
	@Override
	public String getWiredName() {
		return wiredName;
	}

	@Override
	public void setWiredName(String wiredName) {
		this.wiredName = wiredName;
	}

	private String wiredName;

	@Override
	public TestObject getTestObject() {
		return testObject;
	}

	@Override
	public ReportParameter[] getParameters() {
		return parameters;
	}

	@Override
	public Object getResult() {
		return this.result;
	}

	@Override
	public void setTestObject(TestObject testObject) {
		this.testObject = testObject;
		
	}

	@Override
	public void setParameters(ReportParameter[] parameters) {
		this.parameters = parameters;
	}

	@Override
	public void setResult(Object result) {
		this.result = result;	
	}
	
	@Override
	public String getExternalReportLink() {
		return externalReportLink;
	}

	@Override
	public void setExternalReportLink(String externalReportLink) {
		this.externalReportLink = externalReportLink;
	}
	
	private String externalReportLink;
}
