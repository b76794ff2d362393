package com.hp.lft.report.jobs;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.Reporter;
import com.hp.lft.sdk.TestObject;
import com.hp.lft.sdk.internal.ApplicationContextProvider;
import com.hp.lft.sdk.internal.Base64ImageStringConverter;
import com.hp.lft.sdk.internal.BitmapComparisonResultObject;
import com.hp.lft.sdk.internal.ImageUtilityObject;
import com.hp.lft.sdk.internal.OperationEvents;
import com.hp.lft.sdk.internal.ServiceRegistry;
import com.hp.lft.sdk.internal.TestObjectBase;
import com.hp.lft.sdk.internal.TestObjectOperationEventArgs;
import com.hp.lft.sdk.internal.web.BrowserSender;
import com.hp.lft.sdk.web.Browser;
import com.hp.lft.sdk.web.BrowserType;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Collections;
import java.util.Map;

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

    public interface Factories {
        Browser launch(BrowserType type);

        boolean verifyImageMatch(TestObject testObject, RenderedImage expected);
    }

    static class LaunchedBrowser extends TestObjectBase implements Browser, ApplicationContextProvider {
        LaunchedBrowser() {
            super("Web", "Browser", null, null, "Chrome", 1L, null);
        }

        @Override
        public Map<String, String> getInfo() {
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

        BrowserSender browserFactory = new BrowserSender(null);
        TestObjectOperationEventArgs launch
                = new TestObjectOperationEventArgs(null, Factories.class.getMethod("launch", BrowserType.class), new Object[]{BrowserType.CHROME});
        events.onBeforeOperation(browserFactory, launch);
        launch.setResult(new LaunchedBrowser());
        events.onAfterOperation(browserFactory, launch);

        ImageUtilityObject imageUtility = new ImageUtilityObject();
        TestObjectBase logo = new TestObjectBase("Web", "Image", null, null, "logo", null, new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB));
        TestObjectOperationEventArgs verify = new TestObjectOperationEventArgs(logo,
                Factories.class.getMethod("verifyImageMatch", TestObject.class, RenderedImage.class), new Object[]{logo, new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB)});
        events.onBeforeOperation(imageUtility, verify);
        verify.setAdditionalInfo(OperationJobTest.reportEventData("logo"));
        events.onOperationAdditionalDataRecieved(imageUtility, verify);
        verify.setResult(new BitmapComparisonResultObject(false, Base64ImageStringConverter.imageToBase64(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB)), 0, 0));
        events.onAfterOperation(imageUtility, verify);
        Reporter.endTest();
        Reporter.generateReport();

        Document xml = JobTestSupport.runResults(folder);
        String browser = "//ReportNode[@type='Test']/ReportNode[1]";
        assertEquals("Step|Browser.launch|Passed", texts(xml, browser + "/@type|" + browser + "/Data/Name|" + browser + "/Data/Result"));
        assertEquals("Browser.<span class='emphasis'>launch(\"Chrome\")</span>", text(xml, browser + "//CustomUIElements/FlowTreeNodeCaption"));
        assertTrue(text(xml, browser + "//TestObject/OperationData").matches(".*>CHROME<.*Browser Information.*>Version<.*120\\.0.*"));
        String checkpoint = "//ReportNode[@type='Test']/ReportNode[2]";
        assertEquals("Mix|logo.verifyImageMatch|Failed", texts(xml, checkpoint + "/@type|" + checkpoint + "/Data/Name|" + checkpoint + "/Data/Result"));
        assertTrue(text(xml, checkpoint + "//TestObject/OperationData").contains("The test object does not match the image"));
        assertEquals("Bitmap CheckPoint", text(xml, checkpoint + "//Checkpoint/Type"));
        assertTrue(new File(folder, text(xml, checkpoint + "/Data/Snapshot/@reference")).isFile());
        for (String image : texts(xml, checkpoint + "//Checkpoint/*[starts-with(name(), 'bmpChkPointFile')]").split("\\|")) {
            assertTrue(image, new File(folder, image).isFile());
        }
    }
}
