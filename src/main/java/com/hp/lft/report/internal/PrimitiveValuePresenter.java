package com.hp.lft.report.internal;

// Shows a number, boolean, character, enum or string; a string within quotes
public class PrimitiveValuePresenter implements ObjectValuePresenter
{
	@Override
	public String present(Object value)
	{
		String text = ReportUtils.xmlEscapeText(String.valueOf(value));
		// Strings are quoted so that "5" and 5 look different; the JSON form keeps the value as it
		// is.
		return value instanceof String ? "&quot;" + text + "&quot;" : text;
	}

	@Override
	public Object presentAsJson(Object value)
	{
		return value;
	}
}
