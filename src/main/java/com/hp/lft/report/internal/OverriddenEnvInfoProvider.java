/*
 * Reads LFTSDK_REPORT_OVERRIDE_ENVINFO once at construction, parsing it with Gson as a map whose
 * "type" and "data" entries are kept; getOverriddenEnvInfo returns the data only for a matching
 * type.
 */
package com.hp.lft.report.internal;

import com.google.gson.Gson;
import com.hp.lft.common.StringUtils;
import com.hp.lft.sdk.internal.Env;
import com.hp.lft.sdk.internal.ServiceRegistry;

import java.util.Map;

public class OverriddenEnvInfoProvider {
    private String envType;
    private Map envInfo;

    OverriddenEnvInfoProvider() {
        Env env =  ServiceRegistry.getDefaultContainer().getEnv();
        String envJson = env.get("LFTSDK_REPORT_OVERRIDE_ENVINFO");
        if(StringUtils.isNullOrEmpty(envJson)) return;
        // Invalid JSON throws JsonParseException out of the constructor;
        // MobileLabFactoryReportNodeCreator catches it.
        Map parsedJson = new Gson().fromJson(envJson, Map.class);
        if (!parsedJson.containsKey("type")) return;
        this.envType =  (String) parsedJson.get("type");
        this.envInfo = (Map) parsedJson.get("data");
    }

    public Map getOverriddenEnvInfo(String envType) {
        // An unset variable or a missing "type" leaves envType null, so every lookup returns null.
        if (this.envType != null && this.envType.equals(envType)) {
            return this.envInfo;
        }else {
            return null;
        }
    }
}
