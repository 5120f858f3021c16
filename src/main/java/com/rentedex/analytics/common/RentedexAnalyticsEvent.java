/*
 * Represents one timed, named analytics event with a map of typed properties. Events are collected
 * into an AnalyticsFile and serialized with it by Gson. Properties are added through chained
 * overloads that tag each value with its Java type name, matching the tags
 * AnalyticsPropertyDeserializer reads.
 */
package com.rentedex.analytics.common;

import java.util.HashMap;

public class RentedexAnalyticsEvent {
    private long timestamp;
    private String eventName;
    private HashMap<String, AnalyticsProperty> properties;

    /**
     * Leaves properties null, so add calls need the two-argument constructor, which creates the
     * map; otherwise add throws NullPointerException.
     */
    public RentedexAnalyticsEvent() {
        super();
    }

    public RentedexAnalyticsEvent(long timestamp, String eventName) {
        this.timestamp = timestamp;
        this.eventName = eventName;
        this.properties = new HashMap<String, AnalyticsProperty>();
    }

    /**
     * Replaces any earlier property under the same key, whatever its type. For example, new
     * RentedexAnalyticsEvent(t, "open").add("pages", 12).add("pages", "x") ends with one String
     * property.
     */
    public RentedexAnalyticsEvent add(String key, Boolean value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Boolean");
        dp.setPropertyValue(value);

        properties.put(key, dp);

        return this;
    }

    public RentedexAnalyticsEvent add(String key, Double value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Double");
        dp.setPropertyValue(value);

        properties.put(key, dp);

        return this;
    }

    public RentedexAnalyticsEvent add(String key, Float value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Float");
        dp.setPropertyValue(value);

        properties.put(key, dp);

        return this;
    }

    public RentedexAnalyticsEvent add(String key, Integer value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Integer");
        dp.setPropertyValue(value);

        properties.put(key, dp);

        return this;
    }

    public RentedexAnalyticsEvent add(String key, Long value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Long");
        dp.setPropertyValue(value);

        properties.put(key, dp);

        return this;
    }

    public RentedexAnalyticsEvent add(String key, String value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("String");
        dp.setPropertyValue(value);

        properties.put(key, dp);

        return this;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Returns the live map, or null when the event was built with the no-argument constructor.
     */
    public HashMap<String, AnalyticsProperty> getProperties() {
        return properties;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
