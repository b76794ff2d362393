/*
 * present passes the entry keys and values to ArgumentTablePresenter as parallel arrays, one row
 * per entry. presentAsJson wraps the entries as type, className and value, sending each value
 * through presentValueAsJson, so nested maps and collections recurse. Subclasses change what is
 * shown by overriding getEntries and getType.
 */
package com.hp.lft.report.internal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Shows a map as a row for each entry; subclasses show other values by the entries they give
public class DictionaryValuePresenter implements ObjectValuePresenter
{
	@Override
	public String present(Object value)
	{
		Map<String, Object> entries = getEntries(value);
		return new ArgumentTablePresenter().buildArgumentsTable(entries.keySet().toArray(), entries.values().toArray());
	}

	@Override
	public Object presentAsJson(Object value)
	{
		// Entry order is kept in values. The outer jsonMap is a HashMap, so its three keys have no
		// fixed order.
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : getEntries(value).entrySet())
		{
			values.put(entry.getKey(), ArgumentJsonPresenter.presentValueAsJson(entry.getValue()));
		}
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("type", getType(value));
		jsonMap.put("className", value.getClass().getName());
		jsonMap.put("value", values);
		return jsonMap;
	}

	// A map's entries, or the bean properties of any other value
	protected Map<String, Object> getEntries(Object value)
	{
		if (!(value instanceof Map<?, ?>))
		{
			return new DefaultObjectPropertiesReader().getPropertyValues(value);
		}
		Map<String, Object> entries = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
		{
			// Keys become strings, so the keys 1 and "1" merge into one entry that holds whichever
			// comes later.
			entries.put(String.valueOf(entry.getKey()), entry.getValue());
		}
		return entries;
	}

	protected ReportComplexArgsType getType(Object value)
	{
		// Any value that is not a map, such as one read through its bean properties, is tagged
		// DefaultComplex.
		return value instanceof Map<?, ?> ? ReportComplexArgsType.Dictionary : ReportComplexArgsType.DefaultComplex;
	}
}
