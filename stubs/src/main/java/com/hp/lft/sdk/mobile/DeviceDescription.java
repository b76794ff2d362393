// Stand-in for the LeanFT SDK (not available here): describes the mobile device to lock.
package com.hp.lft.sdk.mobile;

import com.hp.lft.sdk.Description;

public class DeviceDescription extends Description {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
