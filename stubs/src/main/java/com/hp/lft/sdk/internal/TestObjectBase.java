// Stand-in for the LeanFT SDK (not available here): a test object whose identity and snapshot are given when it is made.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.Description;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.TestObject;

import java.awt.image.RenderedImage;

public class TestObjectBase implements TestObject {
    private final String technologyName;
    private final String leanFtTypeName;
    private final Description description;
    private final TestObject parent;
    private final String displayName;
    private final Long instanceCookie;
    private final RenderedImage snapshot;

    public TestObjectBase(String technologyName, String leanFtTypeName, Description description, TestObject parent,
                          String displayName, Long instanceCookie, RenderedImage snapshot) {
        this.technologyName = technologyName;
        this.leanFtTypeName = leanFtTypeName;
        this.description = description;
        this.parent = parent;
        this.displayName = displayName;
        this.instanceCookie = instanceCookie;
        this.snapshot = snapshot;
    }

    public String getTechnologyName() {
        return technologyName;
    }

    public String getLeanFtTypeName() {
        return leanFtTypeName;
    }

    @Override
    public Description getDescription() throws GeneralLeanFtException {
        return description;
    }

    @Override
    public TestObject getParent() {
        return parent;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public Long getInstanceCookie() {
        return instanceCookie;
    }

    public RenderedImage getSnapshot() throws GeneralLeanFtException {
        return snapshot;
    }
}
