/*
 * getPropertyValues collects the raw property values, and getPropertiesMap turns each one into
 * text through getValueAsString, which subclasses can override.
 */
package com.hp.lft.report.internal;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

// Reads an object's readable bean properties that have a value
public class DefaultObjectPropertiesReader implements ObjectPropertiesReader
{
	@Override
	public Map<String, String> getPropertiesMap(Object value)
	{
		Map<String, String> properties = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> property : getPropertyValues(value).entrySet())
		{
			String text = getValueAsString(property.getValue());
			// String.valueOf never returns null, so a property is dropped here only when an
			// overriding getValueAsString returns null.
			if (text != null)
			{
				properties.put(property.getKey(), text);
			}
		}
		return properties;
	}

	protected String getValueAsString(Object value)
	{
		return String.valueOf(value);
	}

	Map<String, Object> getPropertyValues(Object value)
	{
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (value == null)
		{
			return values;
		}
		PropertyDescriptor[] properties;
		try
		{
			// Stopping the introspection at Object.class leaves out getClass, so no object shows a
			// class property.
			properties = Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors();
		}
		catch (IntrospectionException e)
		{
			// If introspection fails, the object shows no properties instead of raising an error.
			return values;
		}
		for (PropertyDescriptor property : properties)
		{
			Method getter = property.getReadMethod();
			if (getter == null)
			{
				continue;
			}
			try
			{
				// setAccessible lets this code call public getters that are declared on non-public
				// classes, such as package-private nested classes.
				getter.setAccessible(true);
				// A getter that throws is caught below, and its property is skipped.
				Object propertyValue = getter.invoke(value);
				if (propertyValue != null)
				{
					values.put(property.getName(), propertyValue);
				}
			}
			catch (Exception e)
			{
				// a property that cannot be read is not shown
			}
		}
		return values;
	}
}
