// Stand-in for the native engine librmservices (renderer + DRM): reads what it can of a book file
// itself. An EPUB is a zip with META-INF/container.xml pointing at the OPF (metadata, spine, TOC);
// of a PDF it reads the page count, page size and plain Info strings.
package com.talviria.reader.host.engine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/** The parts of an EPUB or PDF file the stand-in engine uses. */
final class BookFile {

    /** One table-of-contents entry: a title and the spine item it points at (-1 if none). */
    static final class Toc {
        final String title;
        final int item;
        final List<Toc> kids = new ArrayList<Toc>();

        Toc(String title, int item) {
            this.title = title;
            this.item = item;
        }
    }

    /** An image or a web link in a spine item: words [start, end) of the item; an image is one empty word. */
    static final class Embed {
        final int item, start;
        int end;
        /** The link's URL, or the image's path in the zip. */
        final String href;
        /** The image's bytes and MIME type; null for a link. */
        byte[] data;
        String type;

        Embed(int item, int start, String href) {
            this.item = item;
            this.start = start;
            this.end = start + 1;
            this.href = href;
        }
    }

    static final String[] DC_KEYS = {"title", "creator", "date", "language", "publisher"};

    boolean pdf;
    /** Non-null when the book carries DRM (rights.xml, encryption.xml, an ADEPT-encrypted PDF). */
    String drm;
    /** A PDF under the standard password security handler, which this stand-in cannot decrypt. */
    boolean passwordProtected;
    final Map<String, String> meta = new LinkedHashMap<String, String>();
    /** EPUB: the words of each spine item; PDF: one empty list per page. */
    final List<List<String>> items = new ArrayList<List<String>>();
    final List<String> itemPaths = new ArrayList<String>();
    final List<Embed> embeds = new ArrayList<Embed>();
    final Toc toc = new Toc("", 0);
    boolean rtl;
    double width = 612, height = 792;

    private BookFile() {
    }

    /** What is known of a book that could not be opened (or may not be): nothing. */
    static BookFile empty(boolean pdf) {
        BookFile b = new BookFile();
        b.pdf = pdf;
        return b;
    }

    /** Metadata a new content record gets from the file. */
    static void readRecordMetadata(File f, Map<String, String> into) throws IOException {
        if (f.getName().toLowerCase().endsWith(".pdf")) {
            into.putAll(readPdf(f, false).meta);
            return;
        }
        try (ZipFile z = new ZipFile(f)) {
            BookFile b = new BookFile();
            b.readOpf(z, false);
            into.putAll(b.meta);
        }
    }

    /** Opens the whole book; throws on a missing, unreadable or malformed file. */
    static BookFile open(File f, boolean pdf) throws IOException {
        if (!f.isFile() || !f.canRead()) throw new IOException("cannot read " + f);
        if (pdf) return readPdf(f, true);
        try (ZipFile z = new ZipFile(f)) {
            BookFile b = new BookFile();
            if (z.getEntry("META-INF/rights.xml") != null) b.drm = "rights.xml";
            ZipEntry enc = z.getEntry("META-INF/encryption.xml");
            if (enc != null && b.drm == null) {
                // Only font obfuscation (IDPF or Adobe) is no protection of the content.
                String x = text(z, enc);
                Matcher m = Pattern.compile("Algorithm\\s*=\\s*\"([^\"]*)\"").matcher(x);
                while (m.find()) {
                    String a = m.group(1);
                    if (!a.equals("http://www.idpf.org/2008/embedding") && !a.equals("http://ns.adobe.com/pdf/enc#RC")) {
                        b.drm = "encryption.xml";
                    }
                }
            }
            b.readOpf(z, true);
            return b;
        }
    }

    private void readOpf(ZipFile z, boolean full) throws IOException {
        ZipEntry c = z.getEntry("META-INF/container.xml");
        if (c == null) throw new IOException("no META-INF/container.xml");
        Element rootfile = (Element) dom(text(z, c)).getElementsByTagNameNS("*", "rootfile").item(0);
        if (rootfile == null) throw new IOException("no rootfile");
        String opfPath = rootfile.getAttribute("full-path");
        ZipEntry oe = z.getEntry(opfPath);
        if (oe == null) throw new IOException("no " + opfPath);
        Document opf = dom(text(z, oe));
        for (String k : DC_KEYS) {
            Node n = opf.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", k).item(0);
            if (n != null && n.getTextContent().trim().length() > 0) meta.put("DC." + k, n.getTextContent().trim());
        }
        if (!full) return;

        Map<String, String> hrefById = new LinkedHashMap<String, String>();
        String navHref = null;
        NodeList its = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < its.getLength(); i++) {
            Element e = (Element) its.item(i);
            String href = resolve(opfPath, e.getAttribute("href"));
            hrefById.put(e.getAttribute("id"), href);
            if ((" " + e.getAttribute("properties") + " ").contains(" nav ")) navHref = href;
        }
        Element spine = (Element) opf.getElementsByTagNameNS("*", "spine").item(0);
        if (spine == null) throw new IOException("no spine");
        rtl = "rtl".equals(spine.getAttribute("page-progression-direction"));
        NodeList refs = spine.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < refs.getLength(); i++) {
            String href = hrefById.get(((Element) refs.item(i)).getAttribute("idref"));
            if (href == null) continue;
            ZipEntry e = z.getEntry(href);
            itemPaths.add(href);
            items.add(e == null ? new ArrayList<String>() : content(z, href, text(z, e)));
        }
        String ncx = hrefById.get(spine.getAttribute("toc"));
        try {
            if (ncx != null && z.getEntry(ncx) != null) {
                NodeList maps = dom(text(z, z.getEntry(ncx))).getElementsByTagNameNS("*", "navMap");
                if (maps.getLength() > 0) ncxPoints((Element) maps.item(0), ncx, toc);
            } else if (navHref != null && z.getEntry(navHref) != null) {
                navLinks(text(z, z.getEntry(navHref)), navHref);
            }
        } catch (Exception e) {
            // A book without a readable TOC still opens.
        }
    }

    private void ncxPoints(Element parent, String base, Toc into) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"navPoint".equals(n.getLocalName())) continue;
            Element p = (Element) n;
            String title = "";
            Node label = p.getElementsByTagNameNS("*", "text").item(0);
            if (label != null) title = label.getTextContent().trim();
            Element content = (Element) p.getElementsByTagNameNS("*", "content").item(0);
            Toc t = new Toc(title, content == null ? -1 : itemOf(resolve(base, content.getAttribute("src"))));
            into.kids.add(t);
            ncxPoints(p, base, t);
        }
    }

    private void navLinks(String xhtml, String base) {
        Matcher nav = Pattern.compile("(?s)<nav[^>]*epub:type=\"toc\"[^>]*>(.*?)</nav>").matcher(xhtml);
        if (!nav.find()) return;
        Matcher a = Pattern.compile("(?s)<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(nav.group(1));
        while (a.find()) {
            toc.kids.add(new Toc(join(words(a.group(2))), itemOf(resolve(base, a.group(1)))));
        }
    }

    private int itemOf(String path) {
        return itemPaths.indexOf(path);
    }

    /** Resolves an href (fragment dropped, %-escapes decoded) against the zip path of the file naming it. */
    private static String resolve(String from, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) href = href.substring(0, hash);
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // keep it as written
        }
        int slash = from.lastIndexOf('/');
        String path = (slash < 0 ? "" : from.substring(0, slash + 1)) + href;
        List<String> out = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.equals("..")) {
                if (!out.isEmpty()) out.remove(out.size() - 1);
            } else if (!s.isEmpty() && !s.equals(".")) {
                out.add(s);
            }
        }
        return String.join("/", out);
    }

    /** The words of an (X)HTML file: head, script and style dropped, tags removed, entities decoded. */
    static List<String> words(String html) {
        String s = html.replaceAll("(?is)<head[^>]*>.*?</head>|<script[^>]*>.*?</script>|<style[^>]*>.*?</style>", " ");
        s = s.replaceAll("(?s)<!--.*?-->", " ").replaceAll("(?s)<[^>]*>", " ");
        s = entities(s);
        List<String> w = new ArrayList<String>();
        for (String t : s.split("[\\s\\u00a0]+")) {
            if (!t.isEmpty()) w.add(t);
        }
        return w;
    }

    /** The words of a spine item, noting its images (an empty word each) and its links to web addresses. */
    private List<String> content(ZipFile z, String path, String html) throws IOException {
        String marked = html.replaceAll("(?is)<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>", " \u0001img:$1 ")
                .replaceAll("(?is)<a\\b[^>]*?\\bhref\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>", " \u0001a:$1 ")
                .replaceAll("(?i)</a\\s*>", " \u0001/a ");
        List<String> out = new ArrayList<String>();
        Embed link = null;
        for (String w : words(marked)) {
            if (w.startsWith("\u0001img:")) {
                ZipEntry e = z.getEntry(resolve(path, w.substring(5)));
                if (e == null) continue;
                Embed img = new Embed(items.size(), out.size(), e.getName());
                try (InputStream in = z.getInputStream(e)) {
                    img.data = in.readAllBytes();
                }
                String ext = e.getName().substring(e.getName().lastIndexOf('.') + 1).toLowerCase();
                img.type = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
                embeds.add(img);
                out.add(DocState.EMPTY);
            } else if (w.startsWith("\u0001a:")) {
                // Links inside the book are the engine's own navigation; only web addresses are reported.
                link = w.matches("\u0001a:[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? new Embed(items.size(), out.size(), w.substring(3)) : null;
            } else if (w.equals("\u0001/a")) {
                if (link != null && out.size() > link.start) {
                    link.end = out.size();
                    embeds.add(link);
                }
                link = null;
            } else {
                out.add(w);
            }
        }
        return out;
    }

    static String join(List<String> w) {
        return String.join(" ", w);
    }

    private static String entities(String s) {
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);").matcher(s);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String e = m.group(1), r;
            if (e.startsWith("#x")) r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            else if (e.startsWith("#")) r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            else if (e.equals("amp")) r = "&";
            else if (e.equals("lt")) r = "<";
            else if (e.equals("gt")) r = ">";
            else if (e.equals("quot")) r = "\"";
            else if (e.equals("apos")) r = "'";
            else if (e.equals("nbsp")) r = " ";
            else r = m.group();
            m.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        m.appendTail(b);
        return b.toString();
    }

    private static String text(ZipFile z, ZipEntry e) throws IOException {
        try (InputStream in = z.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Document dom(String xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setValidating(false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException("bad XML: " + e.getMessage(), e);
        }
    }

    /** A PDF: page count from its "/Type /Page" objects, size from the first MediaBox, Info strings. */
    private static BookFile readPdf(File f, boolean full) throws IOException {
        String s;
        try (InputStream in = new FileInputStream(f)) {
            s = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        if (!s.startsWith("%PDF")) throw new IOException("not a PDF: " + f);
        BookFile b = new BookFile();
        b.pdf = true;
        putPdfString(s, "Title", "DC.title", b.meta);
        putPdfString(s, "Author", "DC.creator", b.meta);
        if (!full) return b;
        int pages = 0;
        Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(s);
        while (m.find()) pages++;
        for (int i = 0; i < Math.max(1, pages); i++) {
            b.items.add(new ArrayList<String>());
            b.itemPaths.add("page" + i);
        }
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s*\\]").matcher(s);
        if (box.find()) {
            b.width = Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1));
            b.height = Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2));
        }
        if (s.contains("/Encrypt")) {
            if (s.contains("EBX_HANDLER") || s.contains("ADEPT")) b.drm = "ADEPT";
            else b.passwordProtected = true;
        }
        return b;
    }

    private static void putPdfString(String s, String key, String as, Map<String, String> into) {
        Matcher m = Pattern.compile("/" + key + "\\s*\\(([^)\\\\]{1,200})\\)").matcher(s);
        if (m.find() && !m.group(1).startsWith("\u00fe\u00ff")) into.put(as, m.group(1).trim());
    }
}
