/*
 * Runs a whole report in BPT mode, which the environment selects, and checks that generateReport
 * writes the reported operations to Temp/temp.xml and the run environment to EnvData.xml in the
 * target directory rather than an HTML report.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.Reporter;

import java.io.File;

import org.junit.Assume;
import org.junit.Test;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;

/** Run by its own surefire execution, with LEANFT_BPT_RUN_DATA and LEANFT_REPORTS_TARGETDIR set. */
public class BptJobTest {
    @Test
    public void inBptModeTheOperationsAreFlushedToTempXmlAndTheEnvironmentIsSaved() throws Exception {
        // The test is skipped, not failed, unless both variables are set.
        Assume.assumeNotNull(System.getenv("LEANFT_BPT_RUN_DATA"), System.getenv("LEANFT_REPORTS_TARGETDIR"));
        File target = new File(System.getenv("LEANFT_REPORTS_TARGETDIR")).getAbsoluteFile();
        // Earlier output is deleted first so the assertions only see files written by this run.
        new File(target, "Temp/temp.xml").delete();
        new File(target, "EnvData.xml").delete();
        target.mkdirs(); // the BPT runner gives a folder that exists

        Reporter.init();
        Reporter.startTest("component");
        Reporter.reportEvent("open", "the order");
        Reporter.reportEvent("save", "the order");
        Reporter.endTest();
        String flushed = Reporter.generateReport();

        // In this mode the returned path is the temp XML, not an HTML page.
        assertEquals(new File(target, "Temp/temp.xml").getPath(), flushed);
        // Each event becomes a ReportNode under Operations, in the order reported.
        assertEquals("open|save", texts(JobTestSupport.xml(new File(flushed)), "/Operations/ReportNode/Data/Name"));
        // The environment file records the running JVM's user name.
        assertEquals(System.getProperty("user.name"), text(JobTestSupport.xml(new File(target, "EnvData.xml")), "/Environment/user"));
    }
}
