// Stand-in for the LeanFT SDK (not available here): a description property given as something other than a plain string.
package com.hp.lft.sdk;

public interface StringProperty {
}
