/*
 * Maps an object's property names to their values as text.
 */
package com.hp.lft.report.internal;

import java.util.Map;

public interface ObjectPropertiesReader
{
	Map<String, String> getPropertiesMap(Object value);
}
