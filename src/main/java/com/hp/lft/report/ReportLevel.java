package com.hp.lft.report;

/**
 * Represents the level of events that are reported
 */
public enum ReportLevel {

	/**
	 * Reports are closed
	 */
	Off,

	/**
	 * Reports errors
	 */
	Error,

	/**
	 * Reports warnings and errors
	 */
	Warning,

	/**
	 * Reports reportable events, warnings and errors
	 */
	All
}
