/*
 * Formats a Date as yyyy-MM-dd HH:mm:ss on a 24-hour clock in the default time zone. The HTML form
 * escapes that same text.
 */
package com.hp.lft.report.internal;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateValuePresenter implements ObjectValuePresenter
{
	@Override
	public String present(Object value)
	{
		return ReportUtils.xmlEscapeText((String) presentAsJson(value));
	}

	@Override
	public Object presentAsJson(Object value)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
	}
}
