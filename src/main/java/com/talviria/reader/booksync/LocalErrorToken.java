/*
 * An error token built on the client rather than parsed from a server reply. It either wraps given
 * raw text or assembles {"error": {"message", "type", "code"}} JSON from its parts, and both
 * string constructors set kind to TYPE_LOCAL. Its own CREATOR rebuilds it through ErrorToken's
 * Parcel constructor, restoring raw and the parcelled kind.
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

import com.talviria.reader.helper.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalErrorToken extends ErrorToken {

    public static final int
            SUB_CODE_ONE = 1,
            SUB_CODE_TWO = 2,
            SUB_CODE_THREE = 3,
            SUB_CODE_FOUR = 4,
            SUB_CODE_FIVE = 5,
            SUB_CODE_SIX = 6,
            SUB_CODE_SEVEN = 7,
            SUB_CODE_EIGHT = 8,
            SUB_CODE_NINE = 9;

    private static final String TAG3 = "LocalErrorToken";

    public LocalErrorToken(String raw) {
        super(raw);
        this.kind = TYPE_LOCAL;
    }

    public LocalErrorToken(String message, String type, int code) {
        // super must come first, so an empty string stands in until setToken installs the built
        // JSON below.
        super("");
        JSONObject root = new JSONObject();
        JSONObject errorTop = new JSONObject();
        try {
            errorTop.put(KEY_MESSAGE, message);
            errorTop.put(KEY_TYPE, type);
            errorTop.put(KEY_CODE, code);
            root.put(KEY_ERROR, errorTop);
        } catch (JSONException e) {
            Log.error(TAG3, "Ran into problems generating a local error token");
        }

        this.setToken(root.toString());
        this.kind = TYPE_LOCAL;
    }

    /**
     * Returns a fixed TYPE_ERROR rather than classifying raw, so the type holds even if the built
     * JSON is incomplete.
     */
    @Override
    public int getType() {
        return Token.TYPE_ERROR;
    }

    public LocalErrorToken(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LocalErrorToken> CREATOR = new Parcelable.Creator<LocalErrorToken>() {
        @Override
        public LocalErrorToken createFromParcel(Parcel in) {
            return new LocalErrorToken(in);
        }

        @Override
        public LocalErrorToken[] newArray(int size) {
            return new LocalErrorToken[size];
        }
    };
}
