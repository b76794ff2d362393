/*
 * Builds HTML argument tables: either one row with a cell per value, or one row per name and
 * value. Presenters such as CollectionValuePresenter and DictionaryValuePresenter call back into
 * this class, so nested values produce nested tables.
 */
package com.hp.lft.report.internal;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArgumentTablePresenter
{
	private ObjectValuePresenterFactory argumentsPresenterFactory = new DefaultArgumentsPresenterFactory();

	// One row, a cell for each value
	public String buildArgumentsTable(Object[] values)
	{
		// Null or empty input gives an empty string, without the style block.
		if (values == null || values.length == 0)
		{
			return "";
		}
		StringBuilder builder = new StringBuilder();
		// This style block is written with every table, nested tables included.
		builder.append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>");
		builder.append("<table class='ex-table'><tr>");
		for (Object value : values)
		{
			// A null value is replaced by the text "null" before the factory sees it.
			Object shownValue = value == null ? "null" : value;
			ObjectValuePresenter presenter = argumentsPresenterFactory.getPresenter(shownValue);
			builder.append(String.format("<td class='ex-value'>%s</td>", presenter.present(shownValue)));
		}
		builder.append("</tr></table>");
		return builder.toString();
	}

	// A row for each name and its value
	public String buildArgumentsTable(Object[] names, Object[] values)
	{
		if (names == null || values == null)
		{
			return "";
		}
		Map<String, Object> rows = new LinkedHashMap<String, Object>();
		// Pairs names with values only up to the shorter array, e.g. 3 names and 2 values give 2
		// rows.
		for (int i = 0; i < names.length && i < values.length; i++)
		{
			// Names are escaped here. Two names that read the same after String.valueOf share one
			// row, which holds the later value.
			rows.put(ReportUtils.xmlEscapeText(String.valueOf(names[i])), values[i] == null ? "null" : values[i]);
		}
		return MapValuePresenterHelper.presentMap(rows);
	}
}
