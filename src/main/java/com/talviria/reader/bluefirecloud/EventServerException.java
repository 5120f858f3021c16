/*
 * Checked exception for a failed event-file send; PushFileTask logs it and moves on.
 */
package com.talviria.reader.bluefirecloud;

public class EventServerException extends Exception {
    private static final long serialVersionUID = 3942471573769615090L;

    public EventServerException(String cause) {
        super(cause);
    }
}
