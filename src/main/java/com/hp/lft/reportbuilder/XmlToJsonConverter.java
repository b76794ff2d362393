/*
 * Parses an XML file into nested maps and serializes them to JSON with Gson. buildMap walks the
 * DOM recursively: text-only elements become plain string values, elements with attributes become
 * maps with "@"-prefixed attribute keys and a "#text" key, and repeated sibling names become
 * lists. Each non-blank text value is also recorded under its element name in textValues, which
 * getValues exposes, so convert must run before getValues or getXmlAsMap return anything.
 */
package com.hp.lft.reportbuilder;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlToJsonConverter {

    private Map<String, Object> xmlMap;
    /**
     * Distinct text values per element name, filled during buildMap; nothing clears it, so a
     * second convert on the same instance adds to the first run's values.
     */
    private Map<String, Set<String>> textValues = new HashMap<>();

    public Map<String, Object> getXmlAsMap() {
        return this.xmlMap;
    }

    /**
     * Returns null, not an empty set, for a name that never carried non-blank text.
     */
    public Set<String> getValues(String elementName) {
        if (!this.textValues.containsKey(elementName))
            return null;
        return this.textValues.get(elementName);
    }

    public String convert(String xmlFilePath) throws Exception {

        Map<String, Object> xmlData = new HashMap<>();

        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            documentBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setExpandEntityReferences(false);

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document doc = documentBuilder.parse(xmlFilePath);

            buildMap(doc, xmlData);

            this.xmlMap = xmlData;

            return getJsonReport(xmlData);
        } catch (Exception e) {
            // Any parse or mapping failure is rethrown as a plain Exception whose message carries
            // the path and the original error's text.
            throw new Exception("Error generating JSON from XML file" + xmlFilePath + ", error:" + e);
        }
    }

    private String getJsonReport(Map<String, Object> reportContent) {
        Gson gsonParser = new Gson();
        return gsonParser.toJson(reportContent);
    }

    /**
     * Fills map from element's children; each child element is converted into its own map, then
     * either unwrapped or merged into map under the child's name.
     */
    private void buildMap(Node element, Map<String, Object> map) {

        if (!element.hasChildNodes()) {
            String nodeName = element.getNodeName();
            boolean isTextWithoutValue = nodeName.equals("#text") && element.getNodeValue().trim().equals("");
            if (nodeName.equals("#text") && isTextWithoutValue) {
                return;
            }
            // A childless element, e.g. <Step id="3"/>, gives {"id":"3"}; here attribute names get
            // no @ prefix.
            if (element.getNodeValue() == null) {
                NamedNodeMap attributes = ((Element) element).getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    Node attribute = attributes.item(i);
                    map.put(attribute.getNodeName(), attribute.getNodeValue());
                }
            } else {
                // Childless nodes that carry a value, such as a comment reached by recursion, are
                // stored under their node name, e.g. #comment.
                map.put(nodeName, element.getNodeValue());
                updateValuesMap(element, element.getNodeValue());
            }
            return;
        }
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node item = nodeList.item(i);
            String nodeName = item.getNodeName();

            if (nodeName.equals("#text")) {

                if (item.getNodeValue().trim().equals("")) {
                    // Whitespace-only text is skipped
                } else if (element.hasAttributes()) {
                    // Text inside an element with attributes, e.g. <Name lang="en">Login</Name>,
                    // gives {"#text":"Login","@lang":"en"}; a later non-blank text child
                    // overwrites #text.
                    map.put("#text", item.getTextContent());
                    updateValuesMap(element, item.getTextContent());
                    NamedNodeMap attributes = element.getAttributes();
                    for (int j = 0; j < attributes.getLength(); j++) {
                        Node attribute = attributes.item(j);
                        map.put("@" + attribute.getNodeName(), attribute.getNodeValue());
                    }
                } else {
                    // Without attributes, <Name>Login</Name> gives {"Name":"Login"}, which the
                    // parent then unwraps to "Name":"Login".
                    map.put(element.getNodeName(), item.getTextContent());
                    updateValuesMap(element, item.getTextContent());
                }
                String typeAttribute = ((Element) element).getAttribute("type");
                if (typeAttribute != null && !typeAttribute.isEmpty())
                    map.put("@type", typeAttribute);
            } else {
                Map<String, Object> newMap = new HashMap<>();
                buildMap(item, newMap);
                // A child map with several keys, or with one key whose name is already taken in
                // map, is stored or merged here; an empty child map, as from <Empty/>, is dropped.
                if (newMap.size() > 1 || (newMap.size() == 1 && map.containsKey(item.getNodeName()))) {
                    String itemName = item.getNodeName();
                    // A child map holding only its own name, as from <Name>B</Name>, is unwrapped
                    // to the plain value B.
                    Object newValue = newMap.size() == 1 && newMap.containsKey(itemName) ? newMap.get(itemName) : newMap;
                    if (map.containsKey(itemName)) {
                        Object value = map.get(itemName);
                        // A second value under one name turns the existing entry into a list, e.g.
                        // Name A then B gives Name [A, B]; later values are appended.
                        if (!(value instanceof ArrayList)) {
                            ArrayList array = new ArrayList();
                            array.add(value);
                            map.put(itemName, array);
                            value = array;
                        }
                        ((ArrayList) value).add(newValue);
                    } else {
                        map.put(itemName, newValue);
                    }
                } else if (newMap.size() == 1) {
                    if (newMap.containsKey(item.getNodeName())) {
                        // First single-key child: a self-named map is unwrapped, while {"id":"3"}
                        // from <Step id="3"/> is kept whole under Step.
                        map.put(item.getNodeName(), newMap.values().toArray()[0]);
                    } else {
                        map.put(item.getNodeName(), newMap);
                    }
                }
            }
        }
    }

    /**
     * Records value under the node's name; the HashSet keeps one copy of repeated values, so five
     * identical IconKey texts give one entry.
     */
    private void updateValuesMap(Node element, String value) {
        Set<String> values;
        String nodeName = element.getNodeName();
        if (!this.textValues.containsKey(nodeName)) {
            values = new HashSet<>();
            this.textValues.put(nodeName, values);
        } else
            values = this.textValues.get(nodeName);
        values.add(value);
    }
}
