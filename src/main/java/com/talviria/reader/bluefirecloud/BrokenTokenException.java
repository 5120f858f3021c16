package com.talviria.reader.bluefirecloud;

/**
 * Thrown on statuses 400, 401 and 403; the sender clears its tokens and requeues the file.
 */
public class BrokenTokenException extends Exception {
    private static final long serialVersionUID = 6885041380273465210L;

    /**
     * There was an error in the Auth token.
     * @param cause any cause we report
     */
    public BrokenTokenException(String cause)
    {
        super(cause);
    }
}
