// Stand-in for the native engine librmservices (renderer + DRM): its content-record library. Records
// are plain Java objects, written to a small file in the engine's data folder so a restart keeps them.
package com.talviria.reader.host.engine;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The library's content records, persisted as a properties file (library.xml). */
final class LibraryStore {

    /** One content record; its handle stays the same for the life of the record. */
    static final class Record {
        long handle;
        String url;
        long created;
        long lastRead;
        String lastBookmark;
        final Map<String, String> meta = new LinkedHashMap<String, String>();
    }

    private static List<Record> records;

    private LibraryStore() {
    }

    static synchronized void reset() {
        records = null;
    }

    static synchronized List<Record> records() {
        if (records == null) {
            records = new ArrayList<Record>();
            load();
        }
        return records;
    }

    static synchronized Record byHandle(long h) {
        return Engine.get(h, Record.class);
    }

    static synchronized Record findUrl(String url) {
        for (Record r : records()) {
            if (r.url.equals(url)) return r;
        }
        return null;
    }

    /** Adds a record for the URL, with the metadata read from the file itself. */
    static synchronized Record add(String url) {
        Record r = new Record();
        r.url = url;
        r.created = System.currentTimeMillis();
        r.lastRead = r.created;
        String path = Uri.parse(url).getPath();
        if (path != null) {
            try {
                BookFile.readRecordMetadata(new File(path), r.meta);
            } catch (Exception e) {
                Log.w(Engine.TAG, "no metadata from " + path + ": " + e);
            }
        }
        r.handle = Engine.put(r);
        records().add(r);
        save();
        return r;
    }

    /** Opening a record's document makes it the most recently read. */
    static synchronized void opened(String url) {
        Record r = findUrl(url);
        if (r != null) {
            r.lastRead = System.currentTimeMillis();
            save();
        }
    }

    static synchronized void remove(Record r) {
        // The handle stays valid: the delegate told of the removal still reads the record.
        records().remove(r);
        save();
    }

    private static File file() {
        return new File(Engine.dataDir(), "library.xml");
    }

    private static void load() {
        File f = file();
        if (!f.exists()) return;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.loadFromXML(in);
        } catch (Exception e) {
            Log.e(Engine.TAG, "cannot read " + f, e);
            return;
        }
        int n = Integer.parseInt(p.getProperty("count", "0"));
        for (int i = 0; i < n; i++) {
            String k = "r" + i + ".";
            Record r = new Record();
            r.url = p.getProperty(k + "url");
            if (r.url == null) continue;
            r.created = Long.parseLong(p.getProperty(k + "created", "0"));
            r.lastRead = Long.parseLong(p.getProperty(k + "lastRead", "0"));
            r.lastBookmark = p.getProperty(k + "bookmark");
            int m = Integer.parseInt(p.getProperty(k + "metaCount", "0"));
            for (int j = 0; j < m; j++) {
                r.meta.put(p.getProperty(k + "key" + j), p.getProperty(k + "value" + j));
            }
            r.handle = Engine.put(r);
            records.add(r);
        }
    }

    /** Writes every record; called after each change (the file is small). */
    static synchronized void save() {
        Properties p = new Properties();
        List<Record> rs = records();
        p.setProperty("count", Integer.toString(rs.size()));
        for (int i = 0; i < rs.size(); i++) {
            Record r = rs.get(i);
            String k = "r" + i + ".";
            p.setProperty(k + "url", r.url);
            p.setProperty(k + "created", Long.toString(r.created));
            p.setProperty(k + "lastRead", Long.toString(r.lastRead));
            if (r.lastBookmark != null) p.setProperty(k + "bookmark", r.lastBookmark);
            int j = 0;
            for (Map.Entry<String, String> e : r.meta.entrySet()) {
                p.setProperty(k + "key" + j, e.getKey());
                p.setProperty(k + "value" + j, e.getValue());
                j++;
            }
            p.setProperty(k + "metaCount", Integer.toString(j));
        }
        File f = file();
        try (OutputStream out = new FileOutputStream(f)) {
            p.storeToXML(out, "content records of the stand-in engine");
        } catch (Exception e) {
            Log.e(Engine.TAG, "cannot write " + f, e);
        }
    }
}
