/*
 * Rebuilds SerializedSearchResults objects from a Parcel for Android's Parcelable machinery.
 * createFromParcel forwards to readResults, which hands the whole Parcel to the
 * SerializedSearchResults Parcel constructor, and newArray forwards to newResultsArray for a typed
 * array.
 */
package com.talviria.reader.bookactivity;

import android.os.Parcel;
import android.os.Parcelable;

final class SerializedSearchResultsCreator implements Parcelable.Creator<SerializedSearchResults> {
    @Override
    public SerializedSearchResults createFromParcel(Parcel in) {
        return readResults(in);
    }

    @Override
    public SerializedSearchResults[] newArray(int size) {
        return newResultsArray(size);
    }

    public SerializedSearchResults readResults(Parcel in) {
        SerializedSearchResults results = new SerializedSearchResults(in);

        return results;
    }

    public SerializedSearchResults[] newResultsArray(int size) {
        return new SerializedSearchResults[size];
    }
}
