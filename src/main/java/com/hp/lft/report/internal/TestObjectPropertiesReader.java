package com.hp.lft.report.internal;

// Reads the properties that are set in a test object's Description, each as the code that sets it
public class TestObjectPropertiesReader extends DefaultObjectPropertiesReader
{
	/**
	 * Values are rendered through ReportUtils.ObjectParsing instead of the default reader's
	 * rendering.
	 */
	@Override
	protected String getValueAsString(Object value)
	{
		return ReportUtils.ObjectParsing.getObjectValueAsString(value);
	}
}
