// Stand-in for the LeanFT SDK (not available here): the environment factory, the sender of its operations' events.
package com.hp.lft.sdk.internal;

public class EnvironmentFactorySender {
}
