/*
 * Checks the HTML table VerificationResultTablePresenter builds for a value verification, once
 * from a VerificationData with passed and error flags and once from the map form keyed Result,
 * Arg1 and Arg2. The helpers build the expected cells and the inputs, and styled output is passed
 * through withoutStyle before comparing, so the assertions pin down the table markup and which
 * cell is red.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.VerificationData;
import com.hp.lft.report.VerificationParameter;

import java.util.HashMap;

import org.junit.Test;

import static com.hp.lft.report.internal.ArgumentTablePresenterTest.withoutStyle;
import static org.junit.Assert.assertEquals;

public class VerificationResultTablePresenterTest {

    private final VerificationResultTablePresenter presenter = new VerificationResultTablePresenter();

    /**
     * The expected cell for one value: the value between escaped quotes in an inner table, wrapped
     * in a red font tag when red is set.
     */
    private static String cell(String value, boolean red) {
        String table = "<table class='ex-table'><tr><td class='ex-value'>&quot;" + value + "&quot;</td></tr></table>";
        return "<td class='ex-value'>" + (red ? "<font color='red'>" + table + "</font>" : table) + "</td>";
    }

    /**
     * Each value becomes one verification parameter, in the order given.
     */
    private static VerificationData data(Object... values) {
        VerificationData data = new VerificationData();
        for (Object value : values) {
            data.verificationParameters.add(new VerificationParameter(value));
        }
        return data;
    }

    /**
     * Result is put only when given, so a null result leaves the key out of the map.
     */
    private static HashMap<String, Object> sdkData(Boolean result, Object expected, Object actual) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        if (result != null) {
            data.put("Result", result);
        }
        data.put("Arg1", expected);
        data.put("Arg2", actual);
        return data;
    }

    private String table(VerificationData data, boolean passed, boolean error) {
        return withoutStyle(presenter.buildValueVerificationTable(data, passed, error));
    }

    @Test
    public void onlyAFailedErrorMarksTheActualValueRed() {
        // No parameters give an empty string even for a failed check with an error.
        assertEquals("", presenter.buildValueVerificationTable(data(), false, true));
        String plain = "<table class='ex-table'><tr>" + cell("e", false) + cell("a", false) + "</tr></table>";
        // Passed, or failed without an error, leaves both cells plain.
        assertEquals(plain, table(data("e", "a"), true, true));
        assertEquals(plain, table(data("e", "a"), false, false));
        // Only passed false together with error true turns the last cell red.
        assertEquals("<table class='ex-table'><tr>" + cell("e", false) + cell("a", true) + "</tr></table>",
                table(data("e", "a"), false, true));
        // With a single parameter, that one cell is the one marked red.
        assertEquals("<table class='ex-table'><tr>" + cell("a", true) + "</tr></table>", table(data("a"), false, true));
    }

    @Test
    public void theSdksResultAndArgumentsMakeTheSameTable() {
        // Without a Result entry, or with both arguments null, the map form gives an empty string.
        assertEquals("", presenter.buildValueVerificationTable(sdkData(null, "e", "a")));
        assertEquals("", presenter.buildValueVerificationTable(sdkData(false, null, null)));
        // Result false marks the Arg2 cell red and Result true leaves it plain, the same tables
        // the flag form builds.
        assertEquals("<table class='ex-table'><tr>" + cell("e", false) + cell("a", true) + "</tr></table>",
                withoutStyle(presenter.buildValueVerificationTable(sdkData(false, "e", "a"))));
        assertEquals("<table class='ex-table'><tr>" + cell("e", false) + cell("a", false) + "</tr></table>",
                withoutStyle(presenter.buildValueVerificationTable(sdkData(true, "e", "a"))));
    }
}
