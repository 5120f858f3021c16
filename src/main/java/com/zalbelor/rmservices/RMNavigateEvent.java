/*
 * Builds a native navigation event from a single direction or action type and passes its handle to
 * RMEvent.
 */
package com.zalbelor.rmservices;

public class RMNavigateEvent extends RMEvent
{
    String logTag = "BFR.RMNavigateEvent";

    public enum EventType
    {
        NAVIGATE_FIRST,
        NAVIGATE_LAST,
        NAVIGATE_NEXT,
        NAVIGATE_PREVIOUS,
        NAVIGATE_UP,
        NAVIGATE_DOWN,
        NAVIGATE_LEFT,
        NAVIGATE_RIGHT,
        NAVIGATE_OUT,
        NAVIGATE_LEAVE,
        NAVIGATE_ACTIVATE
    }


    public RMNavigateEvent( EventType type )
    {
        // Sent by ordinal, so NAVIGATE_NEXT goes as 2.
        super(create(type.ordinal()));
    }

    private static native long create( int type );
}
