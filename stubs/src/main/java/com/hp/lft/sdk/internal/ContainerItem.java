// Stand-in for the LeanFT SDK (not available here): an item of a container test object (a list's item, a table's cell).
package com.hp.lft.sdk.internal;

public interface ContainerItem {
    String getTextRepresentation();
}
