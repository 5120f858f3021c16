/*
 * Builds a native keyboard event from a key type, character code, key location and modifier set,
 * and hands the returned handle to RMEvent.
 */
package com.zalbelor.rmservices;

import java.util.EnumSet;

public class RMKeyboardEvent extends RMEvent
{
    public enum EventType
    {
        DOWN,
        UP,
    }

    public enum Location
    {
        STANDARD,
        LEFT,
        RIGHT,
        NUMPAD
    }

    String logTag = "BFR.RMKeyboardEvent";

    public RMKeyboardEvent( EventType type, String charCode, Location location, EnumSet<ModifierFlags> flags )
    {
        // Enum ordinals are sent as ints, so reordering EventType or Location changes what native
        // code receives; for example, RIGHT goes as 2.
        super( create( type.ordinal(), charCode, location.ordinal(), EnumFlags.toFlags( flags ).intValue() ) );
    }

    private static native long create( int type, String charCode, int location, int flags );
}
