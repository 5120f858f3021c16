// Stand-in for the native engine librmservices (renderer + DRM): the device's activations. An
// activation is granted for any non-empty id and password and remembered in the engine's data folder.
package com.talviria.reader.host.engine;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/** Activations of this device, persisted as activations.xml (and activation.xml, the engine's file the app reads). */
final class ActivationStore {

    static final class Activation {
        String authority;
        String userId;
        String username;
        String deviceId;

        Activation copy() {
            Activation a = new Activation();
            a.authority = authority;
            a.userId = userId;
            a.username = username;
            a.deviceId = deviceId;
            return a;
        }
    }

    private static List<Activation> activations;
    private static String deviceId;

    private ActivationStore() {
    }

    static synchronized void reset() {
        activations = null;
    }

    static synchronized List<Activation> all() {
        if (activations == null) load();
        return activations;
    }

    /** Records an activation (one per authority and user name) and returns it. */
    static synchronized Activation activate(String authority, String username) {
        // Nothing is checked here and no server is contacted, unlike a real DRM engine, whose
        // activations its activation server must grant. A repeated authority and user name returns
        // the stored activation instead of adding another.
        for (Activation a : all()) {
            if (a.authority.equals(authority) && a.username.equals(username)) return a;
        }
        Activation a = new Activation();
        a.authority = authority;
        a.username = username;
        // The user id is a name-based UUID of authority and user name, so the same pair always
        // gets the same id, where a real engine receives one from its server.
        a.userId = "urn:uuid:" + UUID.nameUUIDFromBytes((authority + "\n" + username).getBytes(StandardCharsets.UTF_8));
        a.deviceId = deviceId;
        activations.add(a);
        save();
        return a;
    }

    static synchronized void deactivateAll() {
        all().clear();
        save();
    }

    private static File file() {
        return new File(Engine.dataDir(), "activations.xml");
    }

    private static void load() {
        activations = new ArrayList<Activation>();
        Properties p = new Properties();
        File f = file();
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.loadFromXML(in);
            } catch (Exception e) {
                Log.e(Engine.TAG, "cannot read " + f, e);
            }
        }
        // A data folder with no stored device id gets a new random one, which the save at the end
        // of load keeps.
        deviceId = p.getProperty("device", "urn:uuid:" + UUID.randomUUID());
        int n = Integer.parseInt(p.getProperty("count", "0"));
        for (int i = 0; i < n; i++) {
            Activation a = new Activation();
            a.authority = p.getProperty("a" + i + ".authority");
            a.userId = p.getProperty("a" + i + ".user");
            a.username = p.getProperty("a" + i + ".username");
            a.deviceId = deviceId;
            if (a.authority != null && a.userId != null && a.username != null) activations.add(a);
        }
        save();
    }

    private static void save() {
        Properties p = new Properties();
        p.setProperty("device", deviceId);
        p.setProperty("count", Integer.toString(activations.size()));
        for (int i = 0; i < activations.size(); i++) {
            Activation a = activations.get(i);
            p.setProperty("a" + i + ".authority", a.authority);
            p.setProperty("a" + i + ".user", a.userId);
            p.setProperty("a" + i + ".username", a.username);
        }
        File f = file();
        try (OutputStream out = new FileOutputStream(f)) {
            p.storeToXML(out, "activations of the stand-in engine");
        } catch (Exception e) {
            Log.e(Engine.TAG, "cannot write " + f, e);
        }
        // The engine's activation.xml, which the app reads (AccountAuthTools): one adept:credentials per user.
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<activationInfo xmlns=\"http://ns.adobe.com/adept\">");
        for (Activation a : activations) {
            x.append("<adept:credentials xmlns:adept=\"http://ns.adobe.com/adept\"><adept:user>").append(a.userId)
                    .append("</adept:user><adept:username method=\"").append(xml(a.authority)).append("\">")
                    .append(xml(a.username)).append("</adept:username></adept:credentials>");
        }
        f = new File(Engine.dataDir(), "activation.xml");
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(x.append("</activationInfo>\n").toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(Engine.TAG, "cannot write " + f, e);
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
