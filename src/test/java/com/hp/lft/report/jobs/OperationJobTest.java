/*
 * Drives the operation events the way a test object would, for one operation that succeeds and one
 * that fails, and checks the run results XML generated from them. Each operation goes through
 * three events in order: the before event, then the additional data event carrying the display
 * path and a snapshot, then either the after event or the execution error event. All of this
 * happens between startTest and endTest, and generateReport runs before the results are read. The
 * helper reportEventData builds the additional info map, and TechnologyOperationJobTest reuses it.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.CaptureLevel;
import com.hp.lft.report.Reporter;
import com.hp.lft.sdk.Description;
import com.hp.lft.sdk.GeneralReplayException;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;
import com.hp.lft.sdk.internal.OperationEvents;
import com.hp.lft.sdk.internal.ServiceRegistry;
import com.hp.lft.sdk.internal.TestObjectBase;
import com.hp.lft.sdk.internal.TestObjectOperationErrorEventArgs;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OperationJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only supplies Method objects with the names and parameter types the event args carry; no
     * class here implements it.
     */
    public interface EditField {
        void setValue(String value, int delay);

        void submit();
    }

    /**
     * Gives the field a description whose tag name is expected in the report as the property
     * tagName with the quoted value "INPUT".
     */
    public static class EditFieldDescription extends Description {
        public String getTagName() {
            return "INPUT";
        }
    }

    @Test
    public void eachAnnouncedOperationIsAStepWithItsObjectArgumentsAndSnapshot() throws Exception {
        File folder = JobTestSupport.init(tmp.newFolder());
        // Capture level All, so the first step is expected to carry a snapshot file, which the
        // last assertions check exists.
        Reporter.setSnapshotCaptureLevel(CaptureLevel.All);
        OperationEvents events = ServiceRegistry.getDefaultContainer().getOperationEvents();
        TestObjectBase page = new TestObjectBase("Web", "Page", null, null, "Login page", null, null);
        // The field's parent is the page, so the expected object path lists the page first; the
        // field has no name of its own, and its expected name "user name" comes only from the
        // additional data.
        TestObjectBase field = new TestObjectBase("Web", "EditField", new EditFieldDescription(), page, null, null, null);

        Reporter.startTest("login");
        TestObjectOperationEventArgs setValue
                = new TestObjectOperationEventArgs(field, EditField.class.getMethod("setValue", String.class, int.class), new Object[]{"bob", 5});
        events.onBeforeOperation(field, setValue);
        // The info is set after the before event and before the additional data event is raised.
        // The step names expected later, such as "user name.setValue", are built from this display
        // path.
        setValue.setAdditionalInfo(reportEventData("user name"));
        events.onOperationAdditionalDataRecieved(field, setValue);
        events.onAfterOperation(field, setValue);
        TestObjectOperationErrorEventArgs submit = new TestObjectOperationErrorEventArgs(field,
                EditField.class.getMethod("submit"), new Object[0], new GeneralReplayException("the object is disabled"));
        events.onBeforeOperation(field, submit);
        submit.setAdditionalInfo(reportEventData("user name"));
        events.onOperationAdditionalDataRecieved(field, submit);
        // The failing operation ends with the error event instead of the after event. Its step is
        // expected as Failed, with an error text quoting the step name and the exception message.
        events.onOperationExecutionError(field, submit);
        Reporter.endTest();
        Reporter.generateReport();

        Document xml = JobTestSupport.runResults(folder);
        String step = "//ReportNode[@type='Test']/ReportNode[@type='Step']";
        // Name and Result of each step come out interleaved in document order, giving name|result
        // pairs for the two steps.
        assertEquals("user name.setValue|Passed|user name.submit|Failed", texts(xml, step + "/Data/*[self::Name or self::Result]"));
        String testObject = step + "[1]/Data/Extension/Any/TestObject";
        assertEquals("Web.Page|Login page|Web.EditField|user name", texts(xml, testObject + "/Path/Object/*"));
        assertEquals("setValue|tagName|\"INPUT\"", texts(xml, testObject + "/Operation|" + testObject + "/Properties/Property/*"));
        // The arguments "bob" and 5 are expected, in that order, inside an HTML table in the
        // operation data.
        assertTrue(text(xml, testObject + "/OperationData").matches(".*<table.*bob.*5.*</table>.*"));
        assertTrue(new File(folder, text(xml, step + "[1]/Data/Snapshot/@reference")).isFile());
        assertTrue(text(xml, step + "[2]/Data/ErrorText").matches("(?s)<b>Operation 'user name.submit' failed:</b>.*the object is disabled.*"));
    }

    /**
     * Wraps the data under the single key ReportEventData. DispTestObjectPath gives the name shown
     * for the object. SnapshotBitmapRef holds a 4 by 3 image as base64, which is expected to end
     * up as the step's snapshot file.
     */
    static Map<String, Object> reportEventData(String path) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("DispTestObjectPath", path);
        data.put("SnapshotBitmapRef", Base64ImageStringConverter.imageToBase64(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB)));
        return Collections.<String, Object>singletonMap("ReportEventData", data);
    }
}
