/*
 * Stand-in for the Android launcher, run by Launcher under Robolectric: starts the app as a
 * device would and reports the screen it settles on. Not part of the app.
 */
package com.talviria.reader.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talviria.reader.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {
    @Test
    public void launch() throws Exception {
        String[] args = System.getProperty("launch.args", "").split("\n");
        Intent intent;
        if (args.length == 0 || args[0].isEmpty()) {
            intent = AppHost.launcherIntent();
        } else {
            // Unlike a real launcher, which only fires the MAIN/LAUNCHER intent, this fires any
            // action it is given.
            intent = new Intent(args[0]);
            if (args.length > 2) {
                intent.setDataAndType(Uri.parse(args[1]), args[2]);
            } else if (args.length > 1) {
                intent.setData(Uri.parse(args[1]));
            }
        }
        StandInServer.start();
        AppHost host = new AppHost();
        Activity shown = host.start(intent);
        System.out.println("activity shown: " + (shown == null ? "none" : shown.getClass().getName()));
        if (shown != null) {
            File png = new File(System.getProperty("launch.png", "target/screen.png"));
            AppHost.screenshot(shown, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }
}
