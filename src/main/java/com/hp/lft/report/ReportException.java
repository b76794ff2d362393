package com.hp.lft.report;

/**
 * Thrown when a reporting operation fails
 */
public class ReportException extends Exception {

	public ReportException(String message) {
		super(message);
	}

	/**
	 * The underlying failure is kept as the cause.
	 */
	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
