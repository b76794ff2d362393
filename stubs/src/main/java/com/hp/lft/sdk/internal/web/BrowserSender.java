// Stand-in for the LeanFT SDK (not available here): the browser factory, the sender of its operations' events.
package com.hp.lft.sdk.internal.web;

public class BrowserSender {
    private final String lab;

    public BrowserSender(String lab) {
        this.lab = lab;
    }

    /** The name of the lab the browsers are launched on; null or empty when local. */
    public String getLab() {
        return lab;
    }
}
