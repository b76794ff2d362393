/*
 * Checks that DictionaryValuePresenter shows a map as one name and value row per entry and any
 * other object as one row per bean property with a non-null value, both as HTML and as a JSON map.
 */
package com.hp.lft.report.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import static com.hp.lft.report.internal.ArgumentTablePresenterTest.withoutStyle;
import static org.junit.Assert.assertEquals;

public class DictionaryValuePresenterTest {

    private final DictionaryValuePresenter presenter = new DictionaryValuePresenter();

    /**
     * The property x returns 1 and the property unset returns null, and only x is expected in the
     * output.
     */
    public static class Bean {
        public int getX() {
            return 1;
        }

        public String getUnset() {
            return null;
        }
    }

    /**
     * Builds the expected JSON map from a type, a class name and a value.
     */
    private static Map<String, Object> json(ReportComplexArgsType type, String className, Object value) {
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("type", type);
        json.put("className", className);
        json.put("value", value);
        return json;
    }

    @Test
    public void aMapShowsARowPerEntryAndAnyOtherObjectARowPerSetProperty() {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        map.put(7, "v");
        assertEquals("<table class='ex-table'><tr><td class='ex-name'>7</td><td class='ex-value'>&quot;v&quot;</td></tr></table>",
                withoutStyle(presenter.present(map)));
        assertEquals("<table class='ex-table'><tr><td class='ex-name'>x</td><td class='ex-value'>1</td></tr></table>",
                withoutStyle(presenter.present(new Bean())));

        // The integer key 7 appears as the string 7 in JSON. A map gets the type Dictionary and a
        // bean gets DefaultComplex.
        assertEquals(json(ReportComplexArgsType.Dictionary, LinkedHashMap.class.getName(), Collections.singletonMap("7", "v")),
                presenter.presentAsJson(map));
        assertEquals(json(ReportComplexArgsType.DefaultComplex, Bean.class.getName(), Collections.singletonMap("x", 1)),
                presenter.presentAsJson(new Bean()));
    }
}
