/*
 * Reports one failed verification with two parameters inside a test and checks the Verification
 * node it becomes. The node should carry the name, description and status, the operation name, the
 * icon key VerifyFailure, and an HTML table with the Actual value 41 and the Expected value 42.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.Reporter;
import com.hp.lft.report.Status;
import com.hp.lft.report.VerificationData;
import com.hp.lft.report.VerificationParameter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VerificationJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aVerificationIsANodeWithItsTable() throws Exception {
        File folder = JobTestSupport.init(tmp.newFolder());
        VerificationData data = new VerificationData();
        data.name = "total";
        data.description = "the cart total";
        data.operationName = "Equals";
        data.verificationParameters.add(new VerificationParameter("Actual", 41));
        data.verificationParameters.add(new VerificationParameter("Expected", 42));
        Reporter.startTest("cart");
        // Status Failed is expected to give the icon key VerifyFailure in the node's extension.
        Reporter.reportVerification(Status.Failed, data);
        Reporter.endTest();
        Reporter.generateReport();

        Document xml = JobTestSupport.runResults(folder);
        String node = "//ReportNode[@type='Test']/ReportNode[@type='Verification']/Data";
        assertEquals("total|the cart total|Failed", texts(xml, node + "/Name|" + node + "/Description|" + node + "/Result"));
        assertEquals("Equals|VerifyFailure", texts(xml, node + "//Verification/Operation|" + node + "/Extension/Any/IconKey"));
        // The pattern has no (?s) flag, so it only matches if the table text in Data contains no
        // line breaks.
        assertTrue(text(xml, node + "//Verification/Data").matches("<table.*>41<.*>42<.*</table>"));
    }
}
