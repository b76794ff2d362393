package com.hp.lft.report.internal;

import com.hp.lft.sdk.web.BrowserDescription;

import java.util.Map;

// Shows a browser description's properties, its type by the browser type's name
public class BrowserDescriptionValuePresenter extends DictionaryValuePresenter
{
	@Override
	protected Map<String, Object> getEntries(Object value)
	{
		Map<String, Object> entries = super.getEntries(value);
		BrowserDescription browserDescription = (BrowserDescription) value;
		// With a null type there is no type entry, because null properties are not read.
		if (browserDescription.getType() != null)
		{
			entries.put("type", browserDescription.getType().getBrowserTypeString());
		}
		return entries;
	}
}
