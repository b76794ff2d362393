/*
 * Turns a value into report HTML and into a JSON-ready object.
 */
package com.hp.lft.report.internal;

public interface ObjectValuePresenter
{
	String present(Object value);

	Object presentAsJson(Object value);
}
