/*
 * Runs one test with nested reporting contexts, a verification context and run information, then
 * reads runresults.xml to check how contexts nest under the test, how results roll up to them and
 * what goes in the header. It also asks the engine, through its communication client, which
 * snapshot level the report settings sent.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.CaptureLevel;
import com.hp.lft.report.ReportContextInfo;
import com.hp.lft.report.ReportLevel;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.Status;
import com.hp.lft.sdk.internal.ServiceRegistry;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContextJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void contextsNestInTheTestWithAggregatedResultsAndTheRunInformation() throws Exception {
        File folder = JobTestSupport.init(tmp.newFolder());
        Reporter.setReportTitle("Nightly");
        Reporter.setReportDescription("all suites");
        // The padded value comes out trimmed as 17.
        Reporter.addRunInformation("build", " 17 ");
        Reporter.setSnapshotCaptureLevel(CaptureLevel.All);
        // The capture level reaches the engine as the enum's ordinal.
        assertEquals(CaptureLevel.All.ordinal(), engineSnapshotSetting());
        // Report level Off sends the Off capture level although All was set; All is restored
        // before anything is reported.
        Reporter.setReportLevel(ReportLevel.Off);
        assertEquals(CaptureLevel.Off.ordinal(), engineSnapshotSetting());
        Reporter.setReportLevel(ReportLevel.All);

        Reporter.startTest("login", "logs in");
        Reporter.startReportingContext("outer");
        // The data map is added to this context's description under Additional data.
        Reporter.startReportingContext("inner", "with data", Collections.<String, Object>singletonMap("user", "bob"));
        Reporter.reportEvent("slow", "took long", Status.Warning);
        Reporter.endReportingContext();
        Reporter.endReportingContext();
        // A context in verification mode is written with the type VerificationRegion.
        Reporter.startReportingContext("checks", ReportContextInfo.verificationMode());
        Reporter.reportEvent("checked", "ok");
        Reporter.endReportingContext();
        Reporter.reportEvent("last", "after the contexts");
        // The test node records Failed, yet getStatus still answers Warning, the status of the
        // event inside the inner context.
        Reporter.endTest(Status.Failed);
        assertEquals(Status.Warning, Reporter.getStatus());
        Reporter.generateReport();

        Document xml = JobTestSupport.runResults(folder);
        assertEquals("17", text(xml, "//GeneralInfo/CustomFields[@name='build']/@value"));
        assertEquals("Nightly|all suites", texts(xml, "/Results/ReportNode/Data/Name|/Results/ReportNode/Data/Description"));
        String test = "/Results/ReportNode/ReportNode[@type='Test']";
        assertEquals("login|logs in|Failed", texts(xml, test + "/Data/*[self::Name or self::Description or self::Result]"));
        // Only the two top contexts and the last event are direct children of the test; inner
        // nests inside outer.
        assertEquals("outer|checks|last", texts(xml, test + "/ReportNode/Data/Name"));
        // The warning from slow is carried up to inner and to outer.
        assertEquals("outer|Warning|inner|Warning|slow|Warning", texts(xml, test + "/ReportNode[1]/descendant-or-self::ReportNode/Data/*[self::Name or self::Result]"));
        assertEquals("VerificationRegion|checked", texts(xml, test + "/ReportNode[2]/@type|" + test + "/ReportNode[2]/ReportNode/Data/Name"));
        assertTrue(text(xml, test + "//ReportNode[Data/Name='inner']/Data/Description").matches("with data<p>Additional data:</p>.*user.*bob.*"));
    }

    /**
     * Asks the engine for its current report settings; SnapshotData holds the capture level
     * ordinal.
     */
    private static Object engineSnapshotSetting() throws Exception {
        return ServiceRegistry.getDefaultContainer().getCommunicationClient().send("UpdateReportSettingsCommand", null, null).get("SnapshotData");
    }
}
