/*
 * Wraps a JSON reply that may carry status, serverLocation, saveDate, deviceName and cfi. Each
 * getter parses the raw text again and returns null or -1 when the key is absent or the JSON is
 * invalid, logging only the parse failure. isPageResultFormat needs status, serverLocation and
 * deviceName, but not saveDate or cfi. Token.getTokenType tries it after the auth and error
 * checks. A parcel holds just the raw string, written by writeToParcel and read back through
 * PageResultParcelCreator.
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

import com.talviria.reader.helper.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PageResultToken extends Token implements Parcelable {

    private static final String TAG2 = "PagePushResultToken";

    public PageResultToken(String raw) {
        this.raw = raw;
    }

    private static final String
            KEY_STATUS = "status",
            KEY_SERVER_LOCATION = "serverLocation",
            KEY_SAVE_DATE = "saveDate",
            KEY_DEVICE_NAME = "deviceName",
            KEY_CFI = "cfi";

    public String getStatus() {
        String status = null;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                // The has() guard makes a missing key return null silently, while invalid JSON
                // goes through the logged catch.
                if (jobj.has(KEY_STATUS)) {
                    status = jobj.getString(KEY_STATUS);
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG2, "[getStatus] Error reading JSON Token! Returning null", e);
            }
        }
        return status;
    }

    public double getServerLocation() {
        double location = -1;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(KEY_SERVER_LOCATION)) {
                    // The value is read as text and converted with Double.parseDouble, so "12.5"
                    // gives 12.5; the -1 default stays when the key is absent.
                    location = Double.parseDouble(jobj.getString(KEY_SERVER_LOCATION));
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG2, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return location;
    }

    public long getSaveDate() {
        long date = -1;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(KEY_SAVE_DATE)) {
                    // Converted with Long.parseLong, so the value must be a whole number in text
                    // form, such as "12345".
                    date = Long.parseLong(jobj.getString(KEY_SAVE_DATE));
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG2, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return date;
    }

    public String getDeviceName() {
        String name = null;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(KEY_DEVICE_NAME)) {
                    name = jobj.getString(KEY_DEVICE_NAME);
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG2, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return name;
    }

    /**
     * Returns null when the key is absent.
     */
    public String getCfi() {
        String cfi = null;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                // Like the other getters, this reads the value as a string; invalid JSON is logged
                // and also gives null.
                if (jobj.has(KEY_CFI)) {
                    cfi = jobj.getString(KEY_CFI);
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG2, "[getCfi] Error reading JSON Token! Returning null", e);
            }
        }
        return cfi;
    }

    @Override
    public int getType() {
        return Token.TYPE_PAGE_RESULT;
    }

    /**
     * Because saveDate and cfi are optional here, a reply that passes can still give -1 from
     * getSaveDate or null from getCfi.
     */
    public static boolean isPageResultFormat(String raw) {
        boolean result = false;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(PageResultToken.KEY_STATUS) &&
                        jobj.has(PageResultToken.KEY_SERVER_LOCATION) &&
                        jobj.has(PageResultToken.KEY_DEVICE_NAME))
                    result = true;
            } catch (JSONException e) {
                Log.errorWithException(TAG2, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only raw is parcelled, matching writeToParcel; every getter parses it again, so nothing else
     * needs restoring.
     */
    public PageResultToken(Parcel in) {
        this.raw = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.raw);
    }

    public static final Parcelable.Creator<PageResultToken> CREATOR = new PageResultParcelCreator();
}
