/*
 * Passes "Mouse" to UtilityObjectReportNodeCreator's constructor; it adds no behavior of its own.
 */
package com.hp.lft.report.internal;

public class MouseUtilityObjectNodeCreator extends UtilityObjectReportNodeCreator
{
	MouseUtilityObjectNodeCreator()
	{
		super("Mouse");
	}
}
