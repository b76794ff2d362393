package com.hp.lft.report.internal;

import com.hp.lft.report.ReportParameter;
import com.hp.lft.sdk.TestObject;

import java.util.List;
import java.util.Map;

/**
 * Report node for one test-object operation: object type, technology, native type, identifying
 * properties, object path, parameters and result, plus app-model data and an external report link.
 */
public interface RunUnitOperationNode extends RunUnitNodeBase, ReportSdkOperationEventInfo, ReportWiredEventInfo {
    String getObjectType();
    void setObjectType(String objectType);

    void setOperation(String operation);

    /**
     * @return name of technology
     */
    String getTechnology();

    /**
     * Sets name of Technology for TestObject
     * @param technology - name of Technology for TestObject
     */
    void setTechnology(String technology);

    String getNativeType();
    void setNativeType(String nativeType);

    Map<String, String> getProperties();
    void setProperties(Map<String, String> properties);

    /**
     * Sets object path list
     * @param objectPathList list of TestObjectData
     */
    public void setObjectPathList(List<TestObjectData> objectPathList);

	/**
	 * @return additional information about the target TestObject
	 */
	Map<String, Object> getAppModelData();

	/**
	 * Sets additional information about the target TestObject
	 * @param appModelData Additional information for the TestObject
	 */
	void setAppModelData(Map<String, Object> appModelData);

	/**
	 * Internal method, not to be used in external implementers.
	 * @param testObject the object to be set.
	 */
	void setTestObject(TestObject testObject);

	/**
	 * Sets additional parameters for TestObject operation    
	 * @param parameters the parameters to be set.
	 */
	void setParameters(ReportParameter[] parameters);

	/**
	 * Sets additional results for TestObject operation 
	 * @param result the results to be set.
	 */
	void setResult(Object result);

	/**
	 * @return object path list
	 */
	public List<TestObjectData> getObjectPathList();

	/**
	 * @return the external report link.
	 */
	public String getExternalReportLink();

	/**
	 * Sets external report link
	 * @param externalReportLink  the external report link.
	 */
	public void setExternalReportLink(String externalReportLink);
}
