/*
 * Tests that reading a book records usage events in local sealed files and that a sync uploads
 * them to the cloud server. The first test checks the properties the server receives and that the
 * sealed files are removed after the upload. The second test stops the server during a sync, then
 * checks that the sealed file stays and is delivered on a later attempt. Each test starts
 * StandInServer itself and reads what arrived through CloudHandler.eventsOf, keyed by the
 * account's email.
 */
package com.talviria.reader;

import android.os.Environment;

import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.host.ShadowMountedEnvironment;
import com.talviria.reader.server.CloudHandler;
import com.talviria.reader.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static com.talviria.reader.CloudSyncTest.root;
import static com.talviria.reader.CloudSyncTest.syncNow;
import static com.talviria.reader.CloudSyncTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: usage events are recorded in sealed files and uploaded to the cloud, which opens them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void newProcess() throws Exception {
        // Started before every test. The second test stops it, and restarts it in a finally block,
        // so a failed assertion there does not leave it down.
        StandInServer.start();
        // A test runs on a device with its storage.
        ShadowMountedEnvironment.setState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Keeps the events' order, so indexOf on the result finds the first event with a given name.
     */
    private static List<String> names(List<CloudHandler.Event> events) {
        List<String> names = new ArrayList<String>();
        for (CloudHandler.Event e : events) names.add(e.name);
        return names;
    }

    @Test
    public void readingWritesEventsThatReachTheCloudWithTheirProperties() throws Exception {
        // The book is made with the flag false, and its DocumentReadBegin event is later expected
        // to report isLoan as FALSE.
        Books.epub(new File(root(), "imports/events.epub"), "Event Book", "Eve Writer", false,
                "One|" + "word ".repeat(700));
        host.start(AppHost.launcherIntent());
        CloudSyncTest.signIn(host, "events-reader@example.com", "secret");
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));
        BookActivity reader = CloudSyncTest.openBook(host, "Event Book");
        CloudSyncTest.turnPages(host, reader, 2);
        reader.onBackPressed();
        host.settle(2000);
        // Events are written to disk before any sync, so the cache directory must already hold at
        // least one file.
        assertTrue(new File(root(), "a_cache").list().length > 0);

        syncNow(host);
        assertTrue(waitFor(host, () -> names(CloudHandler.eventsOf("events-reader@example.com")).contains("Location")));
        List<CloudHandler.Event> events = CloudHandler.eventsOf("events-reader@example.com");
        CloudHandler.Event begin = events.get(names(events).indexOf("DocumentReadBegin"));
        assertEquals("Event Book", begin.properties.get("title"));
        assertEquals("Eve Writer", begin.properties.get("creator"));
        assertEquals(Boolean.FALSE, begin.properties.get("isLoan"));
        // The identifier is the MD5 of the opened book file, printed as 32 upper-case hex digits.
        // The %032X pads with leading zeros, so a digest starting with byte 0x0a gives "0A...".
        // BigInteger(1, ...) keeps the value non-negative.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(App.getLibrary().getCurrentBook().getPath2())));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), begin.properties.get("identifier"));
        List<Double> starts = new ArrayList<Double>();
        for (CloudHandler.Event e : events) {
            if (e.name.equals("Location")) starts.add((Double) e.properties.get("startLocation"));
        }
        // Turning two pages gives exactly two Location events, starting at locations 1 and 2.
        assertEquals(2, starts.size());
        assertEquals(1.0, starts.get(0), 0.01);
        assertEquals(2.0, starts.get(1), 0.01);
        assertTrue(waitFor(host, () -> AnalyticUtils.listSealedFiles(RuntimeEnvironment.getApplication()).isEmpty()));
    }

    @Test
    public void withTheServerDownSealedFilesStayAndGoOnTheNextTry() throws Exception {
        host.start(AppHost.launcherIntent());
        CloudSyncTest.signIn(host, "offline-reader@example.com", "secret");
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));
        // With the server down, the sync fails, and the single sealed file must stay on disk for a
        // later attempt.
        StandInServer.stop();
        try {
            syncNow(host);
            host.settle(2000);
            assertEquals(1, AnalyticUtils.listSealedFiles(RuntimeEnvironment.getApplication()).size());
        } finally {
            StandInServer.start();
        }
        assertTrue(CloudHandler.eventsOf("offline-reader@example.com").isEmpty());

        // With the server back, this click must lead to a new upload: the test waits for the
        // CloudLogin event to reach the server and for the sealed file to be deleted.
        host.current().findViewById(R.id.eV).performClick();
        assertTrue(waitFor(host, () -> names(CloudHandler.eventsOf("offline-reader@example.com")).contains("CloudLogin")));
        assertTrue(waitFor(host, () -> AnalyticUtils.listSealedFiles(RuntimeEnvironment.getApplication()).isEmpty()));
    }
}
