package com.hp.lft.report.internal;

// Shows a bitmap find location result as its bean properties, each through the arguments presenter factory
public class BitmapFindLocationResultObjectPresenter extends DictionaryValuePresenter
{
}
