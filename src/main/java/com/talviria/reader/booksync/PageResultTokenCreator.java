/*
 * Builds PageResultToken instances from a Parcel and is the creator behind ErrorToken.CREATOR.
 * readToken calls PageResultToken's Parcel constructor, which reads one string as the raw text,
 * and newTokenArray allocates a typed array of the requested size.
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

final class PageResultTokenCreator implements Parcelable.Creator<PageResultToken> {
    @Override
    public PageResultToken createFromParcel(Parcel in) {
        return readToken(in);
    }

    @Override
    public PageResultToken[] newArray(int size) {
        return newTokenArray(size);
    }

    public PageResultToken readToken(Parcel in) {
        PageResultToken out = new PageResultToken(in);

        return out;
    }

    public PageResultToken[] newTokenArray(int size) {
        return new PageResultToken[size];
    }
}
