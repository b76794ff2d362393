// Stand-in for the LeanFT common library (not available here): reads processes from /proc (Linux).
package com.hp.lft.common;

import com.hp.lft.common.exceptions.NotSupportedOSException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OSHelper {
    OSHelper() {
    }

    public Integer getParentProcessId(Integer processId) throws NotSupportedOSException {
        // /proc/<pid>/stat is "pid (name) state ppid ..."; the name may hold spaces and parentheses
        String stat = read(processId, "stat");
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return Integer.valueOf(fields[1]);
    }

    public String getProcessName(Integer processId) throws NotSupportedOSException {
        return read(processId, "comm").trim();
    }

    private static String read(Integer processId, String file) throws NotSupportedOSException {
        try {
            return new String(Files.readAllBytes(Paths.get("/proc", String.valueOf(processId), file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new NotSupportedOSException("cannot read process " + processId, e);
        }
    }
}
