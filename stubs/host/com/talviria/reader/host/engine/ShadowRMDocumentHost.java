// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMDocumentHost.
package com.talviria.reader.host.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.zalbelor.rmservices.RMDisplayElement;
import com.zalbelor.rmservices.RMDocumentHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One open document. _load reads the file and calls the delegate back as the engine does: a missing or
 * unreadable file is reported as a document error and the load fails; a protected book gets no licence
 * (E_ADEPT_CORE_USER_NOT_ACTIVATED without an activation, else E_ADEPT_NO_VALID_LICENSE) and stays closed.
 */
@Implements(value = RMDocumentHost.class, isInAndroidSdk = false)
public class ShadowRMDocumentHost {

    static DocState doc(long h) {
        return Engine.get(h, DocState.class);
    }

    static long loc(DocState d, int word) {
        return word < 0 ? 0 : Engine.put(new DocState.Loc(d, Math.min(word, d.end())));
    }

    static int word(long locHandle) {
        DocState.Loc l = Engine.get(locHandle, DocState.Loc.class);
        return l == null ? 0 : l.word;
    }

    @Implementation
    protected static long createRMDocumentHost(String session, String path, int framebufferWidth, int framebufferHeight) {
        // The app passes (document URL, MIME type) where the wrapper names (session, path).
        Engine.checkProcess();
        String url = session, mime = path;
        if (session != null && session.startsWith("application/")) {
            url = path;
            mime = session;
        }
        if (url == null) url = "";
        boolean pdf = mime != null && mime.startsWith("application/") ? mime.contains("pdf")
                : url.toLowerCase().endsWith(".pdf");
        return Engine.put(new DocState(url, pdf, framebufferWidth, framebufferHeight));
    }

    @Implementation
    protected static void _setInstance(long instance, RMDocumentHost documentHost) {
        doc(instance).host = documentHost;
    }

    @Implementation
    protected static void _load(long instance) {
        DocState d = doc(instance);
        synchronized (d) {
            Uri u = Uri.parse(d.url);
            String path = (u.getScheme() == null || "file".equals(u.getScheme())) ? u.getPath() : null;
            BookFile b;
            try {
                if (path == null) throw new java.io.IOException("not a local file: " + d.url);
                b = BookFile.open(new File(path), d.pdf);
            } catch (Exception e) {
                d.layout(BookFile.empty(d.pdf));
                d.errors.add("E_IO_CANNOT_OPEN " + d.url);
                Engine.call(d.host, "reportErrorListChange");
                Engine.call(d.host, "reportDocumentError", "E_IO_CANNOT_OPEN " + d.url);
                return;
            }
            if (b.drm != null) {
                // Every licence request is refused: the content stays closed.
                d.layout(BookFile.empty(d.pdf));
                d.book.meta.putAll(b.meta);
                if (ActivationStore.all().isEmpty()) {
                    d.errors.add("E_ADEPT_CORE_USER_NOT_ACTIVATED " + d.url);
                    Engine.call(d.host, "reportErrorListChange");
                } else {
                    d.errors.add("E_ADEPT_NO_VALID_LICENSE " + d.url);
                    Engine.call(d.host, "reportErrorListChange");
                    Engine.call(d.host, "reportDocumentError", "E_ADEPT_NO_VALID_LICENSE");
                }
                return;
            }
            if (b.passwordProtected) {
                // The stand-in cannot decrypt: whatever password the delegate sets, the load fails.
                d.layout(BookFile.empty(d.pdf));
                d.book.meta.putAll(b.meta);
                Engine.call(d.host, "requestDocumentPassword");
                return;
            }
            d.layout(b);
            d.loaded = true;
            LibraryStore.opened(d.url);
        }
        Engine.call(d.host, "reportDocumentSizeChange");
        Engine.call(d.host, "documentNeedsRepaint");
    }

    @Implementation
    protected static boolean _loaded(long instance) {
        return doc(instance).loaded;
    }

    @Implementation
    protected static void _disposeShadow(long instance) {
        Engine.dispose(instance);
    }

    // ---- geometry and rendering ----

    @Implementation
    protected static double _naturalWidth(long instance) {
        DocState d = doc(instance);
        return d.pdf ? d.book.width : Math.max(1, d.width);
    }

    @Implementation
    protected static double _naturalHeight(long instance) {
        DocState d = doc(instance);
        return d.pdf ? d.book.height : Math.max(1, d.height);
    }

    @Implementation
    protected static void _scale(long instance, float minscale, float maxscale) {
        doc(instance).scale = minscale;
    }

    @Implementation
    protected static void _setDimension(long instance, int framebufferWidth, int framebufferHeight) {
        DocState d = doc(instance);
        d.width = framebufferWidth;
        d.height = framebufferHeight;
    }

    @Implementation
    protected static void _render(long instance, Bitmap bitmap) {
        DocState d = doc(instance);
        synchronized (d) {
            d.render(bitmap);
        }
    }

    @Implementation
    protected static void _markAllDirty(long instance) {
    }

    @Implementation
    protected static void _supressReports(long instance, boolean b) {
    }

    @Implementation
    protected static float _getDefaultFontSize(long instance) {
        return doc(instance).fontSize;
    }

    @Implementation
    protected static void _setDefaultFontSize(long instance, float size) {
        doc(instance).fontSize = size;
    }

    @Implementation
    protected static void _showPageNumbers(long instance, boolean b) {
        doc(instance).pageNumbers = b;
    }

    @Implementation
    protected static boolean _isSpineRTL(long instance) {
        DocState d = doc(instance);
        return d.book != null && d.book.rtl;
    }

    @Implementation
    protected static String _getMetadata(long instance, String key) {
        DocState d = doc(instance);
        return d.book == null ? null : d.book.meta.get(key);
    }

    // ---- navigation and locations ----

    @Implementation
    protected static int _getPageCount(long instance) {
        return doc(instance).pageCount();
    }

    @Implementation
    protected static boolean _nextScreen(long instance) {
        DocState d = doc(instance);
        synchronized (d) {
            if (d.page + 1 >= d.pageCount()) return false;
            d.page++;
            return true;
        }
    }

    @Implementation
    protected static boolean _previousScreen(long instance) {
        DocState d = doc(instance);
        synchronized (d) {
            if (d.page <= 0) return false;
            d.page--;
            return true;
        }
    }

    @Implementation
    protected static void _gotoBeginning(long instance) {
        doc(instance).page = 0;
    }

    @Implementation
    protected static void _gotoEnd(long instance) {
        DocState d = doc(instance);
        d.page = d.pageCount() - 1;
    }

    @Implementation
    protected static long _getCurrentLocation(long instance) {
        DocState d = doc(instance);
        return loc(d, d.pageStart.get(d.page));
    }

    @Implementation
    protected static long _getBeginningLocation(long instance) {
        return loc(doc(instance), 0);
    }

    @Implementation
    protected static long _getEndLocation(long instance) {
        DocState d = doc(instance);
        return loc(d, d.end());
    }

    @Implementation
    protected static long _getLocationFromPage(long instance, int pagenum) {
        DocState d = doc(instance);
        return loc(d, d.wordAt(pagenum));
    }

    @Implementation
    protected static long _getLocationFromPagePosition(long instance, double nrml) {
        DocState d = doc(instance);
        return loc(d, d.wordAt(nrml));
    }

    @Implementation
    protected static long _getLocationFromBookmark(long instance, String bookmark) {
        DocState d = doc(instance);
        return loc(d, d.fromBookmark(bookmark));
    }

    @Implementation
    protected static String _getBookmark(long instance) {
        DocState d = doc(instance);
        return d.bookmark(d.pageStart.get(d.page));
    }

    @Implementation
    protected static void _gotoBookmark(long instance, String bookmark) {
        DocState d = doc(instance);
        int w = d.fromBookmark(bookmark);
        if (w >= 0) d.gotoWord(w);
    }

    @Implementation
    protected static void _navigateToLocation(long instance, long rLocation) {
        doc(instance).gotoWord(word(rLocation));
    }

    @Implementation
    protected static long _hitTestAt(long instance, int x, int y, int flags) {
        DocState d = doc(instance);
        List<Rect> boxes = d.wordBoxes(d.width, d.height);
        int best = -1;
        long bestDist = Long.MAX_VALUE;
        for (int i = 0; i < boxes.size(); i++) {
            Rect r = boxes.get(i);
            if (r.contains(x, y)) {
                // A point on a word is inside that word.
                return Engine.put(new DocState.Loc(d, d.pageStart.get(d.page) + i, true));
            }
            long dx = x < r.left ? r.left - x : x > r.right ? x - r.right : 0;
            long dy = y < r.top ? r.top - y : y > r.bottom ? y - r.bottom : 0;
            if (dx * dx + dy * dy < bestDist) {
                bestDist = dx * dx + dy * dy;
                best = i;
            }
        }
        // Off the words: the start or the end of the nearest one, whichever side of it the point is.
        return best < 0 ? 0 : loc(d, d.pageStart.get(d.page) + best + (x < boxes.get(best).centerX() ? 0 : 1));
    }

    @Implementation
    protected static long _getRangeInfo(long instance, long locStart, long locEnd) {
        DocState d = doc(instance);
        List<Rect> boxes = d.wordBoxes(d.width, d.height), out = new ArrayList<Rect>();
        int first = d.pageStart.get(d.page), s = word(locStart), e = word(locEnd);
        for (int i = 0; i < boxes.size(); i++) {
            if (first + i < s || first + i >= e) continue;
            Rect r = boxes.get(i);
            Rect last = out.isEmpty() ? null : out.get(out.size() - 1);
            if (last != null && last.top == r.top) last.union(r);
            else out.add(new Rect(r));
        }
        return Engine.put(new ShadowRMRangeInfo.Boxes(out));
    }

    // ---- text, search, TOC ----

    @Implementation
    protected static String _getTextInRange(long instance, long rLocRange) {
        DocState.Range r = Engine.get(rLocRange, DocState.Range.class);
        return r == null ? null : doc(instance).textIn(r.start, r.end);
    }

    @Implementation
    protected static long _findText(long instance, long start, String searchItem, int searchFlags) {
        DocState d = doc(instance);
        DocState.Range in = Engine.get(start, DocState.Range.class);
        if (in == null) return 0;
        DocState.Range hit = d.find(in, searchItem, searchFlags);
        return hit == null ? 0 : Engine.put(hit);
    }

    @Implementation
    protected static void _haltSearch(long instance) {
        // Searches run to the end of their (small) range at once.
    }

    @Implementation
    protected static long _getContentIterator(long instance, long from) {
        DocState.Loc l = Engine.get(from, DocState.Loc.class);
        return Engine.put(new ShadowRMContentIterator.Iter(doc(instance), word(from), l != null && l.inside));
    }

    @Implementation
    protected static long _getTableOfContents(long instance) {
        DocState d = doc(instance);
        return d.book == null ? 0 : Engine.put(new ShadowRMTOCItem.Item(d, d.book.toc));
    }

    // ---- highlights ----

    private static List<DocState.Highlight> hl(long instance, int type) {
        return doc(instance).highlights.get(Math.max(0, Math.min(3, type)));
    }

    @Implementation
    protected static int _addHighLight(long instance, long locationStart, long locationEnd, int type) {
        DocState.Highlight h = new DocState.Highlight();
        h.start = word(locationStart);
        h.end = word(locationEnd);
        List<DocState.Highlight> l = hl(instance, type);
        synchronized (l) {
            l.add(h);
            return l.size() - 1;
        }
    }

    @Implementation
    protected static void _changeHighlightColor(long instance, int i, int justThis, int theColor) {
        List<DocState.Highlight> l = hl(instance, i);
        if (justThis >= 0 && justThis < l.size()) l.get(justThis).color = theColor;
    }

    @Implementation
    protected static int _getHighlightColor(long instance, int type, int highlightID) {
        List<DocState.Highlight> l = hl(instance, type);
        if (highlightID < 0 || highlightID >= l.size()) return 0;
        // The wrapper reads the colour back with red and blue swapped.
        int rgb = l.get(highlightID).color >>> 8;
        return 0xFF000000 | ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF);
    }

    @Implementation
    protected static int _getHighlightCount(long instance, int value) {
        return hl(instance, value).size();
    }

    @Implementation
    protected static long _getHighlightStart(long instance, int value, int i) {
        List<DocState.Highlight> l = hl(instance, value);
        return i >= 0 && i < l.size() ? loc(doc(instance), l.get(i).start) : 0;
    }

    @Implementation
    protected static long _getHighlightEnd(long instance, int value, int i) {
        List<DocState.Highlight> l = hl(instance, value);
        return i >= 0 && i < l.size() ? loc(doc(instance), l.get(i).end) : 0;
    }

    @Implementation
    protected static void _gotoHighlight(long instance, int type, int highlightID) {
        List<DocState.Highlight> l = hl(instance, type);
        if (highlightID >= 0 && highlightID < l.size()) doc(instance).gotoWord(l.get(highlightID).start);
    }

    @Implementation
    protected static void _removeHighlight(long instance, int type, int rhiID) {
        List<DocState.Highlight> l = hl(instance, type);
        if (rhiID >= 0 && rhiID < l.size()) l.remove(rhiID);
    }

    @Implementation
    protected static void _removeAllHighlights(long instance, int value) {
        hl(instance, value).clear();
    }

    // ---- licences and errors: no licence is ever granted ----

    @Implementation
    protected static void _updateLicenseCache(long instance) {
    }

    @Implementation
    protected static int _getNumberOfLicenses(long instance) {
        return 0;
    }

    @Implementation
    protected static long _getLicenseAt(long instance, int index) {
        return 0;
    }

    @Implementation
    protected static void _updateAllLicenseCache(long instance) {
    }

    @Implementation
    protected static int _getNumberOfAllLicenses(long instance) {
        return 0;
    }

    @Implementation
    protected static long _getAllLicenseAt(long instance, int index) {
        return 0;
    }

    @Implementation
    protected static void _updateErrorListCache(long instance) {
    }

    @Implementation
    protected static int _getNumberOfErrors(long instance) {
        return doc(instance).errors.size();
    }

    @Implementation
    protected static String _getErrorAt(long instance, int index) {
        List<String> e = doc(instance).errors;
        return index >= 0 && index < e.size() ? e.get(index) : null;
    }

    @Implementation
    protected static void _setDocumentPassword(long instance, String password) {
        // Nothing to decrypt with: the document stays closed.
    }

    // ---- pointer events ----

    @Implementation
    protected static void _handleEvent(long instance, long rmevent) {
        // A mouse event (type, button, flags, x, y) over a web link's words notes the link; other events do nothing.
        int[] e = Engine.get(rmevent, int[].class);
        DocState d = doc(instance);
        if (e != null && e.length == 5) {
            int w = d.wordAtPoint(e[3], e[4]);
            BookFile.Embed link = w < 0 ? null : d.embedAt(w, false);
            d.mouseLink = link == null ? null : link.href;
        }
    }

    @Implementation
    protected static long _getLastMouseLocationInfo(long instance) {
        return Engine.put(new DocState.Mouse(doc(instance).mouseLink));
    }

    @Implementation
    protected static void _getDisplayElementsOfTypeOnCurrentPage(long instance, RMDocumentHost.RMDisplayElementHandler handler, int type) {
        // The images of the current page are its embed elements.
        DocState d = doc(instance);
        if ((type & RMDisplayElement.RMDisplayElementType.RMDisplayElementEmbed.getValue()) == 0) return;
        List<Rect> boxes = d.wordBoxes(d.width, d.height);
        int first = d.pageStart.get(d.page);
        for (int i = 0; i < boxes.size(); i++) {
            BookFile.Embed img = d.embedAt(first + i, true);
            if (img != null) handler.addDisplayElement(Engine.put(new DocState.Element(d, first + i, img, boxes.get(i))));
        }
    }

    @Implementation
    protected static long _getDisplayElementStream(long instance, String path) {
        DocState d = doc(instance);
        for (BookFile.Embed e : d.book.embeds) {
            if (e.data != null && e.href.equals(path)) return Engine.put(e);
        }
        return 0;
    }
}
