/*
 * Writes small EPUB and PDF files to disk for tests to import or serve. epub builds the ZIP in
 * container order: an uncompressed mimetype entry first, then the container pointing at
 * OEBPS/content.opf, an optional rights.xml, and one XHTML entry per chapter, each followed by a
 * generated PNG for every img tag in its text. While the chapters are written it collects the
 * manifest, spine and navMap, so the NCX and the OPF package can only be written after the loop.
 * pdf writes a short uncompressed PDF as plain text with a catalog, a page tree and an info
 * dictionary. Each call to a private put overload adds one complete ZIP entry.
 */
package com.talviria.reader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Test data: small EPUB and PDF files written on the fly. */
public final class Books {
    private Books() {
    }

    /** An EPUB with one chapter per entry of chapters, each "title|text", and an NCX table of contents. The text may
     *  hold markup; each {@code <img src="NAME.png"/>} in it gets a 60x40 PNG (left half red, right half blue). */
    public static File epub(File file, String title, String author, boolean protectedByDrm, String... chapters)
            throws IOException {
        // mkdirs also returns false when the folder already exists, so its result is not checked;
        // a real failure shows up as the FileOutputStream's exception.
        file.getParentFile().mkdirs();
        // Closing the stream at the end of this block writes the ZIP's central directory, so the
        // file is only a complete archive once the block is left, which happens before the return.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The EPUB container format wants the mimetype entry first and stored uncompressed,
            // which is why it is written before any other entry and by hand.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            // A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
            // throws a ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            // No closeEntry follows the write: the next putNextEntry closes this entry first.
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The presence of META-INF/rights.xml is what marks the book as protected; its body is
            // an empty root element.
            if (protectedByDrm) {
                put(zip, "META-INF/rights.xml", "<?xml version=\"1.0\"?><rights xmlns=\"http://ns.adobe.com/adept\"/>");
            }
            // These three builders gather one manifest item, spine itemref and NCX navPoint per
            // chapter, in chapter order.
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            for (int i = 0; i < chapters.length; i++) {
                // The limit of 2 splits only at the first bar, so "One|a|b" gives the title "One"
                // and the text "a|b". An entry without a bar leaves parts[1] missing, and the line
                // below throws an ArrayIndexOutOfBoundsException.
                String[] parts = chapters[i].split("\\|", 2);
                // Chapter files are numbered from 1: ch1.xhtml, ch2.xhtml and so on.
                String name = "ch" + (i + 1) + ".xhtml";
                // Title and text are inserted without escaping, so any markup in the text stays
                // live markup in the chapter.
                put(zip, "OEBPS/" + name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + "<head><title>" + parts[0] + "</title></head><body><h1>" + parts[0] + "</h1><p>" + parts[1]
                        + "</p></body></html>");
                // The pattern needs a space after "img" and a double-quoted src. The captured path
                // is taken as relative to OEBPS.
                Matcher img = Pattern.compile("<img [^>]*src=\"([^\"]+)\"").matcher(parts[1]);
                while (img.find()) {
                    BufferedImage png = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
                    for (int x = 0; x < 60; x++) {
                        for (int y = 0; y < 40; y++) {
                            png.setRGB(x, y, x < 30 ? 0xFF0000 : 0x0000FF);
                        }
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The PNG is encoded in memory so it can be written as a single ZIP entry.
                    ImageIO.write(png, "png", bytes);
                    // Every match writes its own entry, so the same src named twice gives a
                    // duplicate entry name and a ZipException.
                    put(zip, "OEBPS/" + img.group(1), bytes.toByteArray());
                    // The id joins the chapter number and the match's start offset: an img found
                    // at offset 15 in chapter 2 gets id "i215".
                    manifest.append("<item id=\"i").append(i + 1).append(img.start()).append("\" href=\"").append(img.group(1))
                            .append("\" media-type=\"image/png\"/>");
                }
                // The chapter's own item is appended after the items of its images.
                manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(name)
                        .append("\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
                nav.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1)
                        .append("\"><navLabel><text>").append(parts[0]).append("</text></navLabel><content src=\"")
                        .append(name).append("\"/></navPoint>");
            }
            // Only now is nav complete, once every chapter has been written.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
            // The identifier comes from title.hashCode(), so two books with the same title get the
            // same identifier. The spine's toc="ncx" refers to the ncx item listed first in the
            // manifest.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator>"
                    + "<dc:identifier id=\"id\">urn:test:" + title.hashCode() + "</dc:identifier><dc:language>en</dc:language>"
                    + "<dc:publisher>Test Press</dc:publisher><dc:date>2020-01-01</dc:date></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
        }
        return file;
    }

    /** A plain PDF with the given number of pages and a title in its info dictionary. */
    public static File pdf(File file, String title, int pages) throws IOException {
        // A null author leaves /Author out of the info dictionary.
        return pdf(file, title, null, pages);
    }

    /** The same with an author in the info dictionary (none when null). */
    public static File pdf(File file, String title, String author, int pages) throws IOException {
        // If the parent folders cannot be created, opening the FileOutputStream below throws
        // instead.
        file.getParentFile().mkdirs();
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        // Objects 1 to 3 are the catalog, the page tree and the info dictionary, so pages start at
        // object 4. With pages = 3, Kids is "4 0 R 5 0 R 6 0 R " and Count is 3. With 0 pages,
        // Kids is empty.
        for (int i = 0; i < pages; i++) {
            kids.append(4 + i).append(" 0 R ");
            objects.append(4 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n");
        }
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages + " >> endobj\n"
                + "3 0 obj << /Title (" + title + ")" + (author == null ? "" : " /Author (" + author + ")") + " >> endobj\n" + objects
                + "trailer << /Root 1 0 R /Info 3 0 R >>\n%%EOF\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // String.getBytes with US_ASCII replaces each character it cannot encode with '?', so
            // a non-ASCII title or author reaches the file altered.
            out.write(pdf.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        // UTF-8 matches the encoding the chapter files declare.
        put(zip, name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
