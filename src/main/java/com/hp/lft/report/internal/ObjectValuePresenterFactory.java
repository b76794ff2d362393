/*
 * Picks the presenter that shows a given value in the report.
 */
package com.hp.lft.report.internal;

public interface ObjectValuePresenterFactory
{
	ObjectValuePresenter getPresenter(Object value);
}
