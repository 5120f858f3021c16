/*
 * Stand-in for the Rentedex cloud (reading-position sync and usage analytics), served under /cloud/.
 * It does the real work on a small scale: accounts made from the device's activation data, login
 * and refresh tokens, stored positions per user and book, its own RSA key pair, and sealed event
 * files that it opens with its private key, keeping the events. Not part of the app.
 */
package com.talviria.reader.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class CloudHandler implements HttpHandler {
    /** Seconds an access token lives. */
    static final long TOKEN_LIFETIME = 3600;

    /** One event as received: its account, name, time and typed properties. */
    public static final class Event {
        public final String account;
        public final String name;
        public final long timestamp;
        public final Map<String, Object> properties;

        Event(String account, String name, long timestamp, Map<String, Object> properties) {
            this.account = account;
            this.name = name;
            this.timestamp = timestamp;
            this.properties = properties;
        }
    }

    // account (activation user name) -> its user id; tokens -> account; account|book -> position
    private static final Map<String, String> accounts = new HashMap<String, String>();
    private static final Map<String, String> accessTokens = new HashMap<String, String>();
    private static final Map<String, Long> accessExpiry = new HashMap<String, Long>();
    private static final Map<String, String> refreshTokens = new HashMap<String, String>();
    private static final Map<String, Map<String, String>> positions = new HashMap<String, Map<String, String>>();
    private static final List<Event> events = new ArrayList<Event>();
    private static KeyPair keys;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cloud/".length());
        try {
            if (path.equals("publicKey")) {
                StandInServer.send(exchange, 200, "text/plain",
                        Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded()));
            } else if (path.equals("login") && "POST".equals(exchange.getRequestMethod())) {
                login(exchange, form(exchange));
            } else if (path.equals("bookmark") && "POST".equals(exchange.getRequestMethod())) {
                bookmark(exchange, form(exchange));
            } else if (path.equals("events") && "POST".equals(exchange.getRequestMethod())) {
                events(exchange, StandInServer.readBody(exchange));
            } else {
                StandInServer.send(exchange, 404, "text/plain", "no such cloud service: " + path);
            }
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** adobe_data (the activation's credentials) signs in, creating the account on first use; refreshToken renews. */
    private static void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String account;
        synchronized (CloudHandler.class) {
            if (form.containsKey("adobe_data")) {
                String[] cred = credentials(form.get("adobe_data"));
                if (cred == null) {
                    StandInServer.send(exchange, 401, "application/json", error("Invalid activation data", 1));
                    return;
                }
                account = cred[1];
                accounts.put(account, cred[0]);
            } else if (form.containsKey("refreshToken")) {
                account = refreshTokens.remove(form.get("refreshToken"));
                if (account == null) {
                    StandInServer.send(exchange, 401, "application/json", error("Unknown refresh token", 1));
                    return;
                }
            } else {
                StandInServer.send(exchange, 400, "application/json", error("Missing credentials", 1));
                return;
            }
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            accessTokens.put(access, account);
            accessExpiry.put(access, System.currentTimeMillis() + TOKEN_LIFETIME * 1000);
            refreshTokens.put(refresh, account);
            JsonObject token = new JsonObject();
            token.addProperty("access_token", access);
            token.addProperty("refresh_token", refresh);
            token.addProperty("expires_in", Long.toString(TOKEN_LIFETIME));
            StandInServer.send(exchange, 200, "application/json", token.toString());
        }
    }

    /** operation=create stores the position of a book for the token's account; operation=read returns it. */
    private static void bookmark(HttpExchange exchange, Map<String, String> form) throws IOException {
        synchronized (CloudHandler.class) {
            String account = accountOf(form.get("guidToken"));
            if (account == null) {
                StandInServer.send(exchange, 200, "application/json", error("Login expired", 2));
                return;
            }
            String hash = form.get("hash");
            String key = account + "|" + hash;
            if ("create".equals(form.get("operation")) && hash != null) {
                double location = Double.parseDouble(form.get("bookmark"));
                Map<String, String> stored = new LinkedHashMap<String, String>();
                stored.put("status", "success");
                stored.put("serverLocation", Double.toString(location));
                stored.put("deviceName", String.valueOf(form.get("deviceName")));
                stored.put("saveDate", Long.toString(System.currentTimeMillis()));
                stored.put("cfi", String.valueOf(form.get("cfi")));
                positions.put(key, stored);
                StandInServer.send(exchange, 200, "application/json", json(stored));
            } else if ("read".equals(form.get("operation")) && hash != null) {
                Map<String, String> stored = positions.get(key);
                if (stored == null) {
                    stored = new LinkedHashMap<String, String>();
                    stored.put("status", "empty");
                    stored.put("serverLocation", "-1");
                    stored.put("deviceName", "");
                }
                StandInServer.send(exchange, 200, "application/json", json(stored));
            } else {
                StandInServer.send(exchange, 400, "application/json", error("Unknown operation", 3));
            }
        }
    }

    /** A sealed file: RSA(PKCS1) of a 16-byte AES key, then AES-CBC (zero IV) of the gzipped JSON event file. */
    private static void events(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject file;
        try {
            int keyLength = ((java.security.interfaces.RSAKey) keyPair().getPrivate()).getModulus().bitLength() / 8;
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
            byte[] aesKey = rsa.doFinal(body, 0, keyLength);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
            byte[] zipped = aes.doFinal(body, keyLength, body.length - keyLength);
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            file = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            StandInServer.send(exchange, 500, "text/plain", "cannot open the event file: " + e);
            return;
        }
        synchronized (CloudHandler.class) {
            JsonElement guid = file.get("userGuidToken");
            String account = guid == null ? null : accountOf(guid.getAsString());
            if (account == null) {
                StandInServer.send(exchange, 401, "application/json", error("Login expired", 2));
                return;
            }
            int count = 0;
            if (file.has("eventList")) {
                for (JsonElement e : file.getAsJsonArray("eventList")) {
                    JsonObject event = e.getAsJsonObject();
                    Map<String, Object> props = new LinkedHashMap<String, Object>();
                    if (event.has("properties")) {
                        for (Map.Entry<String, JsonElement> p : event.getAsJsonObject("properties").entrySet()) {
                            props.put(p.getKey(), value(p.getValue().getAsJsonObject()));
                        }
                    }
                    events.add(new Event(account, event.get("eventName").getAsString(),
                            event.get("timestamp").getAsLong(), props));
                    count++;
                }
            }
            StandInServer.send(exchange, 200, "application/json", "{\"result\":\"" + count + "\"}");
        }
    }

    /** The typed value of one analytics property ({"propertyType", "propertyValue"}). */
    private static Object value(JsonObject property) {
        String type = property.get("propertyType").getAsString();
        JsonPrimitive v = property.getAsJsonPrimitive("propertyValue");
        if (type.equals("Boolean")) return v.getAsBoolean();
        if (type.equals("Integer")) return v.getAsInt();
        if (type.equals("Long")) return v.getAsLong();
        if (type.equals("Float")) return v.getAsFloat();
        if (type.equals("Double")) return v.getAsDouble();
        return v.getAsString();
    }

    private static String accountOf(String accessToken) {
        Long expiry = accessToken == null ? null : accessExpiry.get(accessToken);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return accessTokens.get(accessToken);
    }

    /** user id and user name of adept credentials, or null when either is missing. */
    private static String[] credentials(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            String user = text(doc.getElementsByTagNameNS("*", "user"));
            String username = text(doc.getElementsByTagNameNS("*", "username"));
            return (user == null || username == null) ? null : new String[] {user, username};
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(NodeList nodes) {
        if (nodes.getLength() == 0) return null;
        String s = nodes.item(0).getTextContent().trim();
        return (s.isEmpty() || s.equals("null")) ? null : s;
    }

    private static synchronized KeyPair keyPair() {
        if (keys == null) {
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(2048, new SecureRandom());
                keys = gen.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String error(String message, int code) {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", message);
        inner.addProperty("type", "CloudError");
        inner.addProperty("code", code);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return error.toString();
    }

    private static String json(Map<String, String> fields) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o.toString();
    }

    // What the server holds, for the tests that check it.

    /** The stored position fields (serverLocation, cfi, deviceName, saveDate) of every book of an account, by book hash. */
    public static synchronized Map<String, Map<String, String>> positionsOf(String account) {
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        for (Map.Entry<String, Map<String, String>> e : positions.entrySet()) {
            if (e.getKey().startsWith(account + "|")) {
                result.put(e.getKey().substring(account.length() + 1), new HashMap<String, String>(e.getValue()));
            }
        }
        return result;
    }

    /** Every event received for an account, in order of arrival. */
    public static synchronized List<Event> eventsOf(String account) {
        List<Event> result = new ArrayList<Event>();
        for (Event e : events) {
            if (e.account.equals(account)) result.add(e);
        }
        return result;
    }
}
