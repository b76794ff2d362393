package com.hp.lft.report.internal;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Shows an array, of objects or of primitives, as its items
public class ArrayValuePresenter extends CollectionValuePresenter
{
	@Override
	protected Collection<?> getItems(Object value)
	{
		// Array.get also reads primitive arrays, boxing each item: int[]{1, 2} gives the Integers
		// 1 and 2.
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(value); i++)
		{
			items.add(Array.get(value, i));
		}
		return items;
	}
}
