/*
 * Converts a small XML report to JSON with XmlToJsonConverter and parses the JSON back with Gson
 * to check how each kind of element is mapped. It also checks that converting a missing file fails
 * with the path in the message. After the conversion, the same converter is asked for the distinct
 * values it saw per element name.
 */
package com.hp.lft.reportbuilder;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class XmlToJsonConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a map from alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(String... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void elementsBecomeValuesMapsAndListsWithTheirAttributesAndCData() throws Exception {
        File xml = folder.newFile("r.xml");
        Files.write(xml.toPath(), Arrays.asList("<Report>",
                "  <Title>Run</Title>",
                "  <Step><Name>a</Name><IconKey>k1</IconKey></Step>",
                "  <Step><Name>b</Name><IconKey>k2</IconKey></Step>",
                "  <Step><Name>c</Name><IconKey>k1</IconKey></Step>",
                "  <Pair><Label>one</Label></Pair><Pair><Label>two</Label></Pair>",
                "  <Image path='a.png' width='2'/>",
                "  <Result status='Passed'>ok</Result>",
                "  <Description><![CDATA[<b>x</b>]]></Description>",
                "  <Empty/>",
                "</Report>"));
        XmlToJsonConverter converter = new XmlToJsonConverter();
        // The root element is expected under its own name, Report.
        Map<?, ?> report = (Map<?, ?>) new Gson().fromJson(converter.convert(xml.getPath()), Map.class).get("Report");

        assertEquals("Run", report.get("Title"));
        // Repeated Step elements become a list in document order, while a single element such as
        // Title becomes a plain value.
        List<?> steps = (List<?>) report.get("Step");
        assertEquals(Arrays.asList(map("Name", "a", "IconKey", "k1"), map("Name", "b", "IconKey", "k2"),
                map("Name", "c", "IconKey", "k1")), steps);
        assertEquals(Arrays.asList(map("Label", "one"), map("Label", "two")), report.get("Pair"));
        // Attributes of an element with no text become plain keys without an @ prefix. Gson would
        // read a JSON number 2 back as 2.0, so expecting "2" means attribute values stay strings.
        assertEquals(map("path", "a.png", "width", "2"), report.get("Image"));
        // When the element also has text, the text goes under #text and the attribute under
        // @status.
        assertEquals(map("#text", "ok", "@status", "Passed"), report.get("Result"));
        // CDATA content is kept as is under #cdata-section.
        assertEquals(map("#cdata-section", "<b>x</b>"), report.get("Description"));
        // An empty element with no attributes or text is left out entirely.
        assertFalse(report.containsKey("Empty"));

        // IconKey values k1, k2, k1 collapse into the set {k1, k2}; a name never seen gives null,
        // not an empty set.
        assertEquals(new HashSet<String>(Arrays.asList("k1", "k2")), converter.getValues("IconKey"));
        assertNull(converter.getValues("Missing"));
    }

    @Test
    public void anUnreadableFileIsAnErrorNamingIt() {
        String path = new File(folder.getRoot(), "missing.xml").getPath();
        // Any exception type passes if its message contains the path. A null message would make
        // contains throw a NullPointerException inside the catch, so the test would error out.
        try {
            new XmlToJsonConverter().convert(path);
            fail("a missing file must fail");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(path));
        }
    }
}
