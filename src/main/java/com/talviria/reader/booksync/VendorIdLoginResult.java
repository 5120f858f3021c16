/*
 * Login outcome carrying a vendor id, a message and a numeric code alongside the inherited success
 * flag; the constructor sets all of them.
 */
package com.talviria.reader.booksync;

public class VendorIdLoginResult extends LoginResult {

    protected String vendorId, message;
    protected int code;

    public VendorIdLoginResult(String vendorId, int code, String message, boolean success) {
        this.success = success;
        this.message = message;
        this.vendorId = vendorId;
        this.code = code;
    }


    public String getVendorId() {
        return this.vendorId;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * A negative code counts only on failure: a success with code -1 is recoverable, a failure
     * with -1 is not, and a failure with 0 is.
     */
    public boolean isUnrecoverable() {
        if (!success && code < 0)
            return true;
        return false;
    }

}
