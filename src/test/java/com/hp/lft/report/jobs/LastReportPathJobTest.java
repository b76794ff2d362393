/*
 * Checks that generating a report from a child JVM saves the report path in a user configuration
 * file under a key built from the parent process id, and that
 * ReportUtils.disableViewLastRunResultsMenuItem removes that key again. The test JVM takes the
 * place of the IDE: it starts this class's main in a child JVM pointed at a temporary
 * configuration file, then reads the file back.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.common.ConfigurationService;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.internal.ReportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LastReportPathJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Generates a report in a JVM whose parent process is this java process, as under an IDE. */
    public static void main(String[] args) throws Exception {
        JobTestSupport.init(new File(args[0]));
        Reporter.generateReport();
    }

    @Test
    public void theLastReportPathIsSavedForTheParentJavaProcessAndRemovedAgain() throws Exception {
        File userConfig = new File(tmp.getRoot(), "user-config.properties");
        File target = tmp.newFolder("target");
        // The child runs this JVM's java with the same classpath, gets the config file through the
        // ConfigurationService property and shares this console.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-D" + ConfigurationService.FILE_PROPERTY + "=" + userConfig, "-cp", System.getProperty("java.class.path"),
                getClass().getName(), target.getPath()).inheritIO().start();
        // Exit code 0 means the child's main ended without an exception.
        assertEquals(0, child.waitFor());

        // The runtime name commonly has the form pid@host, so the part before @ is this JVM's
        // process id, the child's parent.
        String key = "LastReportPath_" + ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        assertEquals(new File(target, "RunResults/runresults.html").getPath(), load(userConfig).getProperty(key));
        // Points this JVM at the same file and keeps the old value so that finally can restore or
        // clear it.
        String previous = System.setProperty(ConfigurationService.FILE_PROPERTY, userConfig.getPath());
        try {
            ReportUtils.disableViewLastRunResultsMenuItem();
        } finally {
            if (previous == null) {
                System.clearProperty(ConfigurationService.FILE_PROPERTY);
            } else {
                System.setProperty(ConfigurationService.FILE_PROPERTY, previous);
            }
        }
        // The key the child wrote is gone after the call.
        assertFalse(load(userConfig).containsKey(key));
    }

    private static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
