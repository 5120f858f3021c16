/*
 * Lets an analytics event cross Android Parcel boundaries by storing the whole event as one JSON
 * string. Writing and reading each build a pretty-printing Gson instance with the same
 * AnalyticsProperty adapter registered, so both sides must keep the same Gson setup for an event
 * to survive the round trip. ParcelableEventCreator supplies the CREATOR used to rebuild
 * instances.
 */
package com.talviria.reader.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentedex.analytics.common.AnalyticsProperty;
import com.rentedex.analytics.common.AnalyticsPropertyDeserializer;
import com.rentedex.analytics.common.RentedexAnalyticsEvent;
import com.google.gson.GsonBuilder;

public class ParcelableEvent implements Parcelable {
    public static final Parcelable.Creator<ParcelableEvent> CREATOR = new ParcelableEventCreator();
    private static final String logTag = "ParcelableEvent";
    protected RentedexAnalyticsEvent event;

    /**
     * Zero signals that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public ParcelableEvent(RentedexAnalyticsEvent event) {
        this.event = event;
    }

    /**
     * Must consume exactly the one string that writeToParcel wrote, or the event will not be
     * restored.
     */
    public ParcelableEvent(Parcel in) {
        this.event = (RentedexAnalyticsEvent) new GsonBuilder().setPrettyPrinting().registerTypeAdapter(AnalyticsProperty.class, new AnalyticsPropertyDeserializer()).create().fromJson(in.readString(), RentedexAnalyticsEvent.class);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(new GsonBuilder().setPrettyPrinting().registerTypeAdapter(AnalyticsProperty.class, new AnalyticsPropertyDeserializer()).create().toJson(this.event));
    }

    public RentedexAnalyticsEvent getEvent() {
        return this.event;
    }
}
