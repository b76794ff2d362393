// Stand-in for the LeanFT SDK (not available here): test-object helpers.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.TestObject;

public final class TestObjectUtils {
    private TestObjectUtils() {
    }

    public static TestObjectBase toTestObjectBase(TestObject testObject) {
        return (TestObjectBase) testObject;
    }
}
