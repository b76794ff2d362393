/*
 * Reports five events of different kinds inside one test and checks that each becomes a child node
 * of the test, in the order reported. The events cover the plain form, a status with an exception,
 * an image read from a PNG file, an additional info object with an image and a data map, and a
 * runtime error. The runtime error is expected as a node of type RunTimeError.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.ReportAdditionalInfo;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.Status;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportEventJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachReportedEventIsAStepOfTheTest() throws Exception {
        File folder = JobTestSupport.init(tmp.newFolder());
        // A real 3 by 3 PNG is written so the file form of reportEvent has an image to copy; the
        // test only checks that the copied path exists under the results folder.
        File png = tmp.newFile("user.png");
        ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", png);

        Reporter.startTest("events");
        Reporter.reportEvent("plain", "first");
        Reporter.reportEvent("failure", "second", Status.Failed, new IllegalStateException("boom"));
        Reporter.reportEvent("from file", "third", Status.Warning, png.getPath());
        Reporter.reportEvent("with data", new ReportAdditionalInfo().setDescription("fourth")
                .setImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)).setData(Collections.<String, Object>singletonMap("size", 42)));
        // No status is passed here, yet the fifth result is expected as Failed.
        Reporter.reportRuntimeError(new RuntimeException("lost"));
        Reporter.endTest();
        Reporter.generateReport();

        Document xml = JobTestSupport.runResults(folder);
        String steps = "//ReportNode[@type='Test']/ReportNode";
        assertEquals("plain|failure|from file|with data|lost", texts(xml, steps + "/Data/Name"));
        assertEquals("first", text(xml, steps + "[1]/Data/Description"));
        // The first and fourth events pass no status and are expected as Passed.
        assertEquals("Passed|Failed|Warning|Passed|Failed", texts(xml, steps + "/Data/Result"));
        assertTrue(text(xml, steps + "[2]/Data/ErrorText").contains("IllegalStateException: boom"));
        assertTrue(new File(folder, text(xml, steps + "[3]//StepCustomImagePath")).isFile());
        assertTrue(new File(folder, text(xml, steps + "[4]//StepCustomImagePath")).isFile());
        // The data map is expected to be appended to the description after an "Additional data:"
        // paragraph, with the key size and the value 42.
        assertTrue(text(xml, steps + "[4]/Data/Description").matches("fourth<p>Additional data:</p>.*size.*42.*"));
        assertEquals("RunTimeError", text(xml, steps + "[5]/@type"));
        assertTrue(text(xml, steps + "[5]/Data/ErrorText").contains("RuntimeException: lost"));
    }
}
