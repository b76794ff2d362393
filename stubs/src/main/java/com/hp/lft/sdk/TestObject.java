// Stand-in for the LeanFT SDK (not available here): an object of the application under test.
package com.hp.lft.sdk;

public interface TestObject {
    Description getDescription() throws GeneralLeanFtException;

    TestObject getParent();

    String getDisplayName();
}
