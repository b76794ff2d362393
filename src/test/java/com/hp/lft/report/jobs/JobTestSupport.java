package com.hp.lft.report.jobs;

import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.Reporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Starts a report in a target directory of a test and reads what the report wrote. */
final class JobTestSupport {
    private JobTestSupport() {
    }

    /** Reporter.init with the given directory as target directory; returns the report folder. */
    static File init(File targetDirectory) throws Exception {
        ModifiableReportConfiguration configuration = new ModifiableReportConfiguration();
        configuration.setTargetDirectory(targetDirectory.getPath());
        Reporter.init(configuration);
        // Only the target directory is set, so the report goes into its default RunResults folder.
        return new File(targetDirectory, "RunResults");
    }

    static Document xml(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    static Document runResults(File reportFolder) throws Exception {
        return xml(new File(reportFolder, "runresults.xml"));
    }

    static String text(Object xmlNode, String xpath) throws Exception {
        // Returns the string value of the first matching node, or "" when nothing matches.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, xmlNode);
    }

    /** The text of each node the xpath selects, joined by '|'. */
    static String texts(Object xmlNode, String xpath) throws Exception {
        // Nodes are returned in document order.
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, xmlNode, XPathConstants.NODESET);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < nodes.getLength(); i++) {
            // No separator goes before the first text, and an empty node set gives "".
            texts.append(i == 0 ? "" : "|").append(nodes.item(i).getTextContent());
        }
        return texts.toString();
    }

    static String read(File file) throws Exception {
        // The report files are read as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
