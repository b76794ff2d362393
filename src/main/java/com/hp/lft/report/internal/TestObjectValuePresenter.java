package com.hp.lft.report.internal;

import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.TestObject;

import java.util.LinkedHashMap;
import java.util.Map;

// Shows a test object as its type and the properties of its description
public class TestObjectValuePresenter extends DictionaryValuePresenter
{
	@Override
	protected Map<String, Object> getEntries(Object value)
	{
		// A value that is not a TestObject fails this cast with ClassCastException.
		TestObject testObject = (TestObject) value;
		// LinkedHashMap keeps type ahead of description in the presented order.
		Map<String, Object> entries = new LinkedHashMap<String, Object>();
		entries.put("type", String.format("%s.%s", ReportUtils.getTechnologyFromTestObject(testObject),
				ReportUtils.getLeanFtTypeFromTestObject(testObject)));
		// If reading the description throws, the entries hold only the type.
		try
		{
			entries.put("description", new DefaultObjectPropertiesReader().getPropertyValues(testObject.getDescription()));
		}
		catch (GeneralLeanFtException e)
		{
			// a description that cannot be read is not shown
		}
		return entries;
	}

	@Override
	protected ReportComplexArgsType getType(Object value)
	{
		return ReportComplexArgsType.TestObject;
	}
}
