/*
 * Formats the outcome of a verification as one HTML table row with a cell per verified value. When
 * a verification errored, the failing value is marked in red. The Object overload unpacks a result
 * map into a VerificationData and delegates to the main overload with isError set. That overload
 * decides which cells are red, and getPresentedValue renders each cell through a presenter from a
 * VerificationArgumentsPresenterFactory.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.VerificationData;
import com.hp.lft.report.VerificationParameter;

import java.util.HashMap;

public class DefaultVerificationResultValuePresenter implements VerificationResultValuePresenter {

    @Override
    public String presentValue(Object valueToPresent) {
        Object expected = null;
        Object actual = null;
        // The argument must be a HashMap or null; any other type fails this cast with
        // ClassCastException.
        HashMap<String, Object> map = (HashMap<String, Object>)valueToPresent;
        if(map == null)
        {
           return "";
        }
        // Result is required: a missing entry unboxes null and throws NullPointerException, and a
        // non-Boolean value fails the cast.
        boolean isPassed = (boolean) map.get("Result");
        VerificationData vd = new VerificationData();
        if (map.containsKey("Arg1"))
        {
            expected = map.get("Arg1");
        }
        if (map.containsKey("Arg2"))
        {
            actual = map.get("Arg2");
        }
        // Null entries are skipped, so the list holds zero, one or two parameters; with Arg1 null
        // and Arg2 = 7, only 7 is added and it becomes the single, red cell below.
        if(expected != null)
        {
            vd.verificationParameters.add(new VerificationParameter(expected));
        }
        if(actual != null)
        {
            vd.verificationParameters.add(new VerificationParameter(actual));
        }
        return presentValue(vd,isPassed,true);
    }

    @Override
    public String presentValue(VerificationData vd, boolean isPassed, boolean isError) {

        if (vd == null) {
            throw new IllegalArgumentException("verificationData");
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>" + "<tr>");
        int argumentsCount = vd.verificationParameters.size();

        if(isPassed)
        {
            for (VerificationParameter verificationParameter:vd.verificationParameters) {
                builder.append(getPresentedValue(verificationParameter.value, false));
            }
        }
        else if(isError)
        {
            // An error draws only one or two parameters: with {Arg1 = 5, Arg2 = 7}, 5 goes in a
            // plain cell and 7 in a red one, while zero or three or more parameters add no cell
            // and leave an empty row.
            switch (argumentsCount) {
                case 1:
                    builder.append(getPresentedValue(vd.verificationParameters.get(0).value, true));
                    break;
                case 2:
                    builder.append(getPresentedValue(vd.verificationParameters.get(0).value, false));
                    builder.append(getPresentedValue(vd.verificationParameters.get(1).value, true));
                    break;
            }
        }
        else
        {
            // A failed verification that is not an error shows every value uncoloured, just like a
            // passed one.
            for (VerificationParameter verificationParameter:vd.verificationParameters) {
                builder.append(getPresentedValue(verificationParameter.value, false));
            }
        }
        builder.append("</tr>");

        return builder.toString();
    }

    public String getPresentedValue(Object value, boolean isRed) {
        String argTable = "";

        // Null is replaced by the string "null" so the factory receives a non-null String and the
        // cell shows that word.
        if(value == null) {
            value = "null";
        }

        VerificationArgumentsPresenterFactory argumentsPresenterFactory = new VerificationArgumentsPresenterFactory();
        ObjectValuePresenter objectValuePresenter = argumentsPresenterFactory.getPresenter(value);
        argTable = objectValuePresenter.present(value);
        String complexStyle = "<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>" + "<table class='ex-table'>";
        // The red variant only adds a font element around the table; the rest of the cell markup
        // is identical.
        if(isRed) {
            return "<td class='ex-value'><font color='red'>" + complexStyle + argTable + "</table></font></td>";
        }
        else {
            return "<td class='ex-value'>" +  complexStyle + argTable + "</table></td>";
        }

    }
}
