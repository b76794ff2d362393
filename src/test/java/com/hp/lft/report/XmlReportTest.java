/*
 * Checks that flushing an XML report into an existing file whose content is an unclosed Operations
 * element raises ReportException.
 */
package com.hp.lft.report;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlReportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(expected = ReportException.class)
    public void flushingIntoAnExistingFileThatIsNoXmlFailsInsteadOfWritingNothing() throws Exception {
        ModifiableReportConfiguration configuration = new ModifiableReportConfiguration();
        configuration.setTargetDirectory(folder.getRoot().getPath());
        // The reporter is initialised against a temporary folder before the XmlReport is built
        // from the internal reporter instance.
        DefaultReporter.getInstance().init(configuration);
        File flushed = folder.newFile("temp.xml");
        Files.write(flushed.toPath(), "<Operations>".getBytes());

        new XmlReport(DefaultReporter.getInternalReporterInstance()).generate(flushed.getPath(), true);
    }
}
