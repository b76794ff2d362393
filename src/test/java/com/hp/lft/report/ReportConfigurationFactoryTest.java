/*
 * Checks how report configuration is loaded from properties files. It covers which keys are read,
 * that enum values match in any case, and that an empty title falls back to the default. It also
 * checks the lookup order: the lftConfigFile system property first, then a leanft.properties
 * resource on the context class loader, then built-in defaults. A missing named resource must
 * raise IOException.
 */
package com.hp.lft.report;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class ReportConfigurationFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes each string as one line and returns the file, so a properties file can be written
     * inline.
     */
    private File write(File file, String... lines) throws IOException {
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    /**
     * Each call loads a fresh temporary file, so no keys carry over from an earlier call.
     */
    private ModifiableReportConfiguration load(String... lines) throws IOException {
        return ReportConfigurationFactory.loadConfigurationFromExternalPropertiesFile(write(folder.newFile(), lines).getPath());
    }

    @Test
    public void eachPropertyIsReadWithItsValuesInAnyCase() throws Exception {
        // Key names differ from getter names: separateReport sets the granularity and
        // overrideExisting sets the override flag.
        ModifiableReportConfiguration configuration = load("reportEnabled=false", "separateReport=PerTest",
                "title=T", "description=D", "reportFolder=F", "targetDirectory=dir", "overrideExisting=false",
                "reportLevel=WARNING", "snapshotsLevel=OnError");
        assertFalse(configuration.isReportEnabled());
        assertEquals(ReportGranularity.PerTest, configuration.getReportGranularity());
        assertEquals("T", configuration.getTitle());
        assertEquals("D", configuration.getDescription());
        assertEquals("F", configuration.getReportFolder());
        assertEquals("dir", configuration.getTargetDirectory());
        assertFalse(configuration.isOverrideExisting());
        assertEquals(ReportLevel.Warning, configuration.getReportLevel());
        assertEquals(CaptureLevel.OnError, configuration.getSnapshotsLevel());

        // The lower-case values perclass, error and all still match PerClass, Error and All.
        configuration = load("separateReport=perclass", "reportLevel=error", "snapshotsLevel=all");
        assertEquals(ReportGranularity.PerClass, configuration.getReportGranularity());
        assertEquals(ReportLevel.Error, configuration.getReportLevel());
        assertEquals(CaptureLevel.All, configuration.getSnapshotsLevel());

        // An empty title value yields the default Run Results rather than an empty string.
        configuration = load("reportLevel=Off", "title=");
        assertEquals(ReportLevel.Off, configuration.getReportLevel());
        assertEquals("Run Results", configuration.getTitle());
    }

    @Test
    public void theConfigurationComesFromTheSystemPropertyElseTheResourceElseTheDefaults() throws Exception {
        File resources = folder.newFolder();
        write(new File(resources, "leanft.properties"), "title=resource");
        File external = write(folder.newFile(), "title=external");
        // The context class loader and the system property affect the whole thread and JVM, so
        // both are saved here and restored in finally.
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        String property = System.getProperty("lftConfigFile");
        try {
            // A null parent means only the temporary folder can supply leanft.properties, so a
            // copy on the test classpath cannot interfere.
            thread.setContextClassLoader(new URLClassLoader(new URL[] {resources.toURI().toURL()}, null));
            System.setProperty("lftConfigFile", external.getPath());
            // With both sources present, the file named by the system property wins.
            assertEquals("external", ReportConfigurationFactory.getReportConfiguration().getTitle());
            System.clearProperty("lftConfigFile");
            assertEquals("resource", ReportConfigurationFactory.getReportConfiguration().getTitle());
            // An empty loader with a null parent finds no resource, which leaves only the
            // defaults.
            thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
            assertEquals("Run Results", ReportConfigurationFactory.getReportConfiguration().getTitle());
        } finally {
            thread.setContextClassLoader(loader);
            if (property == null) {
                System.clearProperty("lftConfigFile");
            } else {
                System.setProperty("lftConfigFile", property);
            }
        }
    }

    @Test
    public void aMissingResourceIsAnIOException() {
        try {
            ReportConfigurationFactory.loadConfigurationFromResources("no-such-leanft.properties");
            fail("a missing resource must fail");
        } catch (IOException expected) {
        }
    }
}
