/*
 * Shows a Class by its getName, e.g. java.lang.String. Only the HTML form is escaped.
 */
package com.hp.lft.report.internal;

public class ClassValuePresenter implements ObjectValuePresenter
{
	@Override
	public String present(Object value)
	{
		return ReportUtils.xmlEscapeText(((Class<?>) value).getName());
	}

	@Override
	public Object presentAsJson(Object value)
	{
		return ((Class<?>) value).getName();
	}
}
