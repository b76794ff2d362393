package com.hp.lft.report;

/**
 * Represents a value that takes part in a verification
 */
public class VerificationParameter extends ReportParameter {

	/**
	 * This gives a parameter whose name is null.
	 */
	public VerificationParameter(Object value) {
		this(null, value);
	}

	public VerificationParameter(String name, Object value) {
		super(name, value);
	}
}
