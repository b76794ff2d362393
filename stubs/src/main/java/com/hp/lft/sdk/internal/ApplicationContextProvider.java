// Stand-in for the LeanFT SDK (not available here): a test object (a browser, a device) that tells about its context.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.GeneralLeanFtException;

import java.util.Map;

public interface ApplicationContextProvider {
    Map<String, String> getInfo() throws GeneralLeanFtException;
}
