/*
 * Checks the HTML tables built for operation arguments. Values alone make one row of cells, names
 * with values make one row per pair, and empty input gives an empty string.
 */
package com.hp.lft.report.internal;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ArgumentTablePresenterTest {

    private final ArgumentTablePresenter presenter = new ArgumentTablePresenter();

    /**
     * Strips style blocks non-greedily, so the assertions compare only the table markup;
     * DictionaryValuePresenterTest reuses it.
     */
    static String withoutStyle(String html) {
        return html.replaceAll("<style>.*?</style>", "");
    }

    @Test
    public void valuesMakeOneRowOfCellsWithNestedTablesForCollectionsAndArrays() {
        assertEquals("", presenter.buildArgumentsTable(new Object[0]));
        // Strings are quoted and escaped, so a<b becomes &quot;a&lt;b&quot;. A null value shows as
        // the quoted text null, and the list and the array each become a nested table of their
        // items.
        assertEquals("<table class='ex-table'><tr>"
                        + "<td class='ex-value'>&quot;a&lt;b&quot;</td>"
                        + "<td class='ex-value'>3</td>"
                        + "<td class='ex-value'>&quot;null&quot;</td>"
                        + "<td class='ex-value'><table class='ex-table'><tr><td class='ex-value'>1</td></tr></table></td>"
                        + "<td class='ex-value'><table class='ex-table'><tr><td class='ex-value'>2</td></tr></table></td>"
                        + "</tr></table>",
                withoutStyle(presenter.buildArgumentsTable(new Object[] {"a<b", 3, null, Arrays.asList(1), new int[] {2}})));
    }

    @Test
    public void namesAndValuesMakeARowForEachPairWithTheNameEscaped() {
        // Null names give an empty string even when there are values.
        assertEquals("", presenter.buildArgumentsTable(null, new Object[] {1}));
        // Only the pairs are shown: the name unpaired has no value and is dropped, and names are
        // escaped like values.
        assertEquals("<table class='ex-table'>"
                        + "<tr><td class='ex-name'>&lt;n&gt;</td><td class='ex-value'>1</td></tr>"
                        + "<tr><td class='ex-name'>m</td><td class='ex-value'>&quot;null&quot;</td></tr>"
                        + "</table>",
                withoutStyle(presenter.buildArgumentsTable(new Object[] {"<n>", "m", "unpaired"}, new Object[] {1, null})));
    }
}
