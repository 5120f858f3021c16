/*
 * Parcelable.Creator behind BookPositionPacket.CREATOR. createFromParcel forwards to readPacket,
 * which calls the packet's Parcel constructor, and newArray forwards to newPacketArray for a typed
 * array of the requested size.
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

final class BookPositionPacketCreator implements Parcelable.Creator<BookPositionPacket> {
    @Override
    public BookPositionPacket createFromParcel(Parcel in) {
        return readPacket(in);
    }

    @Override
    public BookPositionPacket[] newArray(int size) {
        return newPacketArray(size);
    }

    public BookPositionPacket readPacket(Parcel in) {
        BookPositionPacket pos = new BookPositionPacket(in);

        return pos;
    }

    public BookPositionPacket[] newPacketArray(int size) {
        return new BookPositionPacket[size];
    }
}
