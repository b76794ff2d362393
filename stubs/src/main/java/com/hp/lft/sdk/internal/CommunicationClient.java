// Stand-in for the LeanFT runtime engine (not available here): answers the SDK's commands from this machine,
// as read from the JVM; there is no lab here.
package com.hp.lft.sdk.internal;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.sdk.GeneralLeanFtException;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CommunicationClient {
    private final Logger logger = LogFactory.getLogger(CommunicationClient.class.getName());
    private volatile Object snapshotSetting;

    /**
     * Sends a command and returns the engine's answer. An unknown command is an error: it is handed to the
     * error handler when one is given (and the answer is null), otherwise it is thrown.
     */
    public Map<String, Object> send(String command, Map<String, Object> data, ErrorHandler errorHandler)
            throws GeneralLeanFtException {
        Map<String, Object> answer = new HashMap<>();
        switch (command) {
            case "GetEnvironmentInfo":
                putEnvironmentInfo(answer);
                return answer;
            case "UpdateReportSettingsCommand":
                Object settings = data == null ? null : data.get("UpdateReportSessionSettings");
                if (settings instanceof Map) {
                    snapshotSetting = ((Map<?, ?>) settings).get("SnapshotData");
                }
                answer.put("SnapshotData", snapshotSetting);
                return answer;
            case "CreateReportContext":
                return answer; // no lab here, so no "reportContext"
            default:
                String message = "Unknown command: " + command;
                if (errorHandler == null) {
                    throw new GeneralLeanFtException(message);
                }
                errorHandler.onError(-1, message);
                return null;
        }
    }

    public void notify(String command, Map<String, Object> data) throws GeneralLeanFtException {
        logger.info(command + ": " + data);
    }

    private static void putEnvironmentInfo(Map<String, Object> info) {
        Runtime runtime = Runtime.getRuntime();
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            name = InetAddress.getLoopbackAddress().getHostName();
        }
        info.put("machine_name", name);
        info.put("os_version", System.getProperty("os.name") + " " + System.getProperty("os.version"));
        info.put("os_type", System.getProperty("os.arch"));
        info.put("number_of_cpu", runtime.availableProcessors());
        info.put("cpu_info", runtime.availableProcessors() + " x " + System.getProperty("os.arch"));
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            long bytes = ((com.sun.management.OperatingSystemMXBean) os).getTotalPhysicalMemorySize();
            info.put("total_memory", bytes / 1024 / 1024 + " MB");
        }
        info.put("time_zone", TimeZone.getDefault().getID());
        info.put("locale", Locale.getDefault().toString());
        info.put("user", System.getProperty("user.name"));
        info.put("run_time", System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version"));
        info.put("product_version", System.getProperty("java.version"));
    }
}
