/*
 * Turns report parameters into a JSON-ready list of name and value maps. Each value is handed to
 * the presenter that the default factory picks for it.
 */
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArgumentJsonPresenter
{
	// A list of {"name", "value"} maps, each value as its presenter's JSON form
	public List<Map<String, Object>> buildArgumentsJson(ReportParameter[] parameters)
	{
		List<Map<String, Object>> json = new ArrayList<Map<String, Object>>();
		// A null array gives an empty list, not null.
		if (parameters == null)
		{
			return json;
		}
		for (ReportParameter parameter : parameters)
		{
			Map<String, Object> parameterJson = new LinkedHashMap<String, Object>();
			parameterJson.put("name", parameter.name);
			parameterJson.put("value", presentValueAsJson(parameter.value));
			json.add(parameterJson);
		}
		return json;
	}

	static Object presentValueAsJson(Object value)
	{
		// A null value skips the factory and stays JSON null. A new factory is created for each
		// value.
		return value == null ? null : new DefaultArgumentsPresenterFactory().getPresenter(value).presentAsJson(value);
	}
}
