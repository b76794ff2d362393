/*
 * Renders any object through the name/value map that a DefaultObjectPropertiesReader builds from
 * it. The result can be formatted text, a JSON-ready map, or two HTML tables: one of property
 * names and one of property values. The value table hands each property value back to a
 * DefaultArgumentsPresenterFactory, so nested entries go through the same type dispatch as
 * top-level arguments.
 */
package com.hp.lft.report.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultValuePresenter implements CollectionObjectValuePresenter
{
	/**
	 * Used only by presentArgumentValue to pick a presenter for each property value.
	 */
	private ObjectValuePresenterFactory argumentsPresenterFactory = new DefaultArgumentsPresenterFactory();
	private ObjectPropertiesReader propertiesReader;
	
	public DefaultValuePresenter()
	{
		propertiesReader = new DefaultObjectPropertiesReader();
	}


	/**
	 * The map is wrapped read-only before MapValuePresenterHelper sees it, so the helper cannot
	 * change the reader's result.
	 */
	@Override
	public String present(Object value)
	{
		return MapValuePresenterHelper.presentMap(
				Collections.unmodifiableMap(propertiesReader.getPropertiesMap(value)));
	}

	@Override
	public Object presentAsJson(Object value)
	{
		// A null value yields null instead of a map carrying type and className.
		if(value == null)
		{
			return null;
		}
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("type", ReportComplexArgsType.DefaultComplex);
		jsonMap.put("className", value.getClass().getName());
		jsonMap.put("value", propertiesReader.getPropertiesMap(value));
		return jsonMap;
	}

	@Override
	public String presentArgumentName(Object argument) {
		StringBuilder builder = new StringBuilder();

		builder.append("<td>");
		builder.append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>");
		builder.append("<table class='ex-table'>");
		Map<String, String> dict = propertiesReader.getPropertiesMap(argument);

		for (Map.Entry<String, String> item : dict.entrySet()) {
			builder.append("<tr>");
			builder.append(String.format("<td class='ex-name'>%s</td>", item.getKey()));
			builder.append("</tr>");
		}
		builder.append("</table>");
		builder.append("</td>");

		return builder.toString();
	}

	@Override
	public String presentArgumentValue(Object argument) {
		StringBuilder builder = new StringBuilder();

		builder.append("<td>");
		builder.append("<style>.ex-table{border-collapse: collapse !important;width: auto;height: auto;}.ex-table,.ex-table tr,.ex-table td{border: 1px solid #c6c6c6;}.ex-table td{padding: 5px 10px;vertical-align: top;width: auto;}.ex-table .ex-name{font-size: 13px;font-weight: bold;background-color: #f3f3f3;white-space: nowrap;}.ex-table .ex-value{color: #5a5a5a;}</style>");
		builder.append("<table class='ex-table'>");

		Map<String, String> dict = propertiesReader.getPropertiesMap(argument);
		for (Map.Entry<String, String> item : dict.entrySet()) {
			builder.append("<tr>");
			// The map's values are Strings, so for a non-null value the factory's chain reaches
			// its String test and returns a PrimitiveValuePresenter; a null value would make the
			// factory throw at getClass().
			ObjectValuePresenter objectValuePresenter = argumentsPresenterFactory.getPresenter(item.getValue());
			String valuePresentation = objectValuePresenter.present(item.getValue());
			builder.append(String.format("<td class='ex-value'>%s</td>", valuePresentation));
			builder.append("</tr>");
		}
		builder.append("</table>");
		builder.append("</td>");

		return builder.toString();
	}
}
