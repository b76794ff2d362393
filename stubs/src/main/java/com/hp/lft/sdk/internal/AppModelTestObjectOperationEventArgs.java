// Stand-in for the LeanFT SDK (not available here): an operation on an application-model test object, with the
// model's info (a map holding "AppModelName" and "AppModelClassName").
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.TestObject;

import java.lang.reflect.Method;

public class AppModelTestObjectOperationEventArgs extends TestObjectOperationEventArgs {
    private final Object appModelInfo;

    public AppModelTestObjectOperationEventArgs(TestObject testObject, Method methodInfo, Object[] arguments, Object appModelInfo) {
        super(testObject, methodInfo, arguments);
        this.appModelInfo = appModelInfo;
    }

    public Object getAppModelInfo() {
        return appModelInfo;
    }
}
