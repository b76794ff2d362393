package com.hp.lft.report.internal;

/**
 * A test object in the path of a reported operation: its type and its display name.
 */
public class TestObjectData {
    /**
     * The type is fixed at construction; only the display name can change later.
     */
    private final String type;
    private String name;

    public TestObjectData(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
