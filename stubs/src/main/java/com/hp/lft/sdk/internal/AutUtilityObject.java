// Stand-in for the LeanFT SDK (not available here): the application-under-test utility, the sender of its operations' events.
package com.hp.lft.sdk.internal;

public class AutUtilityObject {
}
