/*
 * Builds an XML run-results document with the standard DOM API from the tree of run units held by
 * the reporter's report model, then saves it to a file. In normal mode generateReportToFile writes
 * a Results root holding a GeneralInfo block and the recursive ReportNode tree that buildReport
 * produces. Each ReportNode's Data block is filled by addCommonChildsToDataNode and the per-type
 * handlers, and ancestor wrappers are added above the start node. In flush mode it instead appends
 * the operation-level nodes from buildOperationReport to an existing file's root element, or to a
 * fresh Operations root. Every helper writes through the shared doc field, so doc must be set
 * before any of them runs.
 */
package com.hp.lft.report;

import com.hp.lft.report.internal.ImageDetails;
import com.hp.lft.report.internal.ImageType;
import com.hp.lft.report.internal.InternalReporter;
import com.hp.lft.report.internal.ReportEventType;
import com.hp.lft.report.internal.ReportModel;
import com.hp.lft.report.internal.ReportUtils;
import com.hp.lft.report.internal.RunUnitNode;
import com.hp.lft.report.internal.RunUnitNodeBase;
import com.hp.lft.report.internal.RunUnitOperationNode;
import com.hp.lft.report.internal.RunUnitVerificationNode;
import com.hp.lft.report.internal.TestObjectData;
import com.hp.lft.sdk.GeneralReplayException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class XmlReport implements Report
{
    /**
     * Output styles for formatDuration: SECONDS gives a whole number of seconds rounded up,
     * HHMMSSFFF gives a clock-style string with milliseconds.
     */
    private enum DurationFormat
    {
        SECONDS,
        HHMMSSFFF
    }

    /**
     * Report model read from the reporter at construction; its root node is the default tree root,
     * and its environment, tested-application and general-info maps supply the header fields.
     */
    private ReportModel reportContext;
    private InternalReporter reporter;
    /**
     * DOM document under construction; it is replaced on every generateReportToFile call, and
     * every node-creating helper depends on it.
     */
    private Document doc;
    /**
     * Matches strings made only of ASCII letters, digits and spaces, including the empty string;
     * validateElement wraps any leaf text that fails this pattern in a CDATA section.
     */
    private Pattern specialCharsPattern;
    /**
     * Element names that validateElement skips entirely, so neither those elements nor anything
     * beneath them is checked or rewritten to CDATA.
     */
    private List<String> fieldsWithoutValidation = new ArrayList<String>();
    /**
     * Container event types that buildOperationReport dissolves in flush mode, so that only their
     * descendant nodes reach the output.
     */
    private List<ReportEventType> notSupportedTypesForFlushingOperations = new ArrayList<ReportEventType>();
    /**
     * Output folder captured once at construction; it is the base for runresults.xml and for the
     * Resources/Vitals check on Run nodes.
     */
    private String generatedReportPath;

    /**
     * Initialize the XML report with the current sessions reporter - the reporter is responsible to get the model of the current session 
     * @param reporter Current session reporter
     * @see InternalReporter
     */
    public XmlReport(InternalReporter reporter)
    {
        // The reporter is dereferenced right away, so a null reporter fails here with a
        // NullPointerException rather than in generate().
        this.reporter = reporter;
        this.reportContext = reporter.getReportModel();

        // These element names are excluded from the special-character check in validateElement.
        this.fieldsWithoutValidation.add("Description");
        this.fieldsWithoutValidation.add("StartTime");
        this.fieldsWithoutValidation.add("Type");

        specialCharsPattern = Pattern.compile("^[a-zA-Z0-9 ]*$");

        generatedReportPath = reporter.getRuntimeSettings().getGeneratedReportPath();

        // The flush exclusion list must be filled before any flush-mode generation, because
        // isSupportedType only reads it.
        initOperationsToFlush();
    }

    /**
     * Fills the exclusion list that isSupportedType consults; adding a type here makes flush mode
     * hoist that type's children into its place instead of emitting its own node.
     */
    private void initOperationsToFlush()
    {
        // all of these types will not be part of the flush actions
        notSupportedTypesForFlushingOperations.add(ReportEventType.Run);
        notSupportedTypesForFlushingOperations.add(ReportEventType.Assembly);
        notSupportedTypesForFlushingOperations.add(ReportEventType.Package);
        notSupportedTypesForFlushingOperations.add(ReportEventType.Class);
        notSupportedTypesForFlushingOperations.add(ReportEventType.ClassCase);
        notSupportedTypesForFlushingOperations.add(ReportEventType.Test);
        notSupportedTypesForFlushingOperations.add(ReportEventType.Suite);
        notSupportedTypesForFlushingOperations.add(ReportEventType.TestContainer);
    }

    /**
     * Generate the report to a runresults.xml file under the generated report path
     * @return RunResults full path
     * @throws ReportException
     */
    @Override
    public String generate() throws ReportException
    {
        // Requires runtime settings because the output folder and the Run node's title and
        // description both come from them.
        if ((reporter != null) && reporter.getRuntimeSettings() != null)
        {
            // Output always goes to runresults.xml directly under the generated report folder,
            // starting from the model's root node in normal mode.
            String xmlFilePath = ReportUtils.Io.pathCombine(generatedReportPath, "runresults.xml");
            return this.generateReportToFile(xmlFilePath, false, reportContext.getRootNode());
        }
        throw new ReportException("Reporter is not configured");
    }

    /**
     * Generate the report to a user defined xml file
     * @param xmlFilePath xml file path
     * @param flushOperations set to true if the report includes single operations that already finished running
     * @return RunResults full path
     * @throws ReportException
     */
    public String generate(String xmlFilePath, boolean flushOperations) throws ReportException
    {
        // Unlike the no-argument overload, this skips the runtime-settings check and writes to the
        // caller's path; passing true selects the flush path.
        return this.generateReportToFile(xmlFilePath, flushOperations, reportContext.getRootNode());
    }

    /**
     * Generate XML out of the run units tree
     * @param xmlFilePath xml file path
     * @param flushOperations set to true if the report includes single operations that already finished running
     * @param rootRunUnitNode Tree root node (start the report generation only from the root unit)
     * @return RunResults full path
     * @throws ReportException
     */
    @Override
    public String generateReportToFile(String xmlFilePath, boolean flushOperations, RunUnitNode rootRunUnitNode) throws ReportException
    {
        // Wraps the parser-configuration, SAX and I/O checked exceptions in ReportException,
        // keeping the cause for the last two.
        try
        {
            DocumentBuilderFactory  documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // These features make the parser reject DOCTYPE declarations and leave external
            // entities unresolved when flush mode parses an existing file.
            documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // A fresh empty document per call, so no nodes carry over from an earlier generation.
            doc = documentBuilder.newDocument();
            if (!flushOperations)
            {
                Element rootNode = doc.createElement("Results");
                doc.appendChild(rootNode);
                // GeneralInfo is placed before the run tree, so it is always the first child of
                // Results.
                rootNode.appendChild(getGeneralInfoNode());
                // Validation runs on the subtree before ancestor wrappers are added, so the
                // wrapper Data blocks built later skip the CDATA rewrite.
                Iterable<Node> elementList = buildReport(rootRunUnitNode);
                for (Node element : elementList)
                {
                    validateElement(element);
                }

                // The cast holds because buildReport always returns an ArrayList holding exactly
                // one ReportNode.
                elementList = addParentNodesToList(rootRunUnitNode, (List<Node>)elementList);
                appendChilds(rootNode, elementList);
            }
            else
            {
                // Flush mode either extends an earlier flush file or starts a new one; in both
                // cases operations are gathered from the model's root, not from rootRunUnitNode.
                if (ReportUtils.Io.fileExists(xmlFilePath))
                {
                    // The parsed document replaces the empty one, so later appends and the save
                    // all act on the file's existing contents.
                    doc = documentBuilder.parse(xmlFilePath);
                    doc.getDocumentElement().normalize();
                    Iterable<Node> operations = buildOperationReport(reportContext.getRootNode());
                    for (Node element : operations)
                    {
                        validateElement(element);
                    }

                    // getDocumentElement returns null for a document with no root element, and in
                    // that case nothing is appended, though the parsed file is still saved back.
                    Element oldOperationsElement = doc.getDocumentElement();
                    if (oldOperationsElement != null)
                    {
                        // documentAppendChilds appends to doc.getFirstChild(), which here is the
                        // root element of the parsed file.
                        documentAppendChilds(operations);
                    }
                }
                else
                {
                    Iterable<Node> operations = buildOperationReport(reportContext.getRootNode());
                    for (Node element : operations)
                    {
                        validateElement(element);
                    }

                    // Creates the Operations root with an empty text child, then adds the
                    // operation nodes under it.
                    Node operationsElement = getNode("Operations", "");
                    appendChilds(operationsElement, operations);
                    doc.appendChild(operationsElement);
                }
            }

            // Saving comes last so the file holds the fully validated document; the same path is
            // returned to the caller.
            ReportUtils.saveXml(doc, xmlFilePath);
            return xmlFilePath;
        }
        catch (ParserConfigurationException ex)
        {
            throw new ReportException(ex.getMessage());
        }
        catch (SAXException e) {
            throw new ReportException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ReportException(e.getMessage(), e);
        }
    }

    /**
     * Wraps the generated subtree in one ReportNode per ancestor, walking up to the top of the
     * tree. Each ancestor is first given the start node's status. Example: start C with parent B
     * and grandparent A turns [C] into [B[C]] and then into [A[B[C]]].
     */
    private List<Node> addParentNodesToList(RunUnitNode rootRunUnitNode, List<Node> elementList)
    {
        RunUnitNodeBase p = rootRunUnitNode.getParent();
        for (; p != null; p = p.getParent())
        {
            // This changes the status stored in the model's ancestor nodes, not only the XML, so
            // the Result field written for each wrapper matches the start node.
            if (p.getStatus() != rootRunUnitNode.getStatus())
            {
                p.setStatus(rootRunUnitNode.getStatus());
            }

            elementList = appendParent(p, elementList);
        }

        return elementList;
    }

    /**
     * Builds a ReportNode with a Data block for the ancestor and moves the first node of the list
     * under it; any further nodes in the list are left out. It returns a new one-element list,
     * which the walk in addParentNodesToList then wraps again.
     */
    private List<Node> appendParent(RunUnitNodeBase parent, List<Node> elementList)
    {
        Element element = doc.createElement("ReportNode");
        Element dataNode = doc.createElement("Data");
        element.setAttribute("type", parent.getReportEventType().toString());
        addCommonChildsToDataNode(dataNode, parent);

        element.appendChild(dataNode);
        element.appendChild(elementList.iterator().next());
        List<Node> retList = new ArrayList<Node>();
        retList.add(element);
        return retList;
    }

    /**
     * NodeList overload that walks the list through the iterable adapter.
     */
    private void appendChilds(Node element, NodeList childNodes)
    {
        Iterable<Node> list = iterable(childNodes);
        for (Node child : list)
        {
            element.appendChild(child);
        }
    }

    private void appendChilds(Node element, Iterable<Node> childNodes)
    {
        for (Node child : childNodes)
        {
            element.appendChild(child);
        }
    }

    /**
     * Appends to the document's first child, which in flush mode is the root element of the parsed
     * file; the order of the operations is preserved.
     */
    private void documentAppendChilds(Iterable<Node> childNodes)
    {
        for (Node child : childNodes)
        {
            doc.getFirstChild().appendChild(child);
        }
    }

    /**
     * True for every event type outside the flush exclusion list, such as steps and verifications.
     */
    private boolean isSupportedType(RunUnitNodeBase runUnit)
    {
        return !notSupportedTypesForFlushingOperations.contains(runUnit.getReportEventType());
    }

    /**
     * Recursively turns a run unit into one ReportNode. Composite RunUnitNode instances get a Data
     * block plus their children's ReportNodes in order, while plain nodes get only a Data block.
     * The result is always a single-element list, which the caller's cast relies on.
     */
    private Iterable<Node> buildReport(RunUnitNodeBase baseRuNode)
    {
        Element element = doc.createElement("ReportNode");
        Element dataNode = doc.createElement("Data");

        RunUnitNode ruNode;

        // ReportUtils.as yields null when the node is not a RunUnitNode, which sends leaf nodes to
        // the else branch.
        if ((ruNode = ReportUtils.as(RunUnitNode.class, baseRuNode)) != null)
        {
            ReportEventType ruNodeType = ruNode.getReportEventType();
            // Composite nodes get the display type name through getTypeAttribute, while leaves use
            // the raw enum name.
            element.setAttribute("type", getTypeAttribute(ruNode));

            addCommonChildsToDataNode(dataNode, ruNode);

            // Only the Run node carries environment, tested-application, tool name and tool
            // version details, all inside its Data block.
            if (ruNodeType == ReportEventType.Run)
            {
                dataNode.appendChild(getEnvironmentNode());
                dataNode.appendChild(getTestedApplicationNode());
                appendChildNode(dataNode, "ToolName", "LeanFT");
                appendChildNode(dataNode, "ToolVersion", getEnvironmentInfoValue("product_version"));

                // The System Monitor link is added only when a Resources/Vitals folder exists
                // under the output folder, and it points there with a file URI.
                Path deviceVitalsPath = Paths.get(this.generatedReportPath, "Resources", "Vitals");
                if (deviceVitalsPath.toFile().exists())
                {
                    Map<String, String>linkNodeAttributes = new HashMap<String, String>();
                    linkNodeAttributes.put("type", "CountersMonitorResults");
                    linkNodeAttributes.put("displayname", "System Monitor");
                    linkNodeAttributes.put("reference", deviceVitalsPath.toUri().toString());
                    dataNode.appendChild(getNode("Links", "", false, linkNodeAttributes));
                }
            }

            element.appendChild(dataNode);

            // go over child nodes and append the results
            for (RunUnitNodeBase childRuNode : ruNode.getChildRunUnits())
            {
                // Depth-first recursion; each child's single ReportNode is appended after this
                // node's Data, keeping the model's child order.
                Iterable<Node> elements = buildReport(childRuNode); 
                for(Node resultNode : elements)
                {
                    element.appendChild(resultNode);
                }
            }
        }
        else
        {
            // Leaf run units have no children, so recursion stops here.
            element.setAttribute("type", baseRuNode.getReportEventType().toString());

            addCommonChildsToDataNode(dataNode, baseRuNode);

            element.appendChild(dataNode);
        }

        List<Node> list = new ArrayList<Node>();
        list.add(element);
        return list;
    }

    /**
     * Flush-mode variant of buildReport. Supported nodes come back as one ReportNode holding their
     * Data and their children. Excluded container types such as Run, Test or Suite instead return
     * their built children directly, so nested containers collapse and only operation-level
     * ReportNodes reach the Operations root.
     */
    private Iterable<Node> buildOperationReport(RunUnitNodeBase baseRuNode)
    {
        Element element = doc.createElement("ReportNode");
        Element dataNode = doc.createElement("Data");
        RunUnitNode ruNode;
        if ((ruNode = ReportUtils.as(RunUnitNode.class, baseRuNode)) != null)
        {
            ReportEventType ruNodeType = ruNode.getReportEventType();
            element.setAttribute("type", getTypeAttribute(ruNode));

            addCommonChildsToDataNode(dataNode, ruNode);

            // For excluded types the Data block is built but never attached, so only their
            // children survive.
            if (isSupportedType(ruNode))
            {
                element.appendChild(dataNode);
            }

            for (RunUnitNodeBase childRuNode : ruNode.getChildRunUnits())
            {
                Iterable<Node> elements = buildOperationReport(childRuNode);
                for(Node resultNode : elements )
                {
                    element.appendChild(resultNode);
                }
            }

            // The same check as above, made after the children are appended, so an excluded node
            // hands back exactly those children.
            if (!isSupportedType(ruNode))
            {
                // a copy: the live child list would shrink while the caller moves its nodes to another element
                List<Node> childNodes = new ArrayList<Node>();
                for (Node childNode : iterable(element.getChildNodes()))
                {
                    childNodes.add(childNode);
                }
                return childNodes;
            }
        }
        else
        {
            element.setAttribute("type", baseRuNode.getReportEventType().toString());

            addCommonChildsToDataNode(dataNode, baseRuNode);

            element.appendChild(dataNode);
        }

        List<Node> list = new ArrayList<Node>();
        list.add(element);
        return list;
    }

    /**
     * Maps the two business event types to spaced display names; every other type uses its enum
     * name as is.
     */
    private String getTypeAttribute(RunUnitNodeBase node)
    {
        switch(node.getReportEventType())
        {
            case BusinessProcess:
                return "Business Process";
            case BusinessComponent:
                return "Business Component";
            default:
                return node.getReportEventType().toString();
        }
    }

    /**
     * Fills a Data element in a fixed order: Name, Description, StartTime, Result, an optional
     * ErrorText, Links, Duration, an optional Snapshot and finally Extension/Any. The Any block is
     * filled by the handler chosen by event type, and verification nodes drop Duration.
     */
    private void addCommonChildsToDataNode(Node dataNode, RunUnitNodeBase baseRuNode)
    {
        String name = baseRuNode.getName();
        String duration = formatDuration(baseRuNode.getDuration(), DurationFormat.HHMMSSFFF);
        String description = baseRuNode.getHtmlDescription();

        // For the Run node the stored name and description are replaced by the runtime title and
        // description. An empty title falls back to "Run Results" and an empty description to a
        // single space.
        if (baseRuNode.getReportEventType() == ReportEventType.Run)
        {
            name = reporter.getRuntimeSettings().getTitle();
            if(ReportUtils.isNullOrEmpty(name))
            {
                name = "Run Results";
            }
            description = reporter.getRuntimeSettings().getDescription();
            if(ReportUtils.isNullOrEmpty(description))
            {
                // With a single space, Description takes the CDATA branch below instead of
                // becoming a plain empty element.
                description = " ";
            }
        }

        appendChildNode(dataNode, "Name", name);

        // Non-null descriptions go into CDATA so any HTML inside stays unparsed; null gives an
        // empty text element.
        if (description != null)
        {
            dataNode.appendChild(getCDataNode("Description", description));
        }
        else
            appendChildNode(dataNode, "Description", "");

        // StartTime uses the Date overload, which formats as yyyy-MM-dd HH:mm:ss.
        appendChildNode(dataNode, "StartTime", baseRuNode.getTime());
        // A null status gives an empty Result element rather than the text "null".
        appendChildNode(dataNode, "Result", (baseRuNode.getStatus() != null) ? baseRuNode.getStatus().toString() : "");

        // ErrorText is present only when an exception was recorded; its HTML content comes from
        // getErrorString.
        if ((baseRuNode.getException() != null))
        {
            appendChildNode(dataNode, "ErrorText", getErrorString(baseRuNode));
        }

        // An empty Links element always comes before Duration; only the Run node adds a second,
        // filled Links element earlier.
        appendChildNode(dataNode, "Links", "");

        Element extensionNode = doc.createElement("Extension");
        Element anyNode = doc.createElement("Any");                

        // The handle is kept so the verification branch can remove this exact node again.
        Node durationNode = appendChildNode(dataNode, "Duration", duration);

        ReportEventType nodeType = baseRuNode.getReportEventType();
        // Step and Mix nodes are cast to RunUnitOperationNode in handleOperationNode, so these
        // types must be operation nodes.
        if ((nodeType == ReportEventType.Step) || (nodeType == ReportEventType.Mix))
        {
            handleOperationNode(baseRuNode, anyNode);
        }
        else if (baseRuNode.getReportEventType() == ReportEventType.Verification)
        {
            dataNode.removeChild(durationNode); // verification nodes carry no duration
            handleVerificationNode(baseRuNode, anyNode);
        }
        else if (baseRuNode.getReportEventType() == ReportEventType.BusinessComponent)
        {
            handleBusinessComponentNode(baseRuNode, anyNode);
        }
        else
        {
            handleDefaultExtension(baseRuNode, anyNode);
        }

        // A custom image is written only when its path is non-empty. A Snapshots image becomes a
        // Data-level Snapshot element carrying the path both as an attribute and as a child, and
        // any other type becomes StepCustomImagePath inside Any.
        ImageDetails imageDetails = baseRuNode.getImageDetails();
        if (imageDetails != null && !ReportUtils.isNullOrEmpty(imageDetails.getPath()))
        {
            String imagePath = imageDetails.getPath();
            // Snapshot is appended after Duration, so it sits just before Extension in the Data
            // block.
            if (imageDetails.getImageType() == ImageType.Snapshots)
            {
                Element snapshotNode = getNode("Snapshot", null);
                Element referenceNode = getNode("reference", imagePath);
                snapshotNode.setAttribute("reference", imagePath);
                snapshotNode.appendChild(referenceNode);
                dataNode.appendChild(snapshotNode);
            }
            else
            {
                anyNode.appendChild(getNode("StepCustomImagePath", imagePath));
            }
        }

        // Extension is appended last, after every optional field, so it always closes the Data
        // block.
        extensionNode.appendChild(anyNode);
        dataNode.appendChild(extensionNode);
    }

    /**
     * Writes the default IconKey and IsHtmlErrorText entries, then adds an Automation Details
     * section only when the additional data has all of ClassName, MethodName and PathToFile. The
     * section holds a JAR pair and a "Class.Method" pair.
     */
    private void handleBusinessComponentNode(RunUnitNodeBase baseRuNode, Element anyNode)
    {
        Map<String, Object> reportAdditionalData = baseRuNode.getReportAdditionalData();

        // The additional data is read before this check, but nothing is written when there is no
        // Any element.
        if (anyNode == null)
        {
            return;
        }

        handleDefaultExtension(baseRuNode, anyNode);

        // If any one of the three keys is missing the section is left out completely rather than
        // written partly filled.
        if (reportAdditionalData == null || !(reportAdditionalData.containsKey("ClassName") && reportAdditionalData.containsKey("MethodName") && reportAdditionalData.containsKey("PathToFile")))
        {
            return;
        }

        // The section is marked as nested so it is laid out inside the node's Any block.
        Element dataSection = createNewDataSection(true, false);
        Element captionSection = createNewCaptionSection("Automation Details", false);
        dataSection.appendChild(captionSection);

        Element jarDataPair = createNewDataPair("JAR", false);
        jarDataPair.appendChild(createNewContentSection((String) reportAdditionalData.get("PathToFile"), false));
        dataSection.appendChild(jarDataPair);

        Element qualifiedMethodDataPair = createNewDataPair("Fully Qualified Test Method", false);
        qualifiedMethodDataPair.appendChild(createNewContentSection(reportAdditionalData.get("ClassName") + "." + reportAdditionalData.get("MethodName"), false));
        dataSection.appendChild(qualifiedMethodDataPair);

        anyNode.appendChild(dataSection);
    }

    /**
     * Builds a Content element with text and an ishtml flag telling the viewer whether to render
     * the text as HTML.
     */
    private Element createNewContentSection(String content, boolean isHtml)
    {
        Element contentSection = getNode("Content", content);
        contentSection.setAttribute("ishtml", Boolean.toString(isHtml));
        return contentSection;
    }

    /**
     * CucumberStep nodes get no IconKey entry; every node handled here gets IsHtmlErrorText set to
     * true.
     */
    private void handleDefaultExtension(RunUnitNodeBase baseRuNode, Element anyNode)
    {
        if (!(baseRuNode.getReportEventType() == ReportEventType.CucumberStep))
        {
            anyNode.appendChild(getNode("IconKey", baseRuNode.getReportEventType().toString()));
        }
        anyNode.appendChild(getNode("IsHtmlErrorText", "true"));
    }

    /**
     * Builds the Any block of Step and Mix nodes in order: the test object, the HTML error flag,
     * custom UI elements when an object type is set, an optional bitmap checkpoint, an optional
     * API results section, then an application-model or descriptive object path, and finally
     * HideContextInfo.
     */
    private void handleOperationNode(RunUnitNodeBase baseRuNode, Element anyNode)
    {
        RunUnitOperationNode operationNode = (RunUnitOperationNode)baseRuNode;

        if (operationNode != null)
        {
            anyNode.appendChild(getTestObjectNode(operationNode));
            anyNode.appendChild(getNode("IsHtmlErrorText", "true"));
            // The object type drives both the icon and the custom UI block; with an empty type
            // neither is written.
            String leanFtType = operationNode.getObjectType();
            if (!ReportUtils.isNullOrEmpty(leanFtType))
            {
                anyNode.appendChild(getNode("IconKey", leanFtType));

                Element customUiElements = doc.createElement("CustomUIElements");

                // The label above the operation data defaults to "Data" unless the additional data
                // supplies OperationDataTitle.
                if (operationNode.getReportAdditionalData().containsKey("OperationDataTitle"))
                {
                    customUiElements.appendChild(getNode("DescriptionLabel", operationNode.getReportAdditionalData().get("OperationDataTitle").toString()));
                }
                else
                {
                    customUiElements.appendChild(getNode("DescriptionLabel", "Data"));
                }

                // When a Title key is present, its tooltip is read from TitleToolTip.
                if (baseRuNode.getReportAdditionalData().containsKey("Title"))
                {
                    customUiElements.appendChild(getNode("FlowTreeNodeCaption", baseRuNode.getReportAdditionalData().get("Title").toString()));
                    customUiElements.appendChild(getNode("FlowTreeNodeTooltip", baseRuNode.getReportAdditionalData().get("TitleToolTip").toString()));
                }

                // A Mix node without an exception is a verification-style step, so its error-list
                // icon follows the status: Failed gives VerifyFailure and any other status gives
                // VerifySuccess.
                if (baseRuNode.getReportEventType() == ReportEventType.Mix && baseRuNode.getException() == null)
                {
                    if (baseRuNode.getStatus() == Status.Failed)
                    {
                        customUiElements.appendChild(getNode("ErrorListItemStatusIndicatorIconKey", "VerifyFailure"));
                    }
                    else
                    {
                        customUiElements.appendChild(getNode("ErrorListItemStatusIndicatorIconKey", "VerifySuccess"));
                    }
                }

                anyNode.appendChild(customUiElements);
            }

            Map<String, Object> additionalData = baseRuNode.getReportAdditionalData();
            if (additionalData != null)
            {
                // A checkpoint is written only when both FirstImage and
                // ImageBitmapCheckPointResult are present; the actual and delta images are added
                // when their keys exist.
                if (additionalData.containsKey("FirstImage") && additionalData.containsKey("ImageBitmapCheckPointResult"))
                {
                    Element checkPointElement = doc.createElement("Checkpoint");

                    // type
                    checkPointElement.appendChild(getNode("Type", "Bitmap CheckPoint"));

                    // FirstImageResult
                    if (additionalData.containsKey("FirstImage"))
                    {
                        checkPointElement.appendChild(getNode("bmpChkPointFileExpected", (String)additionalData.get("FirstImage")));
                    }

                    // SecondImagePath
                    if (additionalData.containsKey("SecondImage"))
                    {
                        checkPointElement.appendChild(getNode("bmpChkPointFileActual", (String)additionalData.get("SecondImage")));
                    }

                    // DeltaImagePath
                    if (additionalData.containsKey("DeltaImage"))
                    {
                        checkPointElement.appendChild(getNode("bmpChkPointFileDifferent", (String)additionalData.get("DeltaImage")));
                    }

                    if (anyNode != null)
                    {
                        anyNode.appendChild(checkPointElement);
                    }
                }
            }

            // This reads the same additional-data map again, this time for the nested API entry.
            Map<String, Object> reportAdditionalData = baseRuNode.getReportAdditionalData();
            if (reportAdditionalData != null)
            {
                // The API value is expected to be a map of strings; the caption is always written,
                // and the status sub-caption, output table and external link are each optional.
                if (reportAdditionalData.containsKey("API"))
                {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> apiData = (Map<String, Object>)reportAdditionalData.get("API");
                    if (apiData != null)
                    {
                        Element dataSection = createNewDataSection(false, false);
                        Element captionSection = createNewCaptionSection("API Test Results", false);
                        dataSection.appendChild(captionSection);

                        // The status text is shown as a red HTML sub-caption through
                        // createNewSubCaptionSection.
                        if (apiData.containsKey("APIUFTReportStatus"))
                        {
                            Element subCaptionSection = createNewSubCaptionSection((String)apiData.get("APIUFTReportStatus"), true, true);
                            dataSection.appendChild(subCaptionSection);
                        }

                        // Two pairs are written: a plain "Output Parameters" label, then the table
                        // string itself as an HTML label.
                        if (apiData.containsKey("OutputParamsTable"))
                        {
                            Element outputLabelDataPair = createNewDataPair("Output Parameters", false);
                            Element tableDataPair = createNewDataPair((String) apiData.get("OutputParamsTable"), true);
                            dataSection.appendChild(outputLabelDataPair);
                            dataSection.appendChild(tableDataPair);
                        }

                        // The link is written as an ExtLink element whose href attribute holds the
                        // stored URL and whose text is a fixed caption.
                        if (apiData.containsKey("APIUFTReportLink"))
                        {
                            String link = (String)apiData.get("APIUFTReportLink");
                            Element linkDataPair = createNewDataPair("External Link", true);
                            Element linkElement = getNode("ExtLink", "UFT API Test Report");
                            linkElement.setAttribute("href", link);
                            linkElement.setAttribute("target", "self");
                            linkElement.setAttribute("ishtml", "false");
                            linkDataPair.appendChild(linkElement);
                            dataSection.appendChild(linkDataPair);
                        }

                        anyNode.appendChild(dataSection);
                    }
                }
            } // API report section

            // Application-model data takes priority; the descriptive object path is used only when
            // there is no model data.
            Element appModelNode = getApplicationModelNode(operationNode);
            if (appModelNode != null)
                anyNode.appendChild(appModelNode);
            else
            {
                Element descriptiveNode = getDescriptiveNode(operationNode);
                if (descriptiveNode != null)
                    anyNode.appendChild(descriptiveNode);
            }
        }
        // Appended for every Step and Mix node, so it always closes the Any block.
        anyNode.appendChild(getNode("HideContextInfo", "true"));
    }                            

    /**
     * Builds a section heading element with an ishtml flag.
     */
    private Element createNewCaptionSection(String content, boolean isHtml)
    {
        Element captionSection = getNode("Caption",content);
        captionSection.setAttribute("ishtml", Boolean.toString(isHtml));
        return captionSection;
    }

    /**
     * When isError is set the text is wrapped in a red font tag before it is stored, so the caller
     * should also pass isHtml true for it to render. Example: "Failed" becomes "<font
     * color='red'>Failed</font>".
     */
    private Element createNewSubCaptionSection(String content, boolean isHtml, boolean isError)
    {
        if (isError)
        {
            content = "<font color='red'>" + content + "</font>";            
        }
        Element subCaptionSection = getNode("SubCaption",content);
        subCaptionSection.setAttribute("ishtml", Boolean.toString(isHtml));
        return subCaptionSection;
    }

    /**
     * Builds a DataSection element whose first child is the IsNestedSection flag, followed later
     * by captions and pairs.
     */
    private Element createNewDataSection(boolean isNestedSection, boolean isHtml)
    {
        Element dataSection = getNode("DataSection", "");
        dataSection.appendChild(getNode("IsNestedSection", Boolean.toString(isNestedSection)));
        dataSection.setAttribute("ishtml", Boolean.toString(isHtml));
        return dataSection;
    }

    /**
     * Builds a DataPair element with its Label already attached; callers append a Content or link
     * element after it.
     */
    private Element createNewDataPair(String label, boolean isHtml)
    {
        Element dataPair = getNode("DataPair", "");
        Element labelNode = getNode("Label", label);
        labelNode.setAttribute("ishtml", Boolean.toString(isHtml));
        dataPair.appendChild(labelNode);
        return dataPair;
    }

    /**
     * Writes the verification's operation and data, the HTML error flag, and an icon and list
     * indicator chosen by status, where only Failed counts as failure. It also hides the flow-tree
     * status indicator.
     */
    private void handleVerificationNode(RunUnitNodeBase baseNode, Element anyNode)
    {
        // Reached only for the Verification event type, which must therefore be a
        // RunUnitVerificationNode.
        RunUnitVerificationNode verificationNode = (RunUnitVerificationNode)baseNode;
        Element verification = doc.createElement("Verification");
        Element operation = getNode("Operation", verificationNode.getOperation());
        Element data = getNode("Data", verificationNode.getData());
        verification.appendChild(operation);
        verification.appendChild(data);

        anyNode.appendChild(verification);
        anyNode.appendChild(getNode("IsHtmlErrorText","true"));

        //Set the customUIElements
        Element customUIElements = doc.createElement("CustomUIElements");
        if (baseNode.getStatus() == Status.Failed)
        {
            customUIElements.appendChild(getNode("ErrorListItemStatusIndicatorIconKey","VerifyFailure"));
            anyNode.appendChild(getNode("IconKey","VerifyFailure"));
        }
        else
        {
            customUIElements.appendChild(getNode("ErrorListItemStatusIndicatorIconKey","VerifySuccess"));
            anyNode.appendChild(getNode("IconKey","VerifySuccess"));
        }
        // Always hides the flow-tree status indicator for verifications, whatever the status.
        customUIElements.appendChild(getNode("HideFlowTreeNodeStatusIndicator","true"));
        anyNode.appendChild(customUIElements);
    }

    /**
     * Builds the HTML ErrorText. A GeneralReplayException on an operation node gets a bold lead
     * line naming the verification for Mix nodes or the operation otherwise, followed by the
     * XML-escaped stack trace inside a pre block. Other exceptions get the pre block only.
     */
    private String getErrorString(RunUnitNodeBase baseRuNode)
    {
        String operationFailureMessage = "";
        if ((baseRuNode.getException() instanceof GeneralReplayException) && (baseRuNode instanceof RunUnitOperationNode))
        {
            if(baseRuNode.getReportEventType() == ReportEventType.Mix)
            {
                operationFailureMessage = String.format("<b>Verification '%s' failed:</b><BR/>",((RunUnitOperationNode)baseRuNode).getName());
            }
            else
            {
                operationFailureMessage = String.format("<b>Operation '%s' failed:</b><BR/>",((RunUnitOperationNode)baseRuNode).getName());
            }
        }
        // The trace is escaped so characters such as < in exception messages do not break the HTML
        // markup that the viewer renders.
        return operationFailureMessage + "<pre>" + ReportUtils.xmlEscapeText( getStackTrace(baseRuNode.getException()) ) + "</pre>";
    }

    /**
     * Captures the full printed trace, including causes, as a string.
     */
    private String getStackTrace(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true );
        throwable.printStackTrace( printWriter );
        // Removing carriage returns leaves only \n line breaks inside the pre block.
        return stringWriter.getBuffer().toString().replaceAll("\r", "");
    }

    /**
     * Builds the TestObject element: an optional Path of named objects, then Operation,
     * OperationData as CDATA, and Properties. Properties with a null value and path objects with
     * an empty name are skipped.
     */
    private Element getTestObjectNode(RunUnitOperationNode operationNode)
    {
        Element propertiesNode = doc.createElement("Properties");

        Map<String,String> properties = operationNode.getProperties();
        if (properties != null)
        {
            for(Map.Entry<String,String> property : properties.entrySet())
            {
                // Null values are skipped rather than written as empty CDATA.
                if(property.getValue() == null)
                {
                    continue;
                }
                Element propertyNode = doc.createElement("Property");
                propertyNode.appendChild(getCDataNode("Name", property.getKey()));
                propertyNode.appendChild(getCDataNode("Value", property.getValue()));
                propertiesNode.appendChild(propertyNode);
            }
        }
        Element testObjectNode = doc.createElement("TestObject");

        Element pathNode = doc.createElement("Path");

        // When the path list is null no Path element is written at all; an empty list gives an
        // empty Path element.
        Collection<TestObjectData> objectPathList = operationNode.getObjectPathList();
        if (objectPathList != null)
        {        	
            for(TestObjectData obj : objectPathList)
            {
                String objName = obj.getName();
                if(objName == null || objName.isEmpty())
                {
                    continue;
                }

                Element objectNode = doc.createElement("Object");
                objectNode.appendChild(getNode("Type", obj.getType()));
                objectNode.appendChild(getCDataNode("Name", objName));

                pathNode.appendChild(objectNode);
            }
            testObjectNode.appendChild(pathNode);
        }

        // OperationData uses the node's HTML description in CDATA so its markup is kept as is.
        testObjectNode.appendChild(getNode("Operation", operationNode.getOperation()));
        testObjectNode.appendChild(getCDataNode("OperationData", operationNode.getHtmlDescription()));
        testObjectNode.appendChild(propertiesNode);

        return testObjectNode;
    }

    /**
     * Returns null when the node has no app-model data, which makes handleOperationNode use the
     * descriptive path instead. Otherwise it writes the model's logical and class names and, if
     * the AppModelHierarchy key holds a list, a TestObject/Path with one Object per named entry.
     */
    private Element getApplicationModelNode(RunUnitOperationNode operationNode)
    {
        Element applicationModelNode = null;
        Map<String, Object> appModelData = operationNode.getAppModelData();
        if (appModelData != null)
        {
            applicationModelNode = doc.createElement("ApplicationModel");

            // Missing keys become empty text, because getNode turns null values into empty
            // strings.
            applicationModelNode.appendChild(getNode("LogicalName", (String) appModelData.get("AppModelName")));
            applicationModelNode.appendChild(getNode("ClassName", (String) appModelData.get("AppModelClassName")));

            Element appModelTestObjectNode = doc.createElement("TestObject");

            // If the hierarchy key is missing or null, no TestObject element is attached to the
            // model node.
            if (appModelData.containsKey("AppModelHierarchy"))
            {
                @SuppressWarnings("unchecked")
                List<TestObjectData> appModelHierarchyList = (List<TestObjectData>) appModelData.get("AppModelHierarchy");

                if (appModelHierarchyList != null)
                {
                    Element pathNode = doc.createElement("Path");

                    for (TestObjectData appModelObj : appModelHierarchyList)
                    {
                        String objName = appModelObj.getName();
                        if(objName == null || objName.isEmpty())
                        {
                            continue;
                        }

                        Element objectNode = doc.createElement("Object");
                        objectNode.appendChild(getNode("Type", appModelObj.getType()));
                        objectNode.appendChild(getCDataNode("Name", objName));

                        // The icon key is the second dot-separated segment of the type. Example:
                        // "a.b.c" splits to three parts and gives "b", while a type without a dot
                        // gives no IconKey.
                        String[] keyParts = appModelObj.getType().split(Pattern.quote("."));
                        if (keyParts.length > 1)
                        {
                            objectNode.appendChild(getNode("IconKey", keyParts[1]));
                        }

                        pathNode.appendChild(objectNode);
                    }
                    appModelTestObjectNode.appendChild(pathNode);
                    applicationModelNode.appendChild(appModelTestObjectNode);
                }
            }
        }
        // The non-null result holds at least the LogicalName and ClassName elements.
        return applicationModelNode;
    }

    /**
     * Returns null when the object path is null or empty or the operation name is empty. Otherwise
     * it builds a Descriptive/TestObject/Path with one Object per named path entry, using the same
     * icon-key rule as the application-model path.
     */
    private Element getDescriptiveNode(RunUnitOperationNode operationNode)
    {
        Collection<TestObjectData> objectPath = operationNode.getObjectPathList();
        if (objectPath == null || objectPath.isEmpty() || ReportUtils.isNullOrEmpty(operationNode.getOperation()))
        {
            return null;
        }

        Element descriptiveNode = doc.createElement("Descriptive");
        Element testObjectNode = doc.createElement("TestObject");

        Element pathNode = doc.createElement("Path");

        for(TestObjectData obj : objectPath)
        {
            if(ReportUtils.isNullOrEmpty(obj.getName()))
            {
                continue;
            }

            Element objectNode = doc.createElement("Object");
            objectNode.appendChild(getNode("Type", obj.getType()));
            objectNode.appendChild(getCDataNode("Name", obj.getName()));

            // Quoting the dot makes split treat it as a literal rather than a regex wildcard; for
            // example "x.y" gives the icon key "y".
            String[] keyParts = obj.getType().split(Pattern.quote("."));
            if (keyParts.length > 1)
            {
                objectNode.appendChild(getNode("IconKey", keyParts[1]));
            }
            pathNode.appendChild(objectNode);
        }
        testObjectNode.appendChild(pathNode);
        descriptiveNode.appendChild(testObjectNode);
        return descriptiveNode;                  
    }

    /**
     * The GeneralInfo header reads the name from general info, the start time from the model's
     * root node and the timezone and orchestration version from environment info. It then adds one
     * CustomFields element per user_ entry.
     */
    private Element getGeneralInfoNode()
    {
        Element node = doc.createElement("GeneralInfo");
        appendChildNode(node, "Name", getGeneralInfoValue("name"));
        // The start time always comes from the model's root node, even when generation begins from
        // another node.
        appendChildNode(node, "RunStartTime", reportContext.getRootNode().getTime());
        appendChildNode(node, "Timezone", getEnvironmentInfoValue("time_zone"));
        appendChildNode(node, "OrchestrationToolName", "JUnit");
        appendChildNode(node, "OrchestrationToolVersion", getEnvironmentInfoValue("orc_tool_version"));
        appendChildNode(node, "ReportTitle", "LeanFT Report");
        // Custom fields come last so the fixed header fields keep their order.
        addUserCustomFieldsToGeneralInfoNode(node);
        return node;
    }

    /**
     * Each user-defined field becomes its own CustomFields element, with the stripped key as name
     * and the value as attributes.
     */
    private void addUserCustomFieldsToGeneralInfoNode(Node generalInfoNode){
        Map<String,String> userGeneralInfo = getGeneralUserInfo();
        if(userGeneralInfo != null && userGeneralInfo.size() > 0){
            for(Map.Entry<String,String> info : userGeneralInfo.entrySet()){
                Element fieldNode = doc.createElement("CustomFields");

                fieldNode.setAttribute("name", info.getKey());
                fieldNode.setAttribute("value", info.getValue());
                generalInfoNode.appendChild(fieldNode);
            }
        }
    }

    /**
     * Builds the Environment block. OSInfo combines the OS version with the OS type in parentheses
     * when the type is present, for example version "10" and type "x64" give "10 (x64)".
     */
    private Element getEnvironmentNode()
    {
        String osType = getEnvironmentInfoValue("os_type");
        String osInfo = getEnvironmentInfoValue("os_version");
        if(!ReportUtils.isNullOrEmpty(osType))
        {
            osInfo = osInfo + " " + "(" + osType + ")";
        }
        Element node = doc.createElement("Environment");
        appendChildNode(node, "OSInfo", osInfo);
        appendChildNode(node, "HostName", getEnvironmentInfoValue("machine_name"));
        appendChildNode(node, "NumberOfCores", getEnvironmentInfoValue("number_of_cpu"));
        appendChildNode(node, "CpuInfo", getEnvironmentInfoValue("cpu_info"));
        appendChildNode(node, "TotalMemory", getEnvironmentInfoValue("total_memory"));
        appendChildNode(node, "Locale", getEnvironmentInfoValue("locale"));
        appendChildNode(node, "Timezone", getEnvironmentInfoValue("time_zone"));
        appendChildNode(node, "User", getEnvironmentInfoValue("user"));                
        return node;
    }

    /**
     * ReportUtils.getNotNullValueFromMap supplies the value for a key so each field gets text.
     */
    private String getEnvironmentInfoValue(String key)
    {
        return ReportUtils.getNotNullValueFromMap(this.reportContext.getEnvironmentInfo(), key);
    }

    /**
     * Each field is passed with addIfValueEmpty false, so empty tested-application values leave
     * their elements out.
     */
    private Element getTestedApplicationNode()
    {
        Element node = doc.createElement("TestedApplication");
        appendChildNode(node, "RuntimeEngineInfo", getTestedApplicationInfoValue("runtime_info"), false);
        appendChildNode(node,"Name", getTestedApplicationInfoValue("aut_name"), false);
        appendChildNode(node,"Path", getTestedApplicationInfoValue("aut_path"), false);
        appendChildNode(node,"Version", getTestedApplicationInfoValue("aut_version"), false);
        return node;
    }

    private String getTestedApplicationInfoValue(String key)
    {
        return ReportUtils.getNotNullValueFromMap(this.reportContext.getTestedApplication(), key);
    }

    /**
     * Collects general-info entries whose key starts with user_, keyed without that prefix.
     * Example: "user_build" with value "42" becomes "build" with "42"; keys without the prefix are
     * ignored.
     */
    private Map<String, String> getGeneralUserInfo()
    {
        Map<String, String> generalInfo = this.reportContext.getGeneralInfo();
        Map<String, String> returnedMap = new HashMap<String, String>();
        for(Map.Entry<String, String> entry : generalInfo.entrySet()){
            String key = entry.getKey();
            if(key.startsWith("user_")){
                returnedMap.put(key.subSequence("user_".length(), key.length()).toString(), entry.getValue());
            }
        }

        return returnedMap;
    }

    private String getGeneralInfoValue(String key)
    {
        return ReportUtils.getNotNullValueFromMap(this.reportContext.getGeneralInfo(), key);
    }

    /**
     * Formats the date as yyyy-MM-dd HH:mm:ss in the JVM's default time zone and appends it as a
     * text element.
     */
    private void appendChildNode(Node node, String name, Date dateTime)
    {
        // add dateTime field

        String value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateTime);

        node.appendChild(getNode(name, value, true, null));
    }

    /**
     * Always appends, even when the value is empty.
     */
    private Node appendChildNode(Node node, String name, String value)
    {
        return appendChildNode(node, name, value, true);
    }

    /**
     * Returns the appended child, or null when the name is empty or when the value is empty and
     * addIfValueEmpty is false.
     */
    private Node appendChildNode(Node node, String name, String value,boolean addIfValueEmpty)
    {
        if(!ReportUtils.isNullOrEmpty(name))
        {
            if (addIfValueEmpty || !ReportUtils.isNullOrEmpty(value))
            {
                return node.appendChild(getNode(name, value, true, null));
            }
        }
        return null;
    }

    /**
     * Shortcut that always sets text and adds no attributes.
     */
    private Element getNode(String name, String value) 
    {
    	 return getNode(name, value, true, null);
    }

    /**
     * Creates an element with escaped text when shouldSetValue is true, then copies any
     * attributes. A null value becomes an empty text node, so the element always gains a text
     * child when text is requested.
     */
    private Element getNode(String name,String value, boolean shouldSetValue, Map<String,String> attributes)
    {
        Element node = doc.createElement(name);
        if (shouldSetValue)
        {
            // Backspace characters are stripped because they are not allowed in XML 1.0 text.
            node.appendChild(doc.createTextNode(escapeBackspaceChar(value)));
        }

        if ((attributes != null) && (attributes.size() > 0))
        {
            for (Map.Entry<String, String> info : attributes.entrySet())
            {
                node.setAttribute(info.getKey(), info.getValue());
            }
        }

        return node;
    }

    /**
     * Wraps the value in CDATA after stripping backspaces; a null value gives an empty CDATA
     * section.
     */
    private Element getCDataNode(String name,String value)
    {        
        Element node = doc.createElement(name);
        node.appendChild(doc.createCDATASection(escapeBackspaceChar(value)));
        return node;
    }

    /**
     * Recursively walks the children of an element. A leaf text value with any character other
     * than a letter, digit or space is replaced by a CDATA section holding the same text, while
     * children named in fieldsWithoutValidation are skipped with their subtrees. Example: "a&b"
     * becomes CDATA and "abc 1" stays plain text.
     */
    private void validateElement(Node element)
    {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) 
        {
            Node item = nodeList.item(i);
            String name = item.getNodeName();
            // The skip applies at any depth, so Description, StartTime and Type elements anywhere
            // in the tree are left untouched.
            if(!fieldsWithoutValidation.contains(name))
            {
                String value = item.getNodeValue();
                // Element nodes have a null node value, so they take this branch and recurse;
                // empty text nodes also recurse harmlessly, having no children.
                if(item.hasChildNodes() || ReportUtils.isNullOrEmpty(value) || value.startsWith("<![CDATA["))
                {
                    validateElement(item);
                }
                else    // item is a leaf with a value
                {
                    Matcher matcher = specialCharsPattern.matcher(value);
                    if (!matcher.matches())
                    {
                        CDATASection cdata = doc.createCDATASection(value);
                        // replaceChild keeps the list length, so the index loop over the live
                        // NodeList visits every remaining child.
                        element.replaceChild(cdata, item);
                    }
                }
            }             
        }
    }

    /**
     * Converts milliseconds to text. HHMMSSFFF example: 3723456 gives 1 hour, 62 total minutes,
     * 3723 seconds and 456 ms, so "01:02:03.456". The hour field is not wrapped, so 100 hours
     * prints as "100:00:00.000".
     */
    private String formatDuration(long duration, DurationFormat format)
    {
        if (format == DurationFormat.HHMMSSFFF)
        {
            int millis = (int)(duration % 1000);
            int totalSecs = (int)(duration / 1000);
            int totalMins = totalSecs / 60;
            int totalHours = totalMins / 60;
            return String.format("%02d:%02d:%02d.%03d", totalHours, totalMins % 60, totalSecs % 60, millis);
        }
        else
        {
            // SECONDS rounds any partial second up: 1500 ms gives 1, then the 500 ms remainder
            // adds one to give "2", while exactly 2000 ms stays "2".
            int durationSeconds = (int)(duration / 1000);
            if (((duration) % 1000) > 0)
            {
                ++durationSeconds;
            }
            return "" + durationSeconds;
        }
    }

    /**
     * Adapts a live NodeList to for-each use. Each iterator reads the length again on every
     * hasNext call, so the list changing during iteration changes what is visited, and remove is
     * not supported.
     */
    private static Iterable<Node> iterable(final NodeList n) 
    {
        return new Iterable<Node>() 
        {
            public Iterator<Node> iterator() 
            {
                return new Iterator<Node>() 
                {
                    // Per-iterator cursor, so each call to iterator starts again from the first
                    // node.
                    int index = 0;

                    public boolean hasNext() 
                    {
                        return index < n.getLength();
                    }

                    public Node next() 
                    {
                        if (hasNext())
                            return n.item(index++);
                        throw new NoSuchElementException();
                    }

                    public void remove() 
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Null becomes an empty string and every backspace character is removed, so text and CDATA
     * nodes never receive null or backspaces.
     */
    private String escapeBackspaceChar(String s)
    {
        if (s == null)
        {
            return "";
        }
        return s.replace("\b", "");
    }
}
