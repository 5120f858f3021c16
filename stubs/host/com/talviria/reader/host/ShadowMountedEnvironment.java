/*
 * Stand-in for the device's storage state: the host here has its external storage mounted, as a
 * phone with a memory card or emulated storage does (Robolectric's default says removed).
 * Not part of the app.
 */
package com.talviria.reader.host;

import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {
    private static String state = Environment.MEDIA_MOUNTED;

    @Implementation
    protected static String getExternalStorageState() {
        return state;
    }

    /**
     * The storage of the current test. Robolectric keeps the folder in a static field that a thread
     * left over from the previous test could set again after the reset, handing that test's folder on.
     */
    @Implementation
    protected static File getExternalStorageDirectory() {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache").toFile();
    }

    /** Lets a test take the storage away, as unplugging the card would. */
    public static void setState(String newState) {
        state = newState;
    }

    @Resetter
    public static void reset() {
        ShadowEnvironment.reset();
        state = Environment.MEDIA_MOUNTED;
    }
}
