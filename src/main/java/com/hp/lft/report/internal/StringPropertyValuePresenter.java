package com.hp.lft.report.internal;

// Shows a string property as its bean properties, each through the arguments presenter factory
public class StringPropertyValuePresenter extends DictionaryValuePresenter
{
}
