/*
 * Stand-in for the vendor's help, licence-agreement and about web pages that the General Info tab opens
 * (R.string.help_url / fO in a browser, R.string.ch in the app's EULA view, the "About us" link of
 * R.string.bn): plain pages. Not part of the app.
 *   /help/    the help page
 *   /eula/    the end-user licence agreement
 *   /about/   about the maker
 */
package com.talviria.reader.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class InfoPagesHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/help/")) {
            StandInServer.send(ex, 200, "text/html", page("Help",
                    "<p>Copy EPUB or PDF files to the imports folder and tap Import on the Info tab.</p>"
                    + "<p>Tap a book to read it; tap the page to show the controls.</p>"));
        } else if (path.equals("/eula/")) {
            StandInServer.send(ex, 200, "text/html", page("End-user licence agreement",
                    "<p>You may use this reader to read books you own or have borrowed.</p>"
                    + "<p>Protected books stay under their publisher's licence.</p>"));
        } else if (path.equals("/about/")) {
            StandInServer.send(ex, 200, "text/html", page("About us",
                    "<p>Talviria makes the Talviria Reader for EPUB and PDF books.</p>"));
        } else {
            StandInServer.send(ex, 404, "text/html", page("Not found", "<p>" + path + "</p>"));
        }
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
