/*
 * Shows a Rectangle as x, y, width and height rows, in that order, and tags it Rectangle in JSON,
 * e.g. new Rectangle(10, 20, 30, 40) gives x 10, y 20, width 30 and height 40.
 */
package com.hp.lft.report.internal;

import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

public class RectangleValuePresenter extends DictionaryValuePresenter
{
	@Override
	protected Map<String, Object> getEntries(Object value)
	{
		Rectangle rectangle = (Rectangle) value;
		Map<String, Object> entries = new LinkedHashMap<String, Object>();
		entries.put("x", rectangle.x);
		entries.put("y", rectangle.y);
		entries.put("width", rectangle.width);
		entries.put("height", rectangle.height);
		return entries;
	}

	@Override
	protected ReportComplexArgsType getType(Object value)
	{
		return ReportComplexArgsType.Rectangle;
	}
}
