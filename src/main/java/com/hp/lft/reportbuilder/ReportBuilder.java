/*
 * Turns an XML result file into a self-contained HTML report written beside it. The XML goes
 * through XmlToJsonConverter to JSON, device vitals from a Resources/Vitals folder are appended
 * when present, and .json, .css and .html files sharing the XML's base name are written. The page
 * inlines classpath CSS and scripts from /scripts/ and /extensions/, the generated CSS, and the
 * JSON as resultDynData. loadedFiles is shared by getHtmlContent and appendAllScriptFiles so each
 * resource is inlined once, and buildReport resets it at the start of every run.
 */
package com.hp.lft.reportbuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ReportBuilder {

    String scriptsFolder = "/scripts/";
    String extensionsFolder = "/extensions/";

    /**
     * Names of resources already inlined into the page being built; appendAllScriptFiles skips any
     * name found here, so fixed resources must be registered before the scripts folder is scanned.
     */
    List<String> loadedFiles = new ArrayList<String>();

    /**
     * Shared instance behind buildHtmlReport, created on its first call and reused afterwards, so
     * loadedFiles carries over between reports.
     */
    static ReportBuilder reportBuilder = null;

    private static ReportBuilder getReportBuilderInstance() {

        if (reportBuilder == null) {
            reportBuilder = new ReportBuilder();
        }
        return reportBuilder;
    }

    public static String buildHtmlReport(String xmlFilePath) throws Exception {
        return getReportBuilderInstance().buildReport(xmlFilePath);
    }

    public String buildReport(String xmlFilePath) throws Exception {

        // Without this reset, names left from a previous report would make appendAllScriptFiles
        // skip every script this time.
        loadedFiles.clear();

        if (xmlFilePath == null || xmlFilePath.isEmpty())
            throw new IllegalArgumentException("XML report file path is empty");

        File xmlFile = new File(xmlFilePath);

        if (!xmlFile.exists())
            throw new IllegalArgumentException("XML report file" + xmlFilePath + " could not be found");

        // Base name of the report, e.g. "/out/run1.xml" gives "run1", from which run1.json,
        // run1.css and run1.html are named in the same directory.
        String fileName = Paths.get(xmlFilePath).getFileName().toString().replace(".xml", "");

        XmlToJsonConverter converter = getXmlToJsonConverter();

        String json = converter.convert(xmlFilePath);

        String directoryPath = xmlFile.getParent();

        String jsonFilePath = new File(directoryPath, fileName + ".json").getPath();

        String cssFilePath = new File(directoryPath, fileName + ".css").getPath();

        String htmlFilePath = new File(directoryPath, fileName + ".html").getPath();

        File vitals = Paths.get(directoryPath, "Resources", "Vitals").toFile();

        if (vitals.exists() && vitals.isDirectory()) {
            DeviceVitalsGraph deviceVitalsGraph = new DeviceVitalsGraph(vitals);
            String monitorDataObject = deviceVitalsGraph.getMonitorDataAsJson();
            // The appended text is a second JavaScript statement, so the .json file is then not
            // pure JSON; in the page it follows resultDynData as a separate var monitorData
            // assignment.
            json = json.concat("\n var monitorData = ").concat(monitorDataObject);
        }

        Utils.getUtilsInstance().generateFile(jsonFilePath, json);

        // Icon keys are collected during convert above, so this call must come after it; it yields
        // null when the XML had no IconKey text.
        Set<String> iconKeys = converter.getValues("IconKey");

        // The CSS file has to exist before getHtmlContent, which reads it back from cssFilePath
        // and inlines it.
        CSSBuilder.getCssBuilderInstance().build(cssFilePath, iconKeys);

        String htmlContent = getHtmlContent(json, cssFilePath);

        Utils.getUtilsInstance().generateFile(htmlFilePath, htmlContent);

        return htmlFilePath;
    }

    /**
     * Builds one page: all CSS goes into a single style block, then one script block holds
     * resultDynData, res.min-dyn.js, the remaining scripts-folder files and finally extMain.js, in
     * that order.
     */
    String getHtmlContent(String json, String cssFilePath) throws IOException {

        StringBuilder htmlContent = new StringBuilder();

        htmlContent.append("<!DOCTYPE html><html style='margin: 0;padding: 0;height: 100%;width: 100%;'><head>");

        htmlContent.append("<meta http-equiv='X-UA-Compatible' content='IE=Edge'/>");

        htmlContent.append("<meta name='revised' content='12.52.11.22' />");

        htmlContent.append("<title>Report</title>");

        htmlContent.append("<style>");

        // Appending scripts/style.min-dyn.css
        htmlContent.append(getResourceFile(scriptsFolder + "style.min-dyn.css"));

        // Appending scripts/nv_d3.min.css
        htmlContent.append(getResourceFile(scriptsFolder + "nv_d3.min.css"));

        // Appending extensions/extStyles.css
        htmlContent.append(getResourceFile(extensionsFolder + "extStyles.css"));

        // Registering these names stops appendAllScriptFiles from inlining the two scripts-folder
        // stylesheets a second time as script text.
        loadedFiles.add("style.min-dyn.css");

        loadedFiles.add("nv_d3.min.css");

        loadedFiles.add("extStyles.css");

        // Appending css file
        if (cssFilePath != null && !cssFilePath.isEmpty()) {
            String dynCSSString = Utils.getUtilsInstance().readFromFile(cssFilePath);
            if (dynCSSString != null && !cssFilePath.isEmpty())
                htmlContent.append(dynCSSString);
        }

        htmlContent.append("</style><script>");

        // Appending dynamic report json variable
        if (json != null && !json.isEmpty()) {
            // E.g. a json of {"a":1} becomes var resultDynData={"a":1};
            String dynJSStr = String.format("var %s=%s;", "resultDynData", json);
            htmlContent.append(dynJSStr);
        }

        // Appending scripts/res.min-dyn.js
        htmlContent.append(getResourceFile(scriptsFolder + "res.min-dyn.js"));

        loadedFiles.add("res.min-dyn.js");

        // Appending all other scripts
        List<String> scriptFiles = getScriptFilesNames();

        // Entries already in loadedFiles, such as res.min-dyn.js above, are skipped, so each
        // script is inlined once.
        htmlContent.append(appendAllScriptFiles(scriptFiles));

        // Appending extensions/extMain.js
        htmlContent.append(getResourceFile(extensionsFolder + "extMain.js"));

        htmlContent.append("</script>");

        // Appending system monitor div
        htmlContent.append("</head><body>");
        htmlContent.append("<div style='display:none;'>");
        htmlContent.append("<div id='system_monitor' class='tab-pane'></div>");
        htmlContent.append("</div>");
        htmlContent.append("</body></html>");

        return htmlContent.toString();
    }

    XmlToJsonConverter getXmlToJsonConverter() {
        return new XmlToJsonConverter();
    }

    /**
     * When the class was loaded from a jar, entries under scripts/ are listed with that prefix
     * removed, e.g. scripts/lib/a.js becomes lib/a.js; only the folder entry itself is left out.
     * Otherwise the scripts folder is read as a resource stream and split into one name per line.
     * Failures are printed and whatever was collected is returned.
     */
    private ArrayList<String> getScriptFilesNames() {
        ArrayList<String> list = new ArrayList<String>();
        JarFile jarFile = null;
        try {
            File file = Paths.get(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).toFile();

            if (file.exists() && file.isFile()) {
                //Using Jar Java.util
                jarFile = new JarFile(file);
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    JarEntry jarEntry = entries.nextElement();
                    if (jarEntry.getName().startsWith("scripts/") && !jarEntry.getName().equals("scripts/"))
                        list.add(jarEntry.getName().replace("scripts/", ""));
                }
            } else {
                //Using resource as stream
                String[] scripts = getResourceFile(scriptsFolder).split(System.lineSeparator());
                for (int i = 0; i < scripts.length; i++) {
                    list.add(scripts[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeClose(jarFile);
        }
        return list;
    }

    private static void safeClose(JarFile jarFile) {
        if (jarFile != null) {
            try {
                jarFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads UTF-8 text line by line, removes U+FEFF from lines that start with it, and ends every
     * line, the last included, with the platform separator; a null stream gives an empty string.
     */
    private String getFileContent(InputStream is) throws IOException {

        StringBuilder buf = new StringBuilder();

        // Missing resource yields empty content
        if (is == null)
            return buf.toString();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF8"))) {
            String str;

            while ((str = reader.readLine()) != null) {

                // Removal of BOM characters
                if (str.startsWith("\uFEFF")) {
                    str = str.replace("\uFEFF", "");
                }

                buf.append(str).append(System.lineSeparator());
            }
        }

        return buf.toString();
    }

    /**
     * Each name not yet in loadedFiles is inlined and then recorded, so a name listed twice is
     * appended once.
     */
    private String appendAllScriptFiles(List<String> scriptFiles) {

        StringBuilder sb = new StringBuilder();

        for (String fileEntry : scriptFiles) {

            if (loadedFiles.contains(fileEntry))
                continue;

            sb.append(getResourceFile(scriptsFolder + fileEntry));

            loadedFiles.add(fileEntry);
        }

        return sb.toString();
    }

    /**
     * The leading slash makes the path resolve from the classpath root; a missing resource or a
     * read error gives an empty string rather than an exception.
     */
    String getResourceFile(String fileEntry) {
        try {
            try (InputStream is = this.getClass().getResourceAsStream(fileEntry)) {

                String fileContent = getFileContent(is);

                // 65279 is U+FEFF; dropping it keeps a byte order mark out of the assembled page.
                if (!fileContent.isEmpty() && fileContent.charAt(0) == 65279)
                    fileContent = fileContent.substring(1);

                return fileContent;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
