/*
 * Stand-in for the Android launcher: the README's start command. It runs LaunchSession under
 * Robolectric (the app's host here), which fires the manifest's MAIN/LAUNCHER intent, or the
 * intent given on the command line (ACTION [DATA-URI [MIME-TYPE]], e.g. android.intent.action.VIEW
 * file:///tmp/book.epub), prints the activity shown and writes a PNG of it. Not part of the app.
 */
package com.talviria.reader.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launch.args", String.join("\n", args));
        Result result = new JUnitCore().run(LaunchSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
