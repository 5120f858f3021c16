package com.talviria.reader.bluefirecloud;

/**
 * Thrown on status 500; the sender marks the file as failed.
 */
public class EventFormatException extends Exception {
    private static final long serialVersionUID = -6374046097856772636L;

    /**
     * There is an exception on the server when handling the file we are sending
     * @param cause any cause we report
     */
    public EventFormatException(String cause) {
        super(cause);
    }
}
