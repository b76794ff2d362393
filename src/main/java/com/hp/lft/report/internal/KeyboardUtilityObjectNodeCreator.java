/*
 * Passes "Keyboard" to UtilityObjectReportNodeCreator's constructor; it adds no behavior of its
 * own.
 */
package com.hp.lft.report.internal;

public class KeyboardUtilityObjectNodeCreator extends UtilityObjectReportNodeCreator
{
	KeyboardUtilityObjectNodeCreator()
	{
		super("Keyboard");
	}
}
