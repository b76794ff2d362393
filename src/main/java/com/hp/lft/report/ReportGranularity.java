package com.hp.lft.report;

/**
 * An enumeration representing the possible report granularities
 */
public enum ReportGranularity {
	/**
	 * Report granularity is off.
	 * This is the default mode.
	 */
	Off,

	/**
	 * Report is generated for all the tests that are running under the report configuration class
	 */
	PerClass,

	/**
	 * Report is generated per given test
	 */
	PerTest,
}
