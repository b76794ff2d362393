/*
 * Checks the static text helpers of ReportUtils: XML escaping of report text, trimming of repeated
 * marks at both ends, and ObjectParsing, which writes a runtime value back as a Java source
 * expression. Each test calls a helper directly with literal input and compares the exact string
 * it returns.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.Status;
import com.hp.lft.sdk.RegExpProperty;
import com.hp.lft.sdk.internal.GroupedProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ReportUtilsTest {

    @Test
    public void xmlEscapingEscapesMarkupOnceDropsBackspacesAndEncodesNonAscii() {
        // A null input gives an empty string, not null.
        assertEquals("", ReportUtils.xmlEscapeText(null));
        // R&D becomes R&amp;D, but the &amp; already in the input is not escaped a second time,
        // the backspace is dropped, and the non-ASCII letter U+00E9 comes out as the numeric
        // reference &#233;.
        assertEquals("&lt;a t=&quot;x&quot;&gt;&apos;R&amp;D&apos; &amp; caf&#233;&lt;/a&gt;",
                ReportUtils.xmlEscapeText("<a t=\"x\">'R&D' &amp; caf\u00e9\b</a>"));
    }

    @Test
    public void trimmingRemovesTheMarksAndSpacesRepeatedAtBothEnds() {
        // All leading and trailing spaces and dashes are stripped, in any mix and any number,
        // while the dash inside a-b stays.
        assertEquals("a-b", ReportUtils.trim("  --a-b-- ", "-"));
        // Nested bracket pairs and the spaces between them are removed from both ends.
        assertEquals("x", ReportUtils.trimBrackets(" [ [x]] "));
    }

    @Test
    public void objectParsingWritesEachKindOfValueAsJavaSource() {
        // An EnumSet is written as one number cast to the enum type, while a single constant is
        // written as its fully qualified name.
        assertEquals("(com.hp.lft.report.Status)5",
                ReportUtils.ObjectParsing.getObjectValueAsString(EnumSet.of(Status.Passed, Status.Failed)));
        assertEquals("com.hp.lft.report.Status.Failed", ReportUtils.ObjectParsing.getObjectValueAsString(Status.Failed));

        final Map<String, Object> properties = new LinkedHashMap<String, Object>();
        properties.put("Index", 2);
        properties.put("Skipped", null);
        properties.put("Name", "a\"b");
        // The map is a LinkedHashMap, so its entries reach the output in insertion order.
        GroupedProperty group = () -> properties;
        // Each non-null entry becomes a chained setter named after its key, the null Skipped entry
        // is left out, and the quote inside the string value is backslash-escaped.
        assertEquals("new " + group.getClass().getName() + "().setIndex(2).setName(\"a\\\"b\")",
                ReportUtils.ObjectParsing.getObjectValueAsString(group));

        // Maps and lists use braces with ' , ' between items, each map entry being its own brace
        // pair; null items are written as null, an empty list returns null itself, and an empty
        // string is still quoted.
        assertEquals("{ {\"k\" , 1.5} }", ReportUtils.ObjectParsing.getObjectValueAsString(Collections.singletonMap("k", 1.5)));
        assertEquals("{ \"a\" , true }", ReportUtils.ObjectParsing.getObjectValueAsString(Arrays.asList("a", true)));
        assertEquals("{ {\"k\" , null} }", ReportUtils.ObjectParsing.getObjectValueAsString(Collections.singletonMap("k", null)));
        assertEquals("{ \"a\" , null }", ReportUtils.ObjectParsing.getObjectValueAsString(Arrays.asList("a", null)));
        assertNull(ReportUtils.ObjectParsing.getObjectValueAsString(Collections.emptyList()));
        assertEquals("RegExp(\"a.*\")", ReportUtils.ObjectParsing.getObjectValueAsString(new RegExpProperty("a.*")));
        assertEquals("\"\"", ReportUtils.ObjectParsing.getObjectValueAsString(""));
    }
}
