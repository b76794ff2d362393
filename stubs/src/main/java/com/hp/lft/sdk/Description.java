// Stand-in for the LeanFT SDK (not available here): a test object's description; subclasses carry its
// properties as bean getters.
package com.hp.lft.sdk;

public abstract class Description {
}
