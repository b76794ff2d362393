/*
 * Reports one test with one event and checks both outputs of generateReport: runresults.xml with
 * the node tree, and a single HTML page that carries the viewer script and the same results as a
 * JSON literal.
 */
package com.hp.lft.report.jobs;

import com.google.gson.JsonParser;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.Status;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GenerateReportJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generateReportWritesTheXmlAndAnHtmlPageHoldingIt() throws Exception {
        File folder = JobTestSupport.init(tmp.newFolder());
        Reporter.startTest("checkout");
        Reporter.reportEvent("pay", "by card", Status.Passed);
        Reporter.endTest();

        String html = Reporter.generateReport();

        // The returned path is the HTML page inside the RunResults folder that init set up.
        assertEquals(new File(folder, "runresults.html").getPath(), html);
        Document xml = JobTestSupport.runResults(folder);
        // The root node is named Run Results, with the test and its event beneath it.
        assertEquals("Run Results|checkout|pay", texts(xml, "/Results/ReportNode/descendant-or-self::ReportNode/Data/Name"));
        String page = JobTestSupport.read(new File(html));
        assertTrue(page.contains("<!DOCTYPE html>") && page.trim().endsWith("</body></html>"));
        // The viewer's render function and result styles are inside the page itself.
        assertTrue("the viewer is embedded", page.contains("function renderNode(") && page.contains(".result.Failed"));
        // resultDynData is read from its assignment to the first semicolon and must parse as JSON
        // holding the test name, event name and description.
        int start = page.indexOf("var resultDynData=") + "var resultDynData=".length();
        String json = JsonParser.parseString(page.substring(start, page.indexOf(";", start))).toString();
        assertTrue(json.contains("\"checkout\"") && json.contains("\"pay\"") && json.contains("\"by card\""));
    }
}
