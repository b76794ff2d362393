/*
 * Writes device vitals files into a temporary folder, builds the graph JSON from that folder, and
 * parses it back with Gson. Each series is then compared, keyed by its label, with the expected
 * points. In the test data, each line holds a metric, a value and a time in milliseconds, and each
 * file name starts with the device name before "_vitals_".
 */
package com.hp.lft.reportbuilder;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class DeviceVitalsGraphTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void vitals(String fileName, String... lines) throws Exception {
        Files.write(new File(folder.getRoot(), fileName).toPath(), Arrays.asList(lines));
    }

    // each series' key and its points as "x:y"
    private Map<String, String> series(Map<?, ?> monitorData) {
        Map<String, String> series = new TreeMap<String, String>();
        for (Object result : (List<?>) monitorData.get("runResults")) {
            StringBuilder points = new StringBuilder();
            for (Object value : (List<?>) ((Map<?, ?>) result).get("values")) {
                Map<?, ?> point = (Map<?, ?>) value;
                // Gson parses JSON numbers into doubles, so a point prints as "0.0:50.0", not
                // "0:50"; the trailing space is trimmed after the loop.
                points.append(point.get("x")).append(':').append(point.get("y")).append(' ');
            }
            series.put((String) ((Map<?, ?>) result).get("key"), points.toString().trim());
        }
        return series;
    }

    private Map<?, ?> graph() {
        return new Gson().fromJson(new DeviceVitalsGraph(folder.getRoot()).getMonitorDataAsJson(), Map.class);
    }

    @Test
    public void eachSeriesIsScaledToTwoDigitsAndTimedInSecondsFromTheFirstSample() throws Exception {
        // Traced: cpu 500 at 1000 ms and 250 at 3000 ms, scaled by 0.1, give 50 and 25 at 0 and 2
        // seconds. freememory at 2000 ms is timed from the file's first sample, 1000 ms, so 1
        // second. Memory keeps factor 1.0, and battery gets no series in the expected map.
        vitals("phone_vitals_1", "cpu 500 1000", "cpu 250 3000", "memory 50 1000", "freememory 0 2000", "battery 7 2000");
        Map<?, ?> graph = graph();

        // The first sample, 1000 ms, is expected as the start time, one second after the epoch.
        assertEquals("1970-01-01 00:00:01", graph.get("startReplayTime"));
        Map<String, String> expected = new TreeMap<String, String>();
        expected.put("CPU (in %) *0.1", "0.0:50.0 2.0:25.0");
        expected.put("Memory (in KB) *1.0", "0.0:50.0");
        expected.put("Free Memory (in KB) *1.0", "1.0:0.0");
        assertEquals(expected, series(graph));
    }

    @Test
    public void onlyTheLatestFileOfEachDeviceIsShownUnderItsName() throws Exception {
        // For tablet, the file with suffix 200 wins over 100, so its series shows 20. With two
        // devices, each label is prefixed by the device name, unlike the single-device test.
        vitals("tablet_vitals_100", "cpu 10 1000");
        vitals("tablet_vitals_200", "cpu 20 1000");
        vitals("phone_vitals_150", "cpu 30 1000");

        Map<String, String> expected = new TreeMap<String, String>();
        expected.put("tablet CPU (in %) *1.0", "0.0:20.0");
        expected.put("phone CPU (in %) *1.0", "0.0:30.0");
        assertEquals(expected, series(graph()));
    }
}
