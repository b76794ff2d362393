package com.hp.lft.report.internal;

// The "type" tag of the maps that the presenters' presentAsJson returns
public enum ReportComplexArgsType
{
	/**
	 * Maps from DictionaryValuePresenter and its subclasses also carry className; Image and RegExp
	 * maps do not.
	 */
	DefaultComplex,
	Dictionary,
	TestObject,
	Image,
	Point,
	Rectangle,
	RegExp
}
