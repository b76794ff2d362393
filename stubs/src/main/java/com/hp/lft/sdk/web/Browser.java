// Stand-in for the LeanFT SDK (not available here): a launched or attached web browser.
package com.hp.lft.sdk.web;

import com.hp.lft.sdk.TestObject;

public interface Browser extends TestObject {
}
