// Stand-in for the native engine librmservices (renderer + DRM): one open document. Not a real
// renderer: it lays the book's words out as plain pages (a fixed number of words per screen, every
// spine item starting a new screen; one screen per PDF page) and draws each page showing its number
// and location.
package com.talviria.reader.host.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An open document: its pages, current screen, highlights and error list. Locations are word indexes. */
final class DocState {
    static final int WORDS_PER_SCREEN = 200;
    /** Stands for an item (or PDF page) without words, so every screen holds at least one location. */
    static final String EMPTY = "";

    /** A location: a word index in [0, words.size()]; words.size() is the end of the book. A location inside the
     *  word (a point pressed on it) comes after the word's start and before the next word. */
    static final class Loc {
        final DocState doc;
        final int word;
        final boolean inside;

        Loc(DocState doc, int word) {
            this(doc, word, false);
        }

        Loc(DocState doc, int word, boolean inside) {
            this.doc = doc;
            this.word = word;
            this.inside = inside;
        }
    }

    /** A range [start, end) of word indexes. */
    static final class Range {
        final DocState doc;
        int start, end;

        Range(DocState doc, int start, int end) {
            this.doc = doc;
            this.start = start;
            this.end = end;
        }
    }

    /** What the pointer last clicked or moved over: the web link there, if any. */
    static final class Mouse {
        final String link;

        Mouse(String link) {
            this.link = link;
        }
    }

    /** An image on the current page, as a display element. */
    static final class Element {
        final DocState doc;
        final int word;
        final BookFile.Embed image;
        final Rect bounds;

        Element(DocState doc, int word, BookFile.Embed image, Rect bounds) {
            this.doc = doc;
            this.word = word;
            this.image = image;
            this.bounds = bounds;
        }
    }

    static final class Highlight {
        int start, end;
        int color = 0xFFFF00FF;
    }

    final String url;
    final boolean pdf;
    Object host;
    BookFile book;
    boolean loaded;
    int width, height;
    float scale = 1f, fontSize = 12f;
    boolean pageNumbers = true;
    int page;
    final List<String> errors = new ArrayList<String>();
    final List<List<Highlight>> highlights = new ArrayList<List<Highlight>>();
    String mouseLink;

    final List<String> words = new ArrayList<String>();
    final List<Integer> itemStart = new ArrayList<Integer>();
    final List<Integer> pageStart = new ArrayList<Integer>();
    /** Where each word starts in the search text (words joined by one space). */
    int[] charStart;
    String text = "", lower = "";

    DocState(String url, boolean pdf, int width, int height) {
        this.url = url;
        this.pdf = pdf;
        this.width = width;
        this.height = height;
        for (int i = 0; i < 4; i++) highlights.add(new ArrayList<Highlight>());
    }

    /** Lays the book out: words, items and screens. */
    void layout(BookFile b) {
        book = b;
        for (List<String> item : b.items) {
            itemStart.add(words.size());
            List<String> w = item.isEmpty() ? List.of(EMPTY) : item;
            for (int i = 0; i < w.size(); i += pdf ? w.size() : WORDS_PER_SCREEN) pageStart.add(words.size() + i);
            words.addAll(w);
        }
        if (pageStart.isEmpty()) {
            itemStart.add(0);
            pageStart.add(0);
            words.add(EMPTY);
        }
        charStart = new int[words.size() + 1];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            charStart[i] = sb.length();
            sb.append(words.get(i)).append(' ');
        }
        charStart[words.size()] = sb.length();
        text = sb.toString();
        lower = fold(text);
    }

    /** Lower case char by char, so offsets in the folded text are offsets in the text. */
    static String fold(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) cs[i] = Character.toLowerCase(cs[i]);
        return new String(cs);
    }

    int pageCount() {
        return pageStart.size();
    }

    int end() {
        return words.size();
    }

    int pageOf(int word) {
        if (word >= end()) return pageCount();
        int p = 0;
        while (p + 1 < pageCount() && pageStart.get(p + 1) <= word) p++;
        return p;
    }

    int wordsOn(int p) {
        return (p + 1 < pageCount() ? pageStart.get(p + 1) : end()) - pageStart.get(p);
    }

    double position(int word) {
        int p = pageOf(word);
        if (p >= pageCount()) return pageCount();
        return p + (word - pageStart.get(p)) / (double) wordsOn(p);
    }

    int wordAt(double pos) {
        if (pos >= pageCount()) return end();
        if (pos < 0) pos = 0;
        int p = (int) Math.floor(pos);
        return pageStart.get(p) + Math.min(wordsOn(p) - 1, (int) Math.floor((pos - p) * wordsOn(p) + 1e-9));
    }

    int itemOf(int word) {
        int i = 0;
        while (i + 1 < itemStart.size() && itemStart.get(i + 1) <= word) i++;
        return i;
    }

    /** "page:N" (0-based) for a PDF; "epubcfi(/6/S!/wK)" (spine step S, word K of that item) for an EPUB. */
    String bookmark(int word) {
        if (pdf) return "page:" + pageOf(word);
        int i = itemOf(word);
        return "epubcfi(/6/" + (2 * (i + 1)) + "!/w" + (word - itemStart.get(i)) + ")";
    }

    /** The word a bookmark names, or -1 if it names none. */
    int fromBookmark(String b) {
        if (b == null) return -1;
        Matcher m = Pattern.compile(pdf ? "page:(\\d+)" : "epubcfi\\(/6/(\\d+)!/w(\\d+)\\)").matcher(b.trim());
        if (!m.matches()) return -1;
        try {
            if (pdf) {
                int p = Integer.parseInt(m.group(1));
                return p >= pageCount() ? end() : pageStart.get(p);
            }
            int i = Integer.parseInt(m.group(1)) / 2 - 1;
            if (i < 0 || i >= itemStart.size()) return -1;
            return Math.min(end(), itemStart.get(i) + Integer.parseInt(m.group(2)));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The book's image (image true) or web link covering the word, or null. */
    BookFile.Embed embedAt(int word, boolean image) {
        if (book == null || word >= end()) return null;
        int i = itemOf(word), w = word - itemStart.get(i);
        for (BookFile.Embed e : book.embeds) {
            if (e.item == i && (e.data != null) == image && e.start <= w && w < e.end) return e;
        }
        return null;
    }

    /** The word of the current page whose box holds the point, or -1. */
    int wordAtPoint(int x, int y) {
        List<Rect> boxes = wordBoxes(width, height);
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).contains(x, y)) return pageStart.get(page) + i;
        }
        return -1;
    }

    void gotoWord(int word) {
        page = Math.min(pageOf(word), pageCount() - 1);
    }

    /** The first match of the query in [start, end), as a word range, or null. */
    Range find(Range in, String query, int flags) {
        if (query == null || query.trim().isEmpty()) return null;
        String q = query.trim().replaceAll("\\s+", " ");
        boolean matchCase = (flags & 0x1) != 0, back = (flags & 0x2) != 0, whole = (flags & 0x4) != 0;
        String t = matchCase ? text : lower;
        if (!matchCase) q = fold(q);
        int from = charStart[Math.max(0, Math.min(in.start, end()))];
        int to = charStart[Math.max(0, Math.min(in.end, end()))];
        int at = back ? t.lastIndexOf(q, to - q.length()) : t.indexOf(q, from);
        while (at >= from && at + q.length() <= to) {
            boolean ok = !whole || ((at == 0 || !Character.isLetterOrDigit(t.charAt(at - 1)))
                    && (at + q.length() >= t.length() || !Character.isLetterOrDigit(t.charAt(at + q.length()))));
            if (ok) return new Range(this, wordOfChar(at), wordOfChar(at + q.length() - 1) + 1);
            at = back ? t.lastIndexOf(q, at - 1) : t.indexOf(q, at + 1);
            if (at < 0) break;
        }
        return null;
    }

    private int wordOfChar(int c) {
        int lo = 0, hi = words.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (charStart[mid] <= c) lo = mid;
            else hi = mid - 1;
        }
        return lo;
    }

    String textIn(int start, int endExcl) {
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, start); i < Math.min(endExcl, end()); i++) {
            if (words.get(i).isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(words.get(i));
        }
        return sb.toString();
    }

    // ---- drawing -------------------------------------------------------------------------

    private Paint paint(float size) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(size);
        p.setColor(Color.BLACK);
        return p;
    }

    private float textSize(int h) {
        return Math.max(8f, h / 40f);
    }

    /** Where each word of the current page is drawn, for a frame of the given size. */
    List<Rect> wordBoxes(int w, int h) {
        List<Rect> boxes = new ArrayList<Rect>();
        float size = textSize(h);
        Paint p = paint(size);
        int margin = Math.max(4, w / 20), line = (int) (size * 1.4f);
        int x = margin, y = margin + 3 * line;
        int first = pageStart.get(page), n = wordsOn(page);
        for (int i = first; i < first + n; i++) {
            BookFile.Embed img = embedAt(i, true);
            if (img != null) {
                // An image stands on lines of its own, at its size (narrowed to the frame).
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(img.data, 0, img.data.length, o);
                int iw = Math.max(1, Math.min(o.outWidth, w - 2 * margin)), ih = Math.max(1, o.outHeight) * iw / Math.max(1, o.outWidth);
                int top = (x > margin ? y : y - line) + (line - (int) size) / 2;
                boxes.add(new Rect(margin, top, margin + iw, top + ih));
                x = margin;
                y = top + ih + line;
                continue;
            }
            int ww = (int) Math.ceil(p.measureText(words.get(i) + " "));
            if (x + ww > w - margin && x > margin) {
                x = margin;
                y += line;
            }
            boxes.add(new Rect(x, y - line + (line - (int) size) / 2, x + ww, y + (line - (int) size) / 2));
            x += ww;
        }
        return boxes;
    }

    /** Draws the current screen: a plain page naming its page number and location, with its words. */
    void render(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        float size = textSize(h);
        Paint p = paint(size);
        int margin = Math.max(4, w / 20), line = (int) (size * 1.4f);
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.GRAY);
        c.drawRect(1, 1, w - 2, h - 2, frame);
        String title = book != null && book.meta.get("DC.title") != null ? book.meta.get("DC.title") : "";
        c.drawText(title, margin, margin + line, p);
        Paint small = paint(size * 0.8f);
        small.setColor(Color.DKGRAY);
        c.drawText(bookmark(pageStart.get(page)), margin, margin + 2 * line, small);
        List<Rect> boxes = wordBoxes(w, h);
        int first = pageStart.get(page);
        Paint mark = new Paint();
        for (int i = 0; i < boxes.size(); i++) {
            for (List<Highlight> type : highlights) {
                for (Highlight hl : type) {
                    if (first + i >= hl.start && first + i < hl.end) {
                        mark.setColor(0xFF000000 | (hl.color >>> 8));
                        c.drawRect(boxes.get(i), mark);
                    }
                }
            }
            Rect r = boxes.get(i);
            if (r.bottom > h - margin - line) break; // what does not fit the frame is not drawn
            BookFile.Embed img = embedAt(first + i, true);
            Bitmap b = img == null ? null : BitmapFactory.decodeByteArray(img.data, 0, img.data.length);
            if (b != null) c.drawBitmap(b, null, r, null);
            c.drawText(words.get(first + i), r.left, r.bottom - size * 0.25f, p);
        }
        if (pageNumbers || pdf) {
            String label = "Page " + (page + 1) + " of " + pageCount();
            c.drawText(label, (w - p.measureText(label)) / 2, h - margin, p);
        }
    }
}
