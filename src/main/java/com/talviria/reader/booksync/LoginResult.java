/*
 * Base for login outcomes; it holds only the success flag, which subclass constructors set.
 */
package com.talviria.reader.booksync;

public abstract class LoginResult {

    protected boolean success;


    public boolean isSuccess() {
        return success;
    }
}
