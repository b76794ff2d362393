// Stand-in for the LeanFT SDK (not available here): builds the JSON-ready form of a test object.
package com.hp.lft.sdk.internal;

import com.hp.lft.sdk.Description;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.TestObject;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonParser {
    /** The object's type, technology and description properties, with its parent's map under "Parent"; null for null. */
    public Map<String, Object> buildTestObjectHierarchyFullInfo(TestObject testObject) throws GeneralLeanFtException {
        if (testObject == null) {
            return null;
        }
        TestObjectBase base = TestObjectUtils.toTestObjectBase(testObject);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Type", base.getLeanFtTypeName());
        info.put("Technology", base.getTechnologyName());
        info.put("Description", properties(testObject.getDescription()));
        Map<String, Object> parent = buildTestObjectHierarchyFullInfo(testObject.getParent());
        if (parent != null) {
            info.put("Parent", parent);
        }
        return info;
    }

    private static Map<String, Object> properties(Description description) throws GeneralLeanFtException {
        Map<String, Object> properties = new LinkedHashMap<>();
        if (description == null) {
            return properties;
        }
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(description.getClass(), Object.class).getPropertyDescriptors()) {
                if (property.getReadMethod() != null) {
                    Object value = property.getReadMethod().invoke(description);
                    if (value != null) {
                        properties.put(property.getName(), value);
                    }
                }
            }
        } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
            throw new GeneralLeanFtException("cannot read the description's properties", e);
        }
        return properties;
    }
}
