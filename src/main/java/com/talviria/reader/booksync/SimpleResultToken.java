/*
 * Wraps a JSON reply whose payload sits under a single result key, and offers that value as an
 * int, a float or a string. Each getter parses raw again and returns -1 or null when the key is
 * absent or the JSON is invalid, logging parse failures. isSimpleResultFormat is the last check in
 * Token.getTokenType, so JSON that has result and also matches an earlier format is classified as
 * that earlier type.
 */
package com.talviria.reader.booksync;

import com.talviria.reader.helper.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResultToken extends Token {

    private static final String TAG = "SimpleResultToken";
    private static final String KEY_RESULT = "result";

    public SimpleResultToken(String raw) {
        this.raw = raw;
    }

    public int getIntResult() {
        int result = -1;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(KEY_RESULT)) {
                    // A value getInt cannot convert throws JSONException, which is caught below
                    // and leaves -1, so a failure looks the same as a stored result of -1.
                    result = jobj.getInt(KEY_RESULT);
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return result;
    }

    public float getFloatResult() {
        float result = -1;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(KEY_RESULT)) {
                    // Read as text and parsed with Float.parseFloat; for example "0.75" gives
                    // 0.75f.
                    result = Float.parseFloat(jobj.getString(KEY_RESULT));
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return result;
    }

    public String getStringResult() {
        String result = null;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(KEY_RESULT)) {
                    // The string form of the value; null when the key is absent or raw is not
                    // valid JSON.
                    result = jobj.getString(KEY_RESULT);
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return result;
    }

    @Override
    public int getType() {
        return TYPE_SIMPLE;
    }

    /**
     * Only the key's presence is checked, not its value type, so the typed getters can still fall
     * back to their defaults.
     */
    public static boolean isSimpleResultFormat(String raw) {
        boolean result = false;
        if (raw != null) {
            try {
                JSONObject jobj = new JSONObject(raw);
                if (jobj.has(SimpleResultToken.KEY_RESULT))
                    result = true;
            } catch (JSONException e) {
                Log.errorWithException(TAG, "[isMyFormatType] Error reading" +
                        " JSON Token! Returning null", e);
            }
        }
        return result;
    }

}
