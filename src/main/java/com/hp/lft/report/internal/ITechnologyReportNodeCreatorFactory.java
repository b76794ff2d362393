/*
 * Returns the report node creator that suits the given test object dispenser object.
 */
package com.hp.lft.report.internal;

public interface ITechnologyReportNodeCreatorFactory
{
	ITechnologyFactoryReportNodeCreator getTechnologyReportNodeCreator(Object testObjectDispenserObj);
}
