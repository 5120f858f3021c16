/*
 * Base for error replies shaped as {"error": {"message", "type", "code"}}. It holds the raw JSON
 * text and a kind code drawn from the TYPE_ constants. Each getter parses raw again and descends
 * into the error object, logging failures and returning null or 0. isErrorFormat is the second
 * check Token.getTokenType applies, after the auth check, and it only requires the top-level error
 * key. A parcel holds raw and then kind, and subclasses reuse this through super(in).
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

import com.talviria.reader.helper.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ErrorToken extends Token implements Parcelable {

    protected static final String
            KEY_ERROR = "error",
            KEY_MESSAGE = "message",
            KEY_TYPE = "type",
            KEY_CODE = "code";

    /**
     * TYPE_DEFAULT and TYPE_CLIENT are aliases of TYPE_NONE and TYPE_LOCAL, so a kind of 2 equals
     * both TYPE_LOCAL and TYPE_CLIENT.
     */
    public static final int
            TYPE_NONE = 0,
            TYPE_DEFAULT = TYPE_NONE,
            TYPE_REMOTE = 1,
            TYPE_LOCAL = 2,
            TYPE_CLIENT = TYPE_LOCAL;

    private static final String TAG2 = "ErrorToken";

    /**
     * The raw-text constructor sets this to TYPE_NONE and subclasses overwrite it; for example,
     * LocalErrorToken sets TYPE_LOCAL.
     */
    protected int kind;

    public ErrorToken(String raw) {
        this.raw = raw;
        kind = TYPE_NONE;
    }

    /**
     * Lets a subclass replace raw after super() has run, as LocalErrorToken does once it has built
     * its JSON.
     */
    protected void setToken(String raw) {
        this.raw = raw;
    }

    public static boolean isErrorFormat(String raw) {
        boolean result = false;
        if (raw != null) {
            try {
                JSONObject error = new JSONObject(raw);
                // Only the presence of the key is checked, not its shape, so a token that passes
                // can still give null from getMessage if error is not an object.
                if (error.has(ErrorToken.KEY_ERROR))
                    result = true;
            } catch (JSONException e) {
                Log.errorWithException(TAG2,"[isMyFormatType] Error reading JSON" +
                        " Token! Returning null", e);
            }
        }
        return result;
    }

    public String getMessage() {
        String message = null;
        if (raw != null) {
            try {
                JSONObject messageRoot = new JSONObject(raw);
                messageRoot = messageRoot.getJSONObject(KEY_ERROR);
                message = messageRoot.getString(KEY_MESSAGE);
            } catch (JSONException e) {
                Log.errorWithException(TAG2,"Error reading JSON Token! Returning null", e);
            }
        }
        return message;
    }

    public String getErrorType() {
        String type = null;
        if (raw != null) {
            try {
                JSONObject errorRoot = new JSONObject(raw);
                errorRoot = errorRoot.getJSONObject(KEY_ERROR);
                type = errorRoot.getString(KEY_TYPE);
            } catch (JSONException e) {
                Log.errorWithException(TAG2,"Error reading JSON Token! Returning null", e);
            }
        }
        return type;
    }

    public int getCode() {
        // Returns 0 both for a stored code of 0 and for a code that can't be read, so a caller
        // cannot tell the two apart.
        int code = 0;
        if (raw != null) {
            try {
                JSONObject errorRoot = new JSONObject(raw);
                errorRoot = errorRoot.getJSONObject(KEY_ERROR);
                code = errorRoot.getInt(KEY_CODE);
            } catch (JSONException e) {
                Log.errorWithException(TAG2,"Error reading JSON Token! Returning null", e);
            }
        }
        return code;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read raw and then kind, the order writeToParcel writes them; LocalErrorToken rebuilds
     * itself through this constructor.
     */
    public ErrorToken(Parcel in) {
        this.raw = in.readString();
        this.kind = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.raw);
        out.writeInt(this.kind);
    }

    /**
     * This creator yields PageResultToken objects, not ErrorToken subclasses; each subclass that is
     * parcelled declares its own.
     */
    public static final Parcelable.Creator<PageResultToken> CREATOR = new PageResultTokenCreator();

}
