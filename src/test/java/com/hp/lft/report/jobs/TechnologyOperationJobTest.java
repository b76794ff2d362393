/*
 * Reports operations of several technology factories through the operation events and checks the
 * special steps the report builds for each: a browser launch, a bitmap checkpoint, an API test run
 * and a device lock. All four run inside one test in that order, so the assertions address them as
 * the first to fourth child of the test node. The target folder already holds a RunResults folder
 * and override is off, so the results are read from RunResults_1. Factories only provides Method
 * objects for the event args, and LaunchedBrowser is the value the launch returns.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.Reporter;
import com.hp.lft.sdk.TestObject;
import com.hp.lft.sdk.apitesting.uft.APITestRunner;
import com.hp.lft.sdk.internal.ApplicationContextProvider;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;
import com.hp.lft.sdk.internal.BitmapComparisonResultObject;
import com.hp.lft.sdk.internal.ImageUtilityObject;
import com.hp.lft.sdk.internal.OperationEvents;
import com.hp.lft.sdk.internal.ServiceRegistry;
import com.hp.lft.sdk.internal.TestObjectBase;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;
import com.hp.lft.sdk.internal.mobile.MobileCenterLab;
import com.hp.lft.sdk.internal.web.BrowserSender;
import com.hp.lft.sdk.mobile.Device;
import com.hp.lft.sdk.mobile.DeviceInfo;
import com.hp.lft.sdk.web.Browser;
import com.hp.lft.sdk.web.BrowserType;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.text;
import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TechnologyOperationJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Provides the Method objects the event args need; no class here implements this interface.
     */
    public interface Factories {
        Browser launch(BrowserType type);

        boolean verifyImageMatch(TestObject testObject, RenderedImage expected);

        APITestRunner.ResultWithReport run(String testPath);

        Device lockDeviceByInfo(DeviceInfo deviceInfo);
    }

    /**
     * The object the launch returns. Because it implements ApplicationContextProvider, its getInfo
     * map is expected under "Browser Information" in the launch step.
     */
    static class LaunchedBrowser extends TestObjectBase implements Browser, ApplicationContextProvider {
        LaunchedBrowser() {
            super("Web", "Browser", null, null, "Chrome", 1L, null);
        }

        @Override
        public Map<String, String> getInfo() {
            // The Version entry 120.0 is what the assertion looks for in the browser table.
            return Collections.singletonMap("Version", "120.0");
        }
    }

    @Test
    public void aBrowserLaunchAndABitmapCheckpointAreStepsWithTitlesTablesAndImages() throws Exception {
        File target = tmp.newFolder();
        new File(target, "RunResults").mkdir(); // an earlier report that is kept: this one goes to RunResults_1
        ModifiableReportConfiguration configuration = new ModifiableReportConfiguration();
        configuration.setTargetDirectory(target.getPath());
        configuration.setOverrideExisting(false);
        Reporter.init(configuration);
        File folder = new File(target, "RunResults_1");
        OperationEvents events = ServiceRegistry.getDefaultContainer().getOperationEvents();
        Reporter.startTest("looks");

        // The factory object is the sender of the launch events, while the event args carry a null
        // test object.
        BrowserSender browserFactory = new BrowserSender(null);
        TestObjectOperationEventArgs launch
                = new TestObjectOperationEventArgs(null, Factories.class.getMethod("launch", BrowserType.class), new Object[]{BrowserType.CHROME});
        events.onBeforeOperation(browserFactory, launch);
        // The result is set between the before and after events, so it is in place when the after
        // event is raised.
        launch.setResult(new LaunchedBrowser());
        events.onAfterOperation(browserFactory, launch);

        ImageUtilityObject imageUtility = new ImageUtilityObject();
        // The last constructor argument gives the logo a 5 by 5 image. It has the same size as the
        // expected image passed to verifyImageMatch below, which differs only in image type.
        TestObjectBase logo = new TestObjectBase("Web", "Image", null, null, "logo", null, new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB));
        TestObjectOperationEventArgs verify = new TestObjectOperationEventArgs(logo,
                Factories.class.getMethod("verifyImageMatch", TestObject.class, RenderedImage.class), new Object[]{logo, new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB)});
        events.onBeforeOperation(imageUtility, verify);
        verify.setAdditionalInfo(OperationJobTest.reportEventData("logo"));
        events.onOperationAdditionalDataRecieved(imageUtility, verify);
        // A comparison result whose first argument is false; the checkpoint is expected as Failed,
        // with text saying the object does not match the image.
        verify.setResult(new BitmapComparisonResultObject(false, Base64ImageStringConverter.imageToBase64(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB)), 0, 0));
        events.onAfterOperation(imageUtility, verify);

        // an API test run whose result holds no inner result, with a zipped report that has a directory entry
        APITestRunner.IAPITestRunner apiTestRunner = new APITestRunner.IAPITestRunner() { };
        // The path "tests/api" is only an argument; nothing on disk is expected there.
        TestObjectOperationEventArgs run = new TestObjectOperationEventArgs(null, Factories.class.getMethod("run", String.class), new Object[]{"tests/api"});
        events.onBeforeOperation(apiTestRunner, run);
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // The try-with-resources block closes the zip, so its central directory is written before
        // toByteArray reads the bytes. The directory entry "Report/" is written before the file
        // inside it.
        try (ZipOutputStream zip = new ZipOutputStream(report)) {
            zip.putNextEntry(new ZipEntry("Report/"));
            zip.putNextEntry(new ZipEntry("Report/run_results.html"));
            zip.write("<html></html>".getBytes());
        }
        // The inner result is null. The step is still expected, as the third child, marked Failed.
        run.setResult(new APITestRunner.ResultWithReport(null, report.toByteArray()));
        events.onAfterOperation(apiTestRunner, run);

        // a device locked by an info that tells no name
        MobileCenterLab lab = new MobileCenterLab("MobileCenter");
        // A lambda compiles here only because DeviceInfo has a single abstract method; returning
        // null from it makes an info with no name.
        DeviceInfo noName = () -> null;
        TestObjectOperationEventArgs lock = new TestObjectOperationEventArgs(null, Factories.class.getMethod("lockDeviceByInfo", DeviceInfo.class), new Object[]{noName});
        events.onBeforeOperation(lab, lock);
        // No result is set before the after event, so the lock step is reported with a null result
        // and is still expected as Device.Lock.
        events.onAfterOperation(lab, lock);
        Reporter.endTest();
        Reporter.generateReport();

        Document xml = JobTestSupport.runResults(folder);
        String browser = "//ReportNode[@type='Test']/ReportNode[1]";
        assertEquals("Step|Browser.launch|Passed", texts(xml, browser + "/@type|" + browser + "/Data/Name|" + browser + "/Data/Result"));
        // The caption wraps the operation and its argument in an emphasis span. The argument is
        // shown by its display name, while the operation data table holds the enum name CHROME.
        assertEquals("Browser.<span class='emphasis'>launch(\"Chrome\")</span>", text(xml, browser + "//CustomUIElements/FlowTreeNodeCaption"));
        assertTrue(text(xml, browser + "//TestObject/OperationData").matches(".*>CHROME<.*Browser Information.*>Version<.*120\\.0.*"));
        String checkpoint = "//ReportNode[@type='Test']/ReportNode[2]";
        // A failed image check is expected as a node of type Mix rather than Step.
        assertEquals("Mix|logo.verifyImageMatch|Failed", texts(xml, checkpoint + "/@type|" + checkpoint + "/Data/Name|" + checkpoint + "/Data/Result"));
        assertTrue(text(xml, checkpoint + "//TestObject/OperationData").contains("The test object does not match the image"));
        assertEquals("Bitmap CheckPoint", text(xml, checkpoint + "//Checkpoint/Type"));
        assertTrue(new File(folder, text(xml, checkpoint + "/Data/Snapshot/@reference")).isFile());
        // Every checkpoint child whose element name starts with bmpChkPointFile must name an
        // existing file. texts joins the values with "|", so splitting on the escaped pipe yields
        // each path.
        for (String image : texts(xml, checkpoint + "//Checkpoint/*[starts-with(name(), 'bmpChkPointFile')]").split("\\|")) {
            assertTrue(image, new File(folder, image).isFile());
        }
        String steps = "//ReportNode[@type='Test']/ReportNode";
        assertEquals("UFTAPITestRunner.Run|Failed|Device.Lock", texts(xml, steps + "[3]/Data/Name|" + steps + "[3]/Data/Result|" + steps + "[4]/Data/Name"));
        // The zip's file entry is expected to be unpacked under Resources/ApiTestReport0, keeping
        // its Report folder.
        assertTrue(new File(folder, "Resources/ApiTestReport0/Report/run_results.html").isFile());
    }
}
