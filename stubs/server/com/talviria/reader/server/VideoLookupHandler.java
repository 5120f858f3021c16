/*
 * Stand-in for the YouTube GData video lookup that helper/VideoHelper names literally
 * (http://gdata.youtube.com/feeds/mobile/videos/ID, shut down long ago). The run's JVM sends plain-http
 * requests for other hosts to this server as its web proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=8089 in the pom's surefire argLine and in .mvn/jvm.config), so that host reaches
 * it. Not part of the app. The videos it knows are the files in a folder (library()), named ID.3gp
 * or ID.mp4:
 *   /feeds/mobile/videos/ID     the video's entry: a media:content per file of that ID, with its
 *                               stream URL and format (3gp: 1, H.263; mp4: 6, MPEG-4); 404 if none
 *   /feeds/mobile/videos/FILE   the file itself: the stream
 */
package com.talviria.reader.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoLookupHandler implements HttpHandler {
    private static final String PATH = "/feeds/mobile/videos/";
    private static final File LIBRARY = new File(System.getProperty("java.io.tmpdir"), "standin-videos-" + StandInServer.PORT);

    /** The folder whose video files the lookup knows. */
    public static File library() {
        LIBRARY.mkdirs();
        return LIBRARY;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PATH.length());
        File file = new File(library(), name);
        if (name.contains(".") && !name.contains("/") && file.isFile()) {
            StandInServer.send(ex, 200, mime(name), Files.readAllBytes(file.toPath()));
            return;
        }
        StringBuilder streams = new StringBuilder();
        String[] names = library().list();
        Arrays.sort(names);
        for (String n : names) {
            if (!name.isEmpty() && (n.equals(name + ".3gp") || n.equals(name + ".mp4"))) {
                streams.append("<media:content url='").append(StandInServer.BASE).append("feeds/mobile/videos/").append(n)
                        .append("' type='").append(mime(n)).append("' medium='video' expression='full' yt:format='")
                        .append(n.endsWith(".mp4") ? "6" : "1").append("'/>");
            }
        }
        if (streams.length() == 0) {
            StandInServer.send(ex, 404, "text/plain", "Video not found");
            return;
        }
        // The entry carries only id, title and the media group, where a real GData video entry had
        // many more elements; code reading this entry never sees those.
        StandInServer.send(ex, 200, "application/atom+xml", "<?xml version='1.0' encoding='UTF-8'?>"
                + "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/' "
                + "xmlns:yt='http://gdata.youtube.com/schemas/2007'><id>http://gdata.youtube.com/feeds/mobile/videos/" + name
                + "</id><title>" + name + "</title><media:group>" + streams + "</media:group></entry>");
    }

    private static String mime(String name) {
        return name.endsWith(".mp4") ? "video/mp4" : "video/3gpp";
    }
}
