/*
 * Reports a plain test, then a unit-test class with two tests through the unit test reporter's
 * report levels, and checks both the per-test reports and the combined report. The properties file
 * sets separateReport=perTest, so each test is expected to get its own runresults XML named after
 * class and test joined by a dot. The combined run results still nest the Test nodes under a Class
 * node. Levels are closed innermost first: each test, then the class.
 */
package com.hp.lft.report.jobs;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.ReportingProvider;
import com.hp.lft.report.Status;
import com.hp.lft.report.UnitTestReporter;
import com.hp.lft.report.internal.ReportEventType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import static com.hp.lft.report.jobs.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UnitTestFrameworkJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void classAndTestLevelsAreReportedWithASeparateReportPerTest() throws Exception {
        File properties = tmp.newFile("leanft.properties");
        Files.write(properties.toPath(), "separateReport=perTest\n".getBytes());
        ModifiableReportConfiguration configuration
                = ReportingProvider.getInstance().loadCustomReportConfigurationFromExternalPropertiesFile(properties.getPath());
        configuration.setTargetDirectory(tmp.newFolder("target").getPath());
        Reporter.init(configuration);
        File folder = new File(configuration.getTargetDirectory(), "RunResults");

        Reporter.startTest("plainTest");
        Reporter.endTest();
        UnitTestReporter unit = ReportingProvider.getInstance().getUnitTestReporter4InternalUse();
        unit.openReportLevel("CalcTests", ReportEventType.Class, "CalcTests");
        // The level id joins class and test with a tab, but the separate report is expected with a
        // dot instead: runresults-CalcTests.adds.xml.
        unit.openReportLevel("CalcTests\tadds", ReportEventType.Test, "adds");
        Reporter.reportEvent("sum", "2+2");
        unit.closeCurrentReportLevel(ReportEventType.Test, Status.Passed);
        unit.openReportLevel("CalcTests\tdivides", ReportEventType.Test, "divides");
        // The status is set before closing because this close passes no status. The exception
        // message "/ by zero" is expected as a node name in that test's report.
        unit.updateReportStatus(Status.Failed, new ArithmeticException("/ by zero"));
        unit.closeCurrentReportLevel(ReportEventType.Test);
        // Closing the class after one failed test is expected to leave the class Failed, while the
        // passing test stays Passed.
        unit.closeCurrentReportLevel(ReportEventType.Class);
        Reporter.generateReport();

        assertTrue(new File(folder, "runresults-plainTest.xml").isFile());
        Document adds = JobTestSupport.xml(new File(folder, "runresults-CalcTests.adds.xml"));
        assertEquals("Run Results|CalcTests|adds|sum", texts(adds, "//ReportNode/Data/Name"));
        assertTrue(new File(folder, "runresults-CalcTests.adds.html").isFile());
        Document divides = JobTestSupport.xml(new File(folder, "runresults-CalcTests.divides.xml"));
        assertEquals("Run Results|CalcTests|divides|/ by zero", texts(divides, "//ReportNode/Data/Name"));
        Document whole = JobTestSupport.runResults(folder);
        String testClass = "/Results/ReportNode/ReportNode[@type='Class']";
        assertEquals("CalcTests|Failed", texts(whole, testClass + "/Data/Name|" + testClass + "/Data/Result"));
        assertEquals("adds|Passed|divides|Failed", texts(whole, testClass + "/ReportNode[@type='Test']/Data/*[self::Name or self::Result]"));
    }
}
