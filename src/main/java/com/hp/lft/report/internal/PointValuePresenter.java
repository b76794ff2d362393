/*
 * Shows a Point as x and y rows, in that order, and tags it Point in JSON, e.g. (120, 40) gives x
 * 120 and y 40.
 */
package com.hp.lft.report.internal;

import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Map;

public class PointValuePresenter extends DictionaryValuePresenter
{
	@Override
	protected Map<String, Object> getEntries(Object value)
	{
		Point point = (Point) value;
		Map<String, Object> entries = new LinkedHashMap<String, Object>();
		entries.put("x", point.x);
		entries.put("y", point.y);
		return entries;
	}

	@Override
	protected ReportComplexArgsType getType(Object value)
	{
		return ReportComplexArgsType.Point;
	}
}
