package com.hp.lft.report;

/**
 * Represents a named value that is part of a reported operation
 */
public class ReportParameter {

	/**
	 * These are public and mutable; the name is null when VerificationParameter(Object) is used.
	 */
	public String name;
	public Object value;

	public ReportParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
