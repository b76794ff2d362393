// Stand-in for the LeanFT SDK (not available here): what an event about a test-object operation carries.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.TestObject;

import java.lang.reflect.Method;

public class TestObjectOperationEventArgs {
    private final TestObject testObject;
    private final Method methodInfo;
    private Object[] arguments;
    private Object result;
    private Object additionalInfo;

    public TestObjectOperationEventArgs(TestObject testObject, Method methodInfo, Object[] arguments) {
        this.testObject = testObject;
        this.methodInfo = methodInfo;
        this.arguments = arguments;
    }

    public TestObject getTestObject() {
        return testObject;
    }

    public Method getMethodInfo() {
        return methodInfo;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Object additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
