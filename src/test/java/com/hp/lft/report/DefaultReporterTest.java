/*
 * Checks that the report level filters which custom events are kept in the report model while
 * report listeners still hear every event. For each ReportLevel the test opens a test, reports one
 * event per Status, closes the test, and then inspects the children of each test node under the
 * root.
 */
package com.hp.lft.report;

import com.hp.lft.report.internal.ReportCustomEventInfo;
import com.hp.lft.report.internal.ReportListener;
import com.hp.lft.report.internal.ReportRuntimeErrorEventInfo;
import com.hp.lft.report.internal.ReportSdkOperationEventInfo;
import com.hp.lft.report.internal.ReportStructureEventInfo;
import com.hp.lft.report.internal.ReportVerificationEventInfo;
import com.hp.lft.report.internal.RunUnitNode;
import com.hp.lft.report.internal.RunUnitNodeBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class DefaultReporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lists the names of a node's children in order; the cast requires the node to be a structure
     * node.
     */
    private static String childNames(RunUnitNodeBase node) {
        List<String> names = new ArrayList<String>();
        for (RunUnitNodeBase child : ((RunUnitNode) node).getChildRunUnits()) {
            names.add(child.getName());
        }
        return names.toString();
    }

    @Test
    public void theReportLevelKeepsTheEventsOfItsStatusesWhileTestsAndListenersGetAll() throws Exception {
        // The reporter comes from a static getter, so its level and listeners can outlast this
        // test; the finally block removes the listener and resets the level to All.
        DefaultReporter reporter = (DefaultReporter) DefaultReporter.getInstance();
        ModifiableReportConfiguration configuration = new ModifiableReportConfiguration();
        configuration.setTargetDirectory(folder.getRoot().getPath());
        reporter.init(configuration);
        final List<String> heard = new ArrayList<String>();
        ReportListener listener = new ReportListener() {
            public void onStructureOpenedEvent(ReportStructureEventInfo eventInfo) { }
            public void onStructureClosedEvent(ReportStructureEventInfo eventInfo) { }
            public void onSdkOperation(ReportSdkOperationEventInfo eventInfo) { }
            public void onVerification(ReportVerificationEventInfo eventInfo) { }
            public void onReportCustomEvent(ReportCustomEventInfo eventInfo) {
                heard.add(eventInfo.getName());
            }
            public void onRuntimeErrorEvent(ReportRuntimeErrorEventInfo eventInfo) { }
        };
        reporter.addReportListener(listener);
        try {
            // Each level's events go into a test of their own, so the expected children below line
            // up with ReportLevel's declaration order.
            for (ReportLevel level : ReportLevel.values()) {
                reporter.setReportLevel(level);
                reporter.startTest("level " + level);
                for (Status status : Status.values()) {
                    reporter.reportEvent(level + " " + status, "", status);
                }
                reporter.endTest();
            }
        } finally {
            reporter.removeReportListener(listener);
            reporter.setReportLevel(ReportLevel.All);
        }

        List<RunUnitNodeBase> tests = reporter.getReportModel().getRootNode().getChildRunUnits();
        // The root is expected to hold only these four tests, so the assertion relies on init
        // starting a model with no earlier tests.
        assertEquals("[level Off, level Error, level Warning, level All]", childNames(reporter.getReportModel().getRootNode()));
        // Worked out per level: Off keeps nothing, Error keeps only Failed, Warning keeps Warning
        // and Failed, and All keeps Passed, Warning and Failed, which also fixes Status to exactly
        // those three values in that order.
        assertEquals("[]", childNames(tests.get(0)));
        assertEquals("[Error Failed]", childNames(tests.get(1)));
        assertEquals("[Warning Warning, Warning Failed]", childNames(tests.get(2)));
        assertEquals("[All Passed, All Warning, All Failed]", childNames(tests.get(3)));
        // Four levels times three statuses gives 12 events, including the ones that the Off and
        // Error levels leave out of the model.
        assertEquals(12, heard.size());
    }
}
