// Stand-in for the LeanFT SDK (not available here): a proxy to a native object of the application.
package com.hp.lft.sdk.internal;

public interface DynamicObjectProxy {
    Object getProxyId();
}
