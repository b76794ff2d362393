// Stand-in for the LeanFT SDK (not available here): the environment variables the SDK runs with.
package com.hp.lft.sdk.internal;

public class Env {
    public String get(String name) {
        return System.getenv(name);
    }
}
