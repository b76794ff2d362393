package com.hp.lft.report.internal;

// Shows a device description as its bean properties, each through the arguments presenter factory
public class DeviceDescriptionValuePresenter extends DictionaryValuePresenter
{
}
