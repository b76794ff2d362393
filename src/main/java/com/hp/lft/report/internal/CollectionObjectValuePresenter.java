/*
 * A presenter that can also show an argument's name and its value separately.
 */
package com.hp.lft.report.internal;

public interface CollectionObjectValuePresenter extends ObjectValuePresenter
{
	String presentArgumentName(Object argument);

	String presentArgumentValue(Object argument);
}
