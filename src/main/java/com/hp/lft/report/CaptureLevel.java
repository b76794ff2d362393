package com.hp.lft.report;

/**
 * Represents when snapshots are captured for the report
 */
public enum CaptureLevel {

	/**
	 * Report always
	 */
	All,

	/**
	 * Report on error
	 */
	OnError,

	/**
	 * Off
	 */
	Off
}
