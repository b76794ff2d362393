package com.hp.lft.report.internal;

// Shows an image mask area as its bean properties, each through the arguments presenter factory
public class ImageMaskAreaArgumentsPresenter extends DictionaryValuePresenter
{
}
