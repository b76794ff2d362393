/*
 * Renders a string-keyed map as an HTML two-column table preceded by the shared ex-table style
 * block, one row per entry in the map's iteration order; an empty map yields the style plus an
 * empty table.
 */
package com.hp.lft.report.internal;

import java.util.Map;

// A helper class for presenting map of key-value objects
class MapValuePresenterHelper {

    static String presentMap(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        sb.append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>");
        sb.append("<table class='ex-table'>");
        for (Map.Entry<String, Object> property : map.entrySet()) {
            sb.append("<tr>");
            sb.append(String.format("<td class='ex-name'>%s</td>", property.getKey()));
            sb.append(String.format("<td class='ex-value'>%s</td>",
                    getMapPresentation(property.getValue())));
            sb.append("</tr>");
        }
        sb.append("</table>");
        return sb.toString();
    }

    /**
     * Each value is formatted by a presenter from a fresh DefaultArgumentsPresenterFactory; a
     * value with no presenter gets an empty cell.
     */
    private static String getMapPresentation(Object value) {
        ObjectValuePresenterFactory argsFactory = new DefaultArgumentsPresenterFactory();

        ObjectValuePresenter presenter = argsFactory.getPresenter(value);

        if (presenter != null)
            return presenter.present(value);
        else
            return "";
    }
}
