/*
 * Wraps a JSON token reply as raw text together with the time it was stored, and reads fields from
 * it on demand. Each accessor parses raw again with JSONObject, so no parsed state is cached;
 * parse failures are logged and yield null or -1. isExpired and isExpiringWithin both add
 * expires_in, taken as seconds and turned into milliseconds, to the stored timestamp and compare
 * the sum with the current clock. isAuthTokenFormat is the first check Token.getTokenType applies
 * when classifying raw text.
 */
package com.talviria.reader.booksync;

import com.talviria.reader.helper.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken extends Token {

    private static final String TAG = "AuthToken";
    // Key Values for the JSONObject
    private static final String
            EXPIRES_IN_KEY = "expires_in",
            ACCESS_TOKEN_KEY = "access_token",
            REFRESH_TOKEN_KEY = "refresh_token";

    /**
     * Compared with System.currentTimeMillis() after adding expires_in * 1000, so it is treated as
     * milliseconds since the epoch; zero or negative turns both expiry checks off.
     */
    private long timestamp;

    public AuthToken(String token, long unixTimeStamp) {
        this.raw = token;
        this.timestamp = unixTimeStamp;
    }

    /**
     * Returns -1 when the JSON cannot be parsed or expires_in is not a whole number. The value
     * may be a JSON number or a numeric string.
     */
    public static long getExpiresIn(String rawToken) {
        long expires = -1;
        try {
            JSONObject responseObj = new JSONObject(rawToken);
            // A missing expires_in key makes get throw JSONException, which also leaves the -1
            // default in place.
            expires = Long.parseLong(String.valueOf(responseObj.get(EXPIRES_IN_KEY)));
        } catch (JSONException e) {
            Log.errorWithException(TAG, "[getTokenExpiration] Error reading JSON Token! Returning null", e);
        } catch (NumberFormatException e) {
            Log.errorWithException(TAG, "[getTokenExpiration] Error converting the expires value into a long", e);
        }
        return expires;
    }

    public String getAccessToken() {
        String access_token = null;
        if (raw != null) {
            try {
                JSONObject responseObj = new JSONObject(raw);
                // A missing access_token key throws JSONException, which is logged, so the method
                // returns null; a null raw skips parsing and also returns null.
                access_token = (String) responseObj.get(ACCESS_TOKEN_KEY);
            } catch (JSONException e) {
                Log.errorWithException(TAG, "Error reading JSON Token! Returning null", e);
            }
        }
        return access_token;
    }

    public String getRefreshToken() {
        String refresh_token = null;
        if (raw != null) {
            try {
                JSONObject responseObj = new JSONObject(raw);
                // Same handling as getAccessToken: a missing key or bad JSON gives null.
                refresh_token = (String) responseObj.get(REFRESH_TOKEN_KEY);
            } catch (JSONException e) {
                Log.errorWithException(TAG, "[getRefreshToken] Error reading JSON Token! Returning null", e);
            }
        }
        return refresh_token;
    }

    /**
     * @return True if the expiration timestamp is in the past.  Returns false if expiration_timestamp < 0
     */
    public boolean isExpired() {
        // Example: expires_in 3600 and timestamp 1,000,000 give an end of 3,600,000 + 1,000,000 =
        // 4,600,000 ms, and the token counts as expired once the clock reaches that value. An
        // unreadable expires_in (-1) or a zero value skips the comparison and reports not expired.
        long expiration = getExpiresIn(raw);
        if (expiration > 0 && timestamp > 0) {
            long stampEnd = (expiration * 1000l) + timestamp;
            long now = System.currentTimeMillis();
            if (stampEnd <= now) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param milliseconds The period to double check
     * @return True if the expiration timestamp is less that the future value.  Returns false if expiration_timestamp < 0
     */
    public boolean isExpiringWithin(long milliseconds) {
        // Uses the same end time as isExpired but compares it with a point in the future. Example:
        // end 4,600,000, now 4,000,000 and milliseconds 600,000 give 4,600,000 <= 4,600,000, so
        // true. A negative argument moves the check into the past.
        long expiration = getExpiresIn(raw);
        if (expiration > 0 && timestamp > 0) {
            long stampEnd = (expiration * 1000l) + timestamp;
            long now = System.currentTimeMillis();
            if (stampEnd <= (now + milliseconds)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getType() {
        return TYPE_AUTH;
    }

    /**
     * All three keys must be present, but their values are not inspected. Invalid JSON is logged
     * and gives false, so getTokenType moves on to the error check.
     */
    public static boolean isAuthTokenFormat(String raw) {
        boolean result = false;
        if (raw != null) {
            try {
                JSONObject responseObj = new JSONObject(raw);
                if (responseObj.has(EXPIRES_IN_KEY) &&
                        responseObj.has(ACCESS_TOKEN_KEY) &&
                        responseObj.has(REFRESH_TOKEN_KEY)) {
                    result = true;
                }
            } catch (JSONException e) {
                Log.errorWithException(TAG, "[isMyFormatType] Error reading JSON Token! Returning null", e);
            }
        }
        return result;
    }

}
