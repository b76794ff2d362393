/*
 * Chooses which presenter renders a value in a report by testing the value's runtime type against
 * a fixed sequence of checks and returning a new presenter for the first match. Anything that
 * matches none of the checks gets a DefaultValuePresenter. Each call builds a fresh presenter, so
 * nothing is shared between calls. When a value fits more than one tested type, the order of the
 * checks decides the result, so moving a check changes which presenter wins.
 */
package com.hp.lft.report.internal;

import com.hp.lft.sdk.ImageMaskArea;
import com.hp.lft.sdk.MenuItemBase;
import com.hp.lft.sdk.RegExpProperty;
import com.hp.lft.sdk.StringProperty;
import com.hp.lft.sdk.TestObject;
import com.hp.lft.sdk.internal.BitmapFindLocationResultObject;
import com.hp.lft.sdk.internal.ContainerItem;
import com.hp.lft.sdk.mobile.DeviceDescription;
import com.hp.lft.sdk.sap.gui.SessionLaunchInfo;
import com.hp.lft.sdk.sap.ui5.TableRow;
import com.hp.lft.sdk.web.BrowserDescription;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class DefaultArgumentsPresenterFactory implements ObjectValuePresenterFactory
{
	@Override
	public ObjectValuePresenter getPresenter(Object value)
	{
		if(value instanceof Map<?,?>)
		{
			return new DictionaryValuePresenter();
		}
		if (value instanceof BitmapFindLocationResultObject)
		{
			return new BitmapFindLocationResultObjectPresenter();
		}
		if (value instanceof Collection<?>) {
			return new CollectionValuePresenter();
		}
		// The value must not be null: every instanceof test above is false for null, so this
		// getClass() call is reached and throws NullPointerException.
		if (value.getClass().isArray()) {
			return new ArrayValuePresenter();
		}
		if (value instanceof Image)
		{
			return new ImageArgumentsPresenter();
		}
		if(value instanceof ImageMaskArea)
		{
			return new ImageMaskAreaArgumentsPresenter();
		}
		if (value instanceof ContainerItem) {
			return new ContainerItemValuePresenter();
		}
		if (value instanceof TestObject) {
			return new TestObjectValuePresenter();
		}
		if (value instanceof MenuItemBase) {
			return new MenuItemValuePresenter();
		}
		if (value instanceof TableRow) {
			return new TableRowValuePresenter();
		}
		if(value instanceof Class)
		{
			return new ClassValuePresenter();
		}
		if(value instanceof Point)
		{
			return new PointValuePresenter();
		}
		if(value instanceof Rectangle)
		{
			return new RectangleValuePresenter();
		}
		// Strings, boxed numbers, Boolean, Character and enum constants share one presenter; for
		// example an Integer 5 passes isPrimitive through Number, and an enum value passes through
		// Enum.
		if (isPrimitive(value.getClass()) || value instanceof String) {
			return new PrimitiveValuePresenter();
		}
		if (value instanceof Date) {
			return new DateValuePresenter();
		}
		if (value instanceof StringProperty) {
			// RegExpProperty is tested only inside the StringProperty branch, so it gets its own
			// presenter only when the value is also a StringProperty; any other StringProperty
			// gets the general presenter.
			if (value instanceof RegExpProperty) {
				return new RegExpPropertyPresenter();
			}
			return new StringPropertyValuePresenter();
		}
		if (value instanceof BrowserDescription) {
			return new BrowserDescriptionValuePresenter();
		}
		if (value instanceof DeviceDescription) {
			return new DeviceDescriptionValuePresenter();
		}
		if (value instanceof SessionLaunchInfo) {
			return new SessionLaunchInfoArgumentPresenter();
		}
		return new DefaultValuePresenter();
	}
	
	/**
	 * Tests boxed wrapper types rather than Class.isPrimitive, since a value passed as Object is
	 * never of a primitive class; Enum is included so enum constants are shown like simple values.
	 */
	private boolean isPrimitive(Class<?> klass)
	{
		return Number.class.isAssignableFrom(klass) ||
				Boolean.class.isAssignableFrom(klass) ||
				Character.class.isAssignableFrom(klass) ||
				Enum.class.isAssignableFrom(klass);
	}
}
