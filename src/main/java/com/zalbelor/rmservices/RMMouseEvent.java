/*
 * Builds a native mouse event from a type, button, modifier set and x, y position, and passes its
 * handle to RMEvent.
 */
package com.zalbelor.rmservices;

import java.util.EnumSet;

public class RMMouseEvent extends RMEvent
{
    String logTag = "BFR.RMMouseEvent";

    public enum EventType
    {
        MOVE,
        UP,
        DOWN,
        CLICK,
        ENTER,
        EXIT
    }

    public RMMouseEvent( EventType type, int button, EnumSet<ModifierFlags> flags, int x, int y )
    {
        // EventType is sent by ordinal, so CLICK goes as 3.
        super( create( type.ordinal(), button, EnumFlags.toFlags( flags ).intValue(), x, y ) );
    }

    private static native long create( int pType, int button, int flags, int x, int y );

}
