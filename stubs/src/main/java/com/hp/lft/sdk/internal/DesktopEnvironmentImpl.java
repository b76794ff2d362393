// Stand-in for the LeanFT SDK (not available here): a desktop environment got from the environment factory.
package com.hp.lft.sdk.internal;

import java.util.Map;

public class DesktopEnvironmentImpl {
    private final Map<String, String> envInfo;

    public DesktopEnvironmentImpl(Map<String, String> envInfo) {
        this.envInfo = envInfo;
    }

    public Map<String, String> getEnvInfo() {
        return envInfo;
    }
}
