/*
 * The HTML form passes the text representation through PrimitiveValuePresenter's escaping and
 * quoting. The JSON form returns that text unescaped.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.internal.ContainerItem;

// Shows a container item as its text representation
public class ContainerItemValuePresenter extends PrimitiveValuePresenter
{
	@Override
	public String present(Object value)
	{
		return super.present(((ContainerItem) value).getTextRepresentation());
	}

	@Override
	public Object presentAsJson(Object value)
	{
		return ((ContainerItem) value).getTextRepresentation();
	}
}
