// Stand-in for the LeanFT SDK (not available here): the kinds of browser.
package com.hp.lft.sdk.web;

public enum BrowserType {
    CHROME("Chrome"), FIREFOX("Firefox"), EDGE("Edge"), INTERNET_EXPLORER("IE"), SAFARI("Safari");

    private final String browserTypeString;

    BrowserType(String browserTypeString) {
        this.browserTypeString = browserTypeString;
    }

    public String getBrowserTypeString() {
        return browserTypeString;
    }
}
