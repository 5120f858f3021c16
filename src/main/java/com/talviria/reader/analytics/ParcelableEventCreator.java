/*
 * Parcelable factory for ParcelableEvent, reached through ParcelableEvent.CREATOR.
 * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls of
 * the requested length.
 */
package com.talviria.reader.analytics;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableEventCreator implements Parcelable.Creator<ParcelableEvent> {
    ParcelableEventCreator() {
    }

    public ParcelableEvent[] newArray(int size) {
        return createEventArray(size);
    }

    public ParcelableEvent createFromParcel(Parcel source) {
        return createEvent(source);
    }

    public ParcelableEvent createEvent(Parcel source) {
        return new ParcelableEvent(source);
    }

    public ParcelableEvent[] createEventArray(int size) {
        return new ParcelableEvent[size];
    }
}
