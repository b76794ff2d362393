/*
 * Utility-object report node creator constructed with the fixed argument "Desktop".
 */
package com.hp.lft.report.internal;

public class DesktopUtilityObjectNodeCreator extends UtilityObjectReportNodeCreator
{
	DesktopUtilityObjectNodeCreator()
	{
		super("Desktop");
	}
}
