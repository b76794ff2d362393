// Stand-in for the LeanFT SDK (not available here): describes a web element by its XPath.
package com.hp.lft.sdk.web;

import com.hp.lft.sdk.Description;

public class XPathDescription extends Description {
    private final String xpath;

    public XPathDescription(String xpath) {
        this.xpath = xpath;
    }

    @Override
    public String toString() {
        return xpath;
    }
}
