/*
 * Holds one analytics upload: the account, schema version, user token and UTC offset, a typed
 * header map and a list of events. Headers are added through overloads that wrap each value in an
 * AnalyticsProperty tagged with its Java type name. AnalyticsPropertyDeserializer switches on the
 * same tags when reading a file back. encryptAnalyticsFile serializes the whole object to JSON
 * with Gson, so the field names are the wire format, and renaming a field changes the JSON.
 */
package com.rentedex.analytics.common;

import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsFile {
    private String analyticsAccount;
    /**
     * This stays null until the first addEvent or setEventList call, so getEventList can return
     * null, and Gson then leaves the field out of the JSON.
     */
    private ArrayList<RentedexAnalyticsEvent> eventList;
    private int schemaVersion;
    private String userGuidToken;
    private int utcOffset;

    /**
     * Unlike eventList, this map is created eagerly, so addHeader never needs a null check.
     */
    private HashMap<String, AnalyticsProperty> headerProperties= new HashMap<String, AnalyticsProperty>();

    public AnalyticsFile() {
        super();
    }

    public void addEvent(RentedexAnalyticsEvent event) {
        if(eventList == null) {
            eventList = new ArrayList<RentedexAnalyticsEvent>();
        }

        eventList.add(event);
    }

    /**
     * A later call with the same key replaces the earlier entry, whatever its type. Returning this
     * lets calls be chained, e.g. file.addHeader("a", 1).addHeader("b", "x").
     */
    public AnalyticsFile addHeader(String key, Boolean value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Boolean");
        dp.setPropertyValue(value);

        headerProperties.put(key, dp);

        return this;
    }

    public AnalyticsFile addHeader(String key, Double value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Double");
        dp.setPropertyValue(value);

        headerProperties.put(key, dp);

        return this;
    }

    public AnalyticsFile addHeader(String key, Float value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Float");
        dp.setPropertyValue(value);

        headerProperties.put(key, dp);

        return this;
    }

    public AnalyticsFile addHeader(String key, Integer value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Integer");
        dp.setPropertyValue(value);

        headerProperties.put(key, dp);

        return this;
    }

    public AnalyticsFile addHeader(String key, Long value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("Long");
        dp.setPropertyValue(value);

        headerProperties.put(key, dp);

        return this;
    }

    public AnalyticsFile addHeader(String key, String value) {
        AnalyticsProperty dp = new AnalyticsProperty();
        dp.setPropertyType("String");
        dp.setPropertyValue(value);

        headerProperties.put(key, dp);

        return this;
    }

    public String getAnalyticsAccount() {
        return analyticsAccount;
    }

    /**
     * Returns the live list, or null when no event has been added.
     */
    public ArrayList<RentedexAnalyticsEvent> getEventList() {
        return eventList;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes show up in the serialized file.
     */
    public HashMap<String, AnalyticsProperty> getHeaders() {
        return headerProperties;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public String getUserGuidToken() {
        return userGuidToken;
    }

    public int getUtcOffset() {
        return utcOffset;
    }

    public void setAnalyticsAccount(String analyticsAccount) {
        this.analyticsAccount = analyticsAccount;
    }

    public void setEventList(ArrayList<RentedexAnalyticsEvent> eventList) {
        this.eventList = eventList;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public void setUserGuidToken(String userGuidToken) {
        this.userGuidToken = userGuidToken;
    }

    public void setUtcOffset(int utcOffset) {
        this.utcOffset = utcOffset;
    }
}
