package com.hp.lft.report.internal;

// Shows a table row as its bean properties, each through the arguments presenter factory
public class TableRowValuePresenter extends DictionaryValuePresenter
{
}
