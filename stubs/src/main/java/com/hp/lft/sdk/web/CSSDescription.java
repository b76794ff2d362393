// Stand-in for the LeanFT SDK (not available here): describes a web element by its CSS selector.
package com.hp.lft.sdk.web;

import com.hp.lft.sdk.Description;

public class CSSDescription extends Description {
    private final String selector;

    public CSSDescription(String selector) {
        this.selector = selector;
    }

    @Override
    public String toString() {
        return selector;
    }
}
