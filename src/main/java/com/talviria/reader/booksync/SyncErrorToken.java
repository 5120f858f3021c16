package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error returned by the cloud sync server ({"error": {"message", "type", "code"}}); code 2
 * means the login has expired.
 */
public class SyncErrorToken extends ErrorToken {

    public SyncErrorToken(String raw) {
        super(raw);
        // Set after super, so a parsed error is always TYPE_REMOTE.
        this.kind = TYPE_REMOTE;
    }

    public SyncErrorToken(Parcel in) {
        // Unlike the string constructor, the kind is not forced here.
        super(in);
    }

    /**
     * Lets a Bundle recreate the error as a SyncErrorToken rather than as its parent class.
     */
    public static final Parcelable.Creator<SyncErrorToken> CREATOR = new Parcelable.Creator<SyncErrorToken>() {
        @Override
        public SyncErrorToken createFromParcel(Parcel in) {
            return new SyncErrorToken(in);
        }

        @Override
        public SyncErrorToken[] newArray(int size) {
            return new SyncErrorToken[size];
        }
    };
}
