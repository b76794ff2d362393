package com.hp.lft.report;

/**
 * represents the status available to a reporting context.
 */
public enum Status {
	
	/**
	 * represents a successful run
	 */
	Passed, 
	
	/**
	 * represents a warning
	 */
	Warning, 
	
	/**
	 * represents a failing test
	 */
	Failed
}
