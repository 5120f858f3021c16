package com.talviria.reader.booksync;

/**
 * An error returned by the cloud login in place of an auth token.
 */
public class LoginErrorToken extends ErrorToken {

    public LoginErrorToken(String raw) {
        super(raw);
        // Set after super, so this error's kind is always TYPE_REMOTE.
        this.kind = TYPE_REMOTE;
    }
}
