// Stand-in for the LeanFT SDK (not available here): the mobile lab, the sender of its device operations' events.
package com.hp.lft.sdk.internal.mobile;

public class MobileCenterLab {
    private final String lab;

    public MobileCenterLab(String lab) {
        this.lab = lab;
    }

    /** The lab's name. */
    public String getLab() {
        return lab;
    }
}
