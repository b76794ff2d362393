// Stand-in for the LeanFT SDK (not available here): a locked mobile device.
package com.hp.lft.sdk.mobile;

import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.TestObject;

public interface Device extends TestObject {
    String getName() throws GeneralLeanFtException;
}
