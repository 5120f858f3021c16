/*
 * Stand-in for the book store's web server (store and entitlement pages, book files, ACSM tokens,
 * OPDS entries). Not part of the app. The store sells what lies on its shelf (a folder): each book
 * file there is listed with links of the forms the app handles (its own scheme's download/,
 * fulfill/ and opds/callback/ links, and the plain file address). A purchase is never paid.
 *   /store/               the store page           /store/buy/NAME   answers 402, not paid
 *   /entitlements/        the user's books (free downloads and the protected editions)
 *   /books/NAME           the shelf file; NAME.acsm for a shelf book is an ACSM token for it
 *   /opds/NAME            an OPDS entry whose acquisition link is the shelf file
 */
package com.talviria.reader.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class BookStoreHandler implements HttpHandler {
    private static final File SHELF = new File(System.getProperty("java.io.tmpdir"), "standin-shelf-" + StandInServer.PORT);

    /** The folder whose book files the store offers. */
    public static File shelf() {
        SHELF.mkdirs();
        return SHELF;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        String scheme = query != null && query.startsWith("scheme=") ? query.substring(7).split("&")[0] : "talviriareader";
        String name = path.substring(path.indexOf('/', 1) + 1);
        File book = book(name.endsWith(".acsm") ? base(name) : name);
        if (path.startsWith("/store/buy/")) {
            StandInServer.send(ex, 402, "text/html", "<html><body><h1>Payment required</h1><p>"
                    + name.substring(4) + " has not been paid for.</p></body></html>");
        } else if (path.equals("/store/") || path.equals("/entitlements/")) {
            StandInServer.send(ex, 200, "text/html", listing(scheme, path.equals("/store/")));
        } else if (path.startsWith("/books/") && book != null && name.endsWith(".acsm")) {
            StandInServer.send(ex, 200, "application/vnd.adobe.adept+xml", token(book));
        } else if (path.startsWith("/books/") && book != null) {
            StandInServer.send(ex, 200, mime(book.getName()), Files.readAllBytes(book.toPath()));
        } else if (path.startsWith("/opds/") && book != null) {
            StandInServer.send(ex, 200, "application/atom+xml;type=entry;profile=opds-catalog",
                    "<?xml version=\"1.0\"?><entry xmlns=\"http://www.w3.org/2005/Atom\"><title>" + book.getName()
                    + "</title><id>urn:shelf:" + book.getName() + "</id><link rel=\"http://opds-spec.org/acquisition\" type=\""
                    + mime(book.getName()) + "\" href=\"" + StandInServer.BASE + "books/" + book.getName() + "\"/></entry>");
        } else {
            StandInServer.send(ex, 404, "text/html", "<html><body>Not found: " + path + "</body></html>");
        }
    }

    private static String listing(String scheme, boolean store) {
        StringBuilder page = new StringBuilder("<html><head><title>").append(store ? "Book store" : "Your books")
                .append("</title></head><body><ul>");
        String[] names = shelf().list();
        Arrays.sort(names);
        for (String name : names) {
            if (book(name) == null) {
                continue;
            }
            String file = StandInServer.BASE + "books/" + name;
            page.append("<li>").append(name)
                    .append(" <a href=\"").append(scheme).append("://download/").append(file).append("\">Download</a>")
                    .append(" <a href=\"").append(file).append("\">File</a>")
                    .append(" <a href=\"").append(scheme).append("://fulfill/").append(StandInServer.BASE)
                    .append("books/").append(base(name)).append(".acsm\">Protected edition</a>");
            if (store) {
                page.append(" <a href=\"").append(scheme).append("://opds/callback/").append(StandInServer.BASE)
                        .append("opds/").append(name).append("\">OPDS</a>")
                        .append(" <a href=\"").append(StandInServer.BASE).append("store/buy/").append(name).append("\">Buy</a>");
            }
            page.append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private static String token(File book) {
        return "<?xml version=\"1.0\"?><fulfillmentToken fulfillmentType=\"buy\" xmlns=\"http://ns.adobe.com/adept\">"
                + "<distributor>urn:uuid:standin-store</distributor><operatorURL>" + StandInServer.BASE + "fulfillment"
                + "</operatorURL><transaction>" + book.getName() + "-" + book.lastModified() + "</transaction>"
                + "<resourceItemInfo><resource>urn:shelf:" + book.getName() + "</resource><metadata><dc:title "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + book.getName() + "</dc:title><dc:format "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + mime(book.getName()) + "</dc:format></metadata>"
                + "</resourceItemInfo></fulfillmentToken>";
    }

    private static String base(String name) {
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** The shelf book (.epub or .pdf) of that file name, or of that base name; null if there is none. */
    private static File book(String name) {
        for (String n : name.contains(".") ? new String[] {name} : new String[] {name + ".epub", name + ".pdf"}) {
            File f = new File(shelf(), n);
            if ((n.endsWith(".epub") || n.endsWith(".pdf")) && f.isFile() && f.getParentFile().equals(shelf())) {
                return f;
            }
        }
        return null;
    }

    private static String mime(String name) {
        return name.endsWith(".pdf") ? "application/pdf" : "application/epub+zip";
    }
}
