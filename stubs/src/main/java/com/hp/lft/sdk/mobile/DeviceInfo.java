// Stand-in for the LeanFT SDK (not available here): what a mobile lab tells of one of its devices.
package com.hp.lft.sdk.mobile;

import com.hp.lft.sdk.GeneralLeanFtException;

public interface DeviceInfo {
    String getName() throws GeneralLeanFtException;
}
