// Stand-in for the LeanFT SDK (not available here): a description property made of named inner properties.
package com.hp.lft.sdk.internal;

import java.util.Map;

public interface GroupedProperty {
    Map<String, Object> getProperties();
}
