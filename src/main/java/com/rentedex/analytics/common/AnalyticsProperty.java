package com.rentedex.analytics.common;

/**
 * One typed analytics value. Gson writes the fields as "propertyType" and "propertyValue";
 * AnalyticsPropertyDeserializer reads them back into the boxed type named by propertyType
 * ("Boolean", "Double", "Float", "Integer", "Long" or "String").
 */
public class AnalyticsProperty {
    private String propertyType;
    /**
     * Meant to hold the boxed type named by propertyType; nothing in this class checks that the
     * two agree.
     */
    private Object propertyValue;

    /**
     * Gson can create the object through this no-argument constructor before it fills the fields.
     */
    public AnalyticsProperty() {
        super();
    }

    public AnalyticsProperty(String propertyType, Object propertyValue) {
        this.propertyType = propertyType;
        this.propertyValue = propertyValue;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setPropertyValue(Object propertyValue) {
        this.propertyValue = propertyValue;
    }
}
