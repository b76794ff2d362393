/*
 * The HTML text comes from ReportUtils.ObjectParsing.getObjectValueAsString and is escaped. The
 * JSON form is a map tagged RegExp that holds the raw, unescaped pattern from getPattern.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.RegExpProperty;

import java.util.HashMap;
import java.util.Map;

// Shows a regular expression as RegExp("pattern")
public class RegExpPropertyPresenter implements ObjectValuePresenter
{
	@Override
	public String present(Object value)
	{
		return ReportUtils.xmlEscapeText(ReportUtils.ObjectParsing.getObjectValueAsString(value));
	}

	@Override
	public Object presentAsJson(Object value)
	{
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("type", ReportComplexArgsType.RegExp);
		jsonMap.put("value", ((RegExpProperty) value).getPattern());
		return jsonMap;
	}
}
