package com.hp.lft.report.internal;

// Shows a menu item as its bean properties, each through the arguments presenter factory
public class MenuItemValuePresenter extends DictionaryValuePresenter
{
}
