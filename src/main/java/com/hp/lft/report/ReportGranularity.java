package com.hp.lft.report;

/// <summary>
/// An enumeration representing the possible report granularities
/// </summary>
public enum ReportGranularity {
	/// <summary>
	/// Report granularity is off.
	/// This is the default mode.
	/// </summary>
	Off,

	/// <summary>
	/// Report is generated for all the tests that are running under the report configuration class
	/// </summary>
	PerClass,

	/// <summary>
	/// Report is generated per given test
	/// </summary>
	PerTest,
}
