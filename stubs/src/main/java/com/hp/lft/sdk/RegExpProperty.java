// Stand-in for the LeanFT SDK (not available here): a description property matched by a regular expression.
package com.hp.lft.sdk;

public class RegExpProperty implements StringProperty {
    private final String pattern;

    public RegExpProperty(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
