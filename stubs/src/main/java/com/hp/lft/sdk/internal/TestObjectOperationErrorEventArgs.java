// Stand-in for the LeanFT SDK (not available here): a test-object operation that failed, with its exception.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.TestObject;

import java.lang.reflect.Method;

public class TestObjectOperationErrorEventArgs extends TestObjectOperationEventArgs {
    private final Exception exception;

    public TestObjectOperationErrorEventArgs(TestObject testObject, Method methodInfo, Object[] arguments, Exception exception) {
        super(testObject, methodInfo, arguments);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
