/*
 * Checks that a vitals file placed in the report's Resources/Vitals folder becomes the System
 * Monitor graph: a Links entry in runresults.xml and a monitorData JSON object in the HTML page.
 */
package com.hp.lft.report.jobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hp.lft.report.Reporter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static org.junit.Assert.assertEquals;

public class DeviceVitalsJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void vitalsFilesOfTheReportBecomeTheSystemMonitorGraph() throws Exception {
        File folder = JobTestSupport.init(tmp.newFolder());
        File vitals = new File(folder, "Resources/Vitals");
        vitals.mkdirs();
        // Each line is a counter name, a value and an epoch time in milliseconds; the memory line
        // belongs to another counter and stays out of the CPU series.
        Files.write(new File(vitals, "Pixel_vitals_10_12_2026_10_00_00").toPath(),
                "cpu 12 1600000000000\nmemory 2048 1600000001000\ncpu 30 1600000002000\n".getBytes());
        Reporter.startTest("device");
        Reporter.endTest();

        String page = JobTestSupport.read(new File(Reporter.generateReport()));

        assertEquals("System Monitor", text(JobTestSupport.runResults(folder), "/Results/ReportNode/Data/Links[@type='CountersMonitorResults']/@displayname"));
        // The JSON is cut from the assignment up to the first semicolon after it.
        int start = page.indexOf("var monitorData = ") + "var monitorData = ".length();
        JsonObject monitorData = JsonParser.parseString(page.substring(start, page.indexOf(";", start))).getAsJsonObject();
        assertEquals("Mobile Device Vitals", monitorData.get("application").getAsString());
        // The start time is the first sample's 1600000000000 ms, which is 2020-09-13 12:26:40 in
        // UTC.
        assertEquals("2020-09-13 12:26:40", monitorData.get("startReplayTime").getAsString());
        JsonObject cpu = monitorData.getAsJsonArray("runResults").get(0).getAsJsonObject();
        assertEquals("CPU (in %) *1.0", cpu.get("key").getAsString());
        // x is seconds since the first sample: 1600000002000 minus 1600000000000 is 2000 ms, so
        // 2.0.
        assertEquals("[{\"x\":0.0,\"y\":12.0},{\"x\":2.0,\"y\":30.0}]", cpu.get("values").toString());
    }
}
