/*
 * Checks that a report listener for the lab forwards every report event to the communication
 * client. The test relies on that client logging each message it is given: a log handler on the
 * client's logger turns each message into a short summary of command, report context, type and
 * name. The list of summaries is then compared with the expected sequence, which is the run, the
 * test, a custom step, an operation step and the close of the test. The test is skipped unless
 * LFTSDK_ENVIRONMENT_REPORT_CONTEXT is set, and the value lab-1 appears in every expected summary.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.Reporter;
import com.hp.lft.report.ReportingProvider;
import com.hp.lft.report.Status;
import com.hp.lft.report.internal.InternalReporter;
import com.hp.lft.report.internal.ReportToSrfListener;
import com.hp.lft.sdk.internal.CommunicationClient;
import com.hp.lft.sdk.internal.OperationEvents;
import com.hp.lft.sdk.internal.ServiceRegistry;
import com.hp.lft.sdk.internal.TestObjectBase;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/** Run by its own surefire execution, with LFTSDK_ENVIRONMENT_REPORT_CONTEXT=lab-1 set. */
public class SrfListenerJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Summaries in the order the handler received them; JUnit creates a fresh test instance, so
     * the list starts empty.
     */
    private final List<String> sent = new ArrayList<String>();

    public interface Link {
        void click();
    }

    @Test
    public void eachReportEventIsSentToTheLabThroughTheCommunicationClient() throws Exception {
        // Assume rather than assert, so a run without the variable skips the test instead of
        // failing it.
        Assume.assumeNotNull(System.getenv("LFTSDK_ENVIRONMENT_REPORT_CONTEXT"));
        JobTestSupport.init(tmp.newFolder());
        Logger client = Logger.getLogger(CommunicationClient.class.getName());
        // Only publish does work; flush and close have nothing to release.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                sent.add(summary(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        client.addHandler(handler);
        InternalReporter reporter = ReportingProvider.getInstance().getInternalReporter();
        ReportToSrfListener listener = new ReportToSrfListener();
        // Added before startTest so the run and test openings are forwarded too. The finally block
        // removes the listener together with the handler, so a failure leaves neither attached to
        // the shared reporter and logger.
        reporter.addReportListener(listener);
        try {
            Reporter.startTest("srf");
            Reporter.reportEvent("step", "d", Status.Warning);
            TestObjectBase link = new TestObjectBase("Web", "Link", null, null, "Home", null, null);
            TestObjectOperationEventArgs click = new TestObjectOperationEventArgs(link, Link.class.getMethod("click"), new Object[0]);
            OperationEvents events = ServiceRegistry.getDefaultContainer().getOperationEvents();
            events.onBeforeOperation(link, click);
            // No additional info is set, so the step name is expected from the object's own name:
            // Home.click.
            events.onOperationAdditionalDataRecieved(link, click);
            events.onAfterOperation(link, click);
            Reporter.endTest();
        } finally {
            reporter.removeReportListener(listener);
            client.removeHandler(handler);
        }

        // The run summary ends in the literal text null, so its message holds Name=null; a missing
        // Name key would give an empty string instead. Closing the test is expected as a separate
        // ReportCloseToExternal command.
        assertEquals(Arrays.asList("ReportToExternal lab-1 Run null", "ReportToExternal lab-1 Test srf",
                "ReportToExternal lab-1 CustomStep step", "ReportToExternal lab-1 Step Home.click",
                "ReportCloseToExternal lab-1 Test srf"), sent);
    }

    /** What the communication client is notified of: its command, and the report context, type and name of the event. */
    private static String summary(String message) {
        // The command is the text before the first colon; a message without a colon makes indexOf
        // return -1 and substring throw. For "ReportToExternal: {reportContext=lab-1, type=Test,
        // Name=srf}" this gives "ReportToExternal lab-1 Test srf".
        return message.substring(0, message.indexOf(':')) + " " + find(message, "reportContext") + " " + find(message, "type") + " " + find(message, "Name");
    }

    private static String find(String message, String key) {
        // The key must follow an opening brace or a space, so "type" does not match the tail of a
        // longer key. The value runs to the next comma or closing brace, and only the first match
        // is used.
        Matcher matcher = Pattern.compile("[{ ]" + key + "=([^,}]*)").matcher(message);
        return matcher.find() ? matcher.group(1) : "";
    }
}
