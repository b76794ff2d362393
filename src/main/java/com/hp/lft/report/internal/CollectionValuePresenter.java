/*
 * Both forms read the items through getItems, the hook that ArrayValuePresenter overrides. An
 * empty collection gives an empty HTML string and an empty JSON list.
 */
package com.hp.lft.report.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Shows a collection as its items, each through the arguments presenter factory
public class CollectionValuePresenter implements ObjectValuePresenter
{
	@Override
	public String present(Object value)
	{
		// The items form one table row with a cell each.
		return new ArgumentTablePresenter().buildArgumentsTable(getItems(value).toArray());
	}

	@Override
	public Object presentAsJson(Object value)
	{
		List<Object> json = new ArrayList<Object>();
		for (Object item : getItems(value))
		{
			json.add(ArgumentJsonPresenter.presentValueAsJson(item));
		}
		return json;
	}

	protected Collection<?> getItems(Object value)
	{
		return (Collection<?>) value;
	}
}
