/*
 * Rebuilds AuthListItem objects from a Parcel: the untyped createFromParcel and newArray overrides
 * only delegate to typed helpers that construct one item or allocate an array.
 */
package com.talviria.reader.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for Authlistitems.
 */
final class AuthListItemCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createAuthListItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newAuthListItemArray(size);
    }

    public AuthListItem createAuthListItem(Parcel source) {
        return new AuthListItem(source);
    }

    public AuthListItem[] newAuthListItemArray(int size) {
        // The returned array holds only nulls until the caller fills it.
        return new AuthListItem[size];
    }
}
