/*
 * Checks that Reporter takes its settings from the properties file named by the lftConfigFile
 * system property, and that an illegal report folder name writes nothing. Each Reporter.init reads
 * the file as it is at that moment, so the file is rewritten between runs.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.ReportConfigurationFactory;
import com.hp.lft.report.Reporter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigureJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void lftConfigFileConfiguresTheReportFolderAndAnIllegalFolderNameIsRefused() throws Exception {
        File target = tmp.newFolder("target");
        File properties = tmp.newFile("leanft.properties");
        // overrideExisting=false keeps an earlier Nightly report, so a later run has to choose
        // another folder.
        Files.write(properties.toPath(), ("targetDirectory=" + target.getPath() + "\nreportFolder=Nightly\noverrideExisting=false\n").getBytes());
        System.setProperty("lftConfigFile", properties.getPath());
        try {
            Reporter.init(ReportConfigurationFactory.getReportConfiguration());
            Reporter.generateReport();
            // The second run with the same settings finds Nightly taken and writes to Nightly_1,
            // leaving the first report in place.
            Reporter.init(ReportConfigurationFactory.getReportConfiguration());
            assertEquals(new File(target, "Nightly_1/runresults.html").getPath(), Reporter.generateReport());
            assertTrue(new File(target, "Nightly/runresults.html").isFile());

            // With reporting disabled, generateReport returns null and the target folder stays
            // empty.
            Files.write(properties.toPath(), ("reportEnabled=false\ntargetDirectory=" + tmp.newFolder("off").getPath()).getBytes());
            Reporter.init(ReportConfigurationFactory.getReportConfiguration());
            assertNull(Reporter.generateReport());
            assertArrayEquals(new String[0], new File(tmp.getRoot(), "off").list());
        } finally {
            // Cleared in finally so that later tests in this JVM don't read this file.
            System.clearProperty("lftConfigFile");
        }

        ModifiableReportConfiguration illegal = new ModifiableReportConfiguration();
        illegal.setTargetDirectory(tmp.newFolder("illegal").getPath());
        // A colon in the folder name makes generateReport return an empty string, not null, and
        // nothing is created.
        illegal.setReportFolder("run:1");
        Reporter.init(illegal);
        assertEquals("", Reporter.generateReport());
        assertArrayEquals(new String[0], new File(tmp.getRoot(), "illegal").list());
    }
}
