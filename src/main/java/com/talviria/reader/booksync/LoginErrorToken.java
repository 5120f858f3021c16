/*
 * Wraps a login error's raw text in a parcelable token marked as a remote error; the Parcel
 * constructor and CREATOR let Android rebuild it as this subclass.
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error returned by the cloud login in place of an auth token.
 */
public class LoginErrorToken extends ErrorToken {

    public LoginErrorToken(String raw) {
        super(raw);
        // Assigned after super(raw), so the token ends up remote whatever the superclass set.
        this.kind = TYPE_REMOTE;
    }

    public LoginErrorToken(Parcel in) {
        super(in);
    }

    /**
     * Android looks up this field to unparcel, so a passed token comes back as LoginErrorToken.
     */
    public static final Parcelable.Creator<LoginErrorToken> CREATOR = new Parcelable.Creator<LoginErrorToken>() {
        @Override
        public LoginErrorToken createFromParcel(Parcel in) {
            return new LoginErrorToken(in);
        }

        @Override
        public LoginErrorToken[] newArray(int size) {
            return new LoginErrorToken[size];
        }
    };
}
