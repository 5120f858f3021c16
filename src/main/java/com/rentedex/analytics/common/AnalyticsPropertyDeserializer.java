/*
 * Rebuilds AnalyticsProperty values from Gson JSON by reading the propertyType tag and converting
 * propertyValue to the matching boxed type. The class implements the raw JsonDeserializer
 * interface, so deserialize returns Object and hands the work to the typed deserializeProperty.
 */
package com.rentedex.analytics.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class AnalyticsPropertyDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) {
        return deserializeProperty(json, typeOfT, context);
    }

    public AnalyticsProperty deserializeProperty(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) {
        // The element must be an object with a propertyType member; if the tag is missing, get
        // returns null and getAsString throws NullPointerException.
        String pType = json.getAsJsonObject().get("propertyType").getAsString();

        if(pType.equals("Boolean")) {
            return new AnalyticsProperty(pType,
                Boolean.valueOf(json.getAsJsonObject().get("propertyValue").getAsBoolean()));
        } else if(pType.equals("Long")) {
            return new AnalyticsProperty(pType,
                Long.valueOf(json.getAsJsonObject().get("propertyValue").getAsLong()));
        } else if(pType.equals("Double")) {
            return new AnalyticsProperty(pType,
                Double.valueOf(json.getAsJsonObject().get("propertyValue").getAsDouble()));
        } else if(pType.equals("Float")) {
            return new AnalyticsProperty(pType,
                Float.valueOf(json.getAsJsonObject().get("propertyValue").getAsFloat()));
        } else if(pType.equals("Integer")) {
            return new AnalyticsProperty(pType,
                Integer.valueOf(json.getAsJsonObject().get("propertyValue").getAsInt()));
        } else {
            // Any unrecognised tag, String included, lands here; it keeps its tag and its value is
            // read as text, e.g. tag "Date" with value 5 becomes ("Date", "5").
            return new AnalyticsProperty(pType,
                json.getAsJsonObject().get("propertyValue").getAsString());
        }
    }
}
