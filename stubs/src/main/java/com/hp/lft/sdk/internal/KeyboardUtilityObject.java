// Stand-in for the LeanFT SDK (not available here): the keyboard utility, the sender of its operations' events.
package com.hp.lft.sdk.internal;

public class KeyboardUtilityObject {
}
