/*
 * Parcelable.Creator behind PageResultToken.CREATOR. createFromParcel forwards to readParcelToken,
 * which calls PageResultToken's Parcel constructor to restore the raw text, and newArray forwards
 * to newParcelTokenArray for a typed array of the requested size.
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

final class PageResultParcelCreator implements Parcelable.Creator<PageResultToken> {
    @Override
    public PageResultToken createFromParcel(Parcel in) {
        return readParcelToken(in);
    }

    @Override
    public PageResultToken[] newArray(int size) {
        return newParcelTokenArray(size);
    }

    public PageResultToken readParcelToken(Parcel in) {
        PageResultToken out = new PageResultToken(in);

        return out;
    }

    public PageResultToken[] newParcelTokenArray(int size) {
        return new PageResultToken[size];
    }
}
