/*
 * Base for typed wrappers around raw JSON reply text. getTokenType classifies a string by trying
 * the auth, error, page-result and simple-result formats in that order, and the first match wins.
 * Null or empty text gives TYPE_EMPTY, and text matching none of the formats gives TYPE_UNKNOWN.
 * getType defaults to that classification; AuthToken, LocalErrorToken, PageResultToken and
 * SimpleResultToken override it with fixed values.
 */
package com.talviria.reader.booksync;

public abstract class Token {

    private static final String TAG = "Token";

    public static final int
            TYPE_EMPTY = -1,
            TYPE_UNKNOWN = 0,
            TYPE_AUTH = 1,
            TYPE_ERROR = 2,
            TYPE_SIMPLE = 3,
            TYPE_PAGE_RESULT = 4;

    protected String raw;

    public static int getTokenType(String raw) {
        // The literals 0 here and -1 below equal TYPE_UNKNOWN and TYPE_EMPTY.
        int type = 0;
        if (raw != null && raw.length() >= 1) {
            if (AuthToken.isAuthTokenFormat(raw))
                type = TYPE_AUTH;
            else if (ErrorToken.isErrorFormat(raw))
                type = TYPE_ERROR;
            else if (PageResultToken.isPageResultFormat(raw))
                type = TYPE_PAGE_RESULT;
            else if (SimpleResultToken.isSimpleResultFormat(raw))
                type = TYPE_SIMPLE;
        } else {
            type = -1;
        }
        return type;
    }

    public int getType() {
        return getTokenType(this.raw);
    }

    public static boolean matchesFormat(String raw) {
        return false;
    }

    public String getRawText() {
        return this.raw;
    }
}
