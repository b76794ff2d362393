// Stand-in for the LeanFT SDK (not available here): describes the browser to launch or attach to.
package com.hp.lft.sdk.web;

import com.hp.lft.sdk.Description;

public class BrowserDescription extends Description {
    private BrowserType type;

    public BrowserType getType() {
        return type;
    }

    public void setType(BrowserType type) {
        this.type = type;
    }
}
