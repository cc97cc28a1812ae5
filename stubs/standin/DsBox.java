/*
 * Stand-in for the DS box (the router/disk device) and the outside web services the app calls:
 * a plain HTTP server on a loopback port (JDK com.sun.net.httpserver) that keeps what the app
 * uploads in a temp folder and answers each /ds-app-serv/... endpoint from what it holds, takes the
 * TCP fast uploads on the ports its fast-*-info replies give, serves the same endpoints over HTTPS
 * on another port with its own certificate (made once, kept below), which it hands out at the
 * vendor cert endpoint, and answers the Baidu geocoder/geoconv web APIs from small tables a run
 * gives it.
 * Keys of stored files are MD5(uid + "/" + fileId), MD5(folderId + "/" + fileId) for a shared
 * folder and MD5(uid + "/" + password + "/" + fileId) for a private album, as the app computes them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DsBox {
    /** One file the box holds: its record as the app sent it, and where its copies are. */
    public static class BoxFile {
        public final String fileId;
        public final String uid;
        public final JSONObject doc;
        public File original;
        public File big;
        public File small;

        BoxFile(String fileId, String uid, JSONObject doc) {
            this.fileId = fileId;
            this.uid = uid;
            this.doc = doc;
        }

        int time() {
            return doc.optInt("time");
        }

        int fileType() {
            return doc.optInt("fileType");
        }
    }

    /** A place the geocoder knows. */
    public static class Place {
        final double lat;
        final double lng;
        final String province;
        final String city;
        final String district;
        final String street;

        public Place(double lat, double lng, String province, String city, String district, String street) {
            this.lat = lat;
            this.lng = lng;
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File root;
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** album name ("system:uid", "privary:uid:pwd", "shared:folderId", "sdcard:uid") to its files by fileId */
    private final Map<String, Map<String, BoxFile>> albums = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> privateAlbumInfo = new ConcurrentHashMap<>();
    private final Map<String, BoxFile> byKey = new ConcurrentHashMap<>();
    /** uploads announced by a *-info request and not yet complete, by album and fileId */
    private final Map<String, BoxFile> pending = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> contacts = new ConcurrentHashMap<>();
    private final Map<String, File> disk = new ConcurrentHashMap<>();
    private final Map<String, String> certs = new ConcurrentHashMap<>();
    private final List<Place> places = Collections.synchronizedList(new ArrayList<Place>());
    private final List<ServerSocket> fastSockets = Collections.synchronizedList(new ArrayList<ServerSocket>());
    public volatile boolean videoPlayer = true;

    /** The box's own certificate and key, made once for 127.0.0.1: its HTTPS port serves them. */
    private static final String CERTIFICATE = """
            -----BEGIN CERTIFICATE-----
            MIIDJzCCAg+gAwIBAgIUQzXsWzz1EVQTb+kzOYh+5c9Wr9QwDQYJKoZIhvcNAQEL
            BQAwFDESMBAGA1UEAwwJMTI3LjAuMC4xMCAXDTI2MTIxNzA4MzkxMFoYDzIxMjYx
            MTIzMDgzOTEwWjAUMRIwEAYDVQQDDAkxMjcuMC4wLjEwggEiMA0GCSqGSIb3DQEB
            AQUAA4IBDwAwggEKAoIBAQDe5sDJxap8LF+F9Vukp9QXJNDves9gfGmNU3wRGA8Z
            rfO/giTXiT/NLbGC0PgQMhcaWTNmmaBGlCVRIZJveY87zTZbTzC9hbh1uEtp0nCl
            PWfH6PpDX3vkMfJWDuoI+z48Gb5gqTqRFulCWjmaN922YseWYlGz/rbxON/YIvuK
            Ys1Hv/eUnS3+FVhR2Yf3iIBpJ4cwS6gYdY0a64DT0VbrBuyuTGE2+hAl3a5/HsXl
            WEUhUzitK/nncBiDaPGAadgt95finovAjHnJDur6SGT6aCC+Au50Eu1S18WlJjBA
            UkDl0Uv+MUwg1yoZxikGQ9hDHUV5WFaZz+M7NymZUlb9AgMBAAGjbzBtMB0GA1Ud
            DgQWBBTRkwDoxOuqeCfF0BWc/FY0JWwt9TAfBgNVHSMEGDAWgBTRkwDoxOuqeCfF
            0BWc/FY0JWwt9TAPBgNVHRMBAf8EBTADAQH/MBoGA1UdEQQTMBGHBH8AAAGCCWxv
            Y2FsaG9zdDANBgkqhkiG9w0BAQsFAAOCAQEAgO/EHgdsAtTV+b3tbRekAy141blC
            EPaeoRNyXyiFpQgrpXF5nnxfPyjkarYW0phfnz8049B+fgON8WpzrfPGOQs93rvi
            YLgQxPNYCOSJdAraEgJySCmlMvb2MLH8qen1cp5wrBrwr1ukAM/rw00IsYvx1PfY
            w0Ry2mW2SI5bV4o5+ljNDTkeehZ000oslJfXMf0gpf8jyj9wn4N06lDc9/Er0Rsp
            uzfRNyZSgY8Yv9gGo47VarsYS8j9zQq1zqv93DrJva7pyYiM0y140beRHE5403RK
            bBGpNl7vjEmXgUF5UZ4/qzlMzmtfRVD3oHM6WI+2AZ36YcJVXyy8PpmTEA==
            -----END CERTIFICATE-----
            """;
    private static final String KEY = """
            -----BEGIN PRIVATE KEY-----
            MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDe5sDJxap8LF+F
            9Vukp9QXJNDves9gfGmNU3wRGA8ZrfO/giTXiT/NLbGC0PgQMhcaWTNmmaBGlCVR
            IZJveY87zTZbTzC9hbh1uEtp0nClPWfH6PpDX3vkMfJWDuoI+z48Gb5gqTqRFulC
            WjmaN922YseWYlGz/rbxON/YIvuKYs1Hv/eUnS3+FVhR2Yf3iIBpJ4cwS6gYdY0a
            64DT0VbrBuyuTGE2+hAl3a5/HsXlWEUhUzitK/nncBiDaPGAadgt95finovAjHnJ
            Dur6SGT6aCC+Au50Eu1S18WlJjBAUkDl0Uv+MUwg1yoZxikGQ9hDHUV5WFaZz+M7
            NymZUlb9AgMBAAECggEADdY0swHIeL9Xaa0mtHSvm4UvTCJrQ6HNeparXbNI4q7z
            8dguGcwdEAtNWOHIeFbnrLzLTkvskV0KaPwkxzM8UznErUvf6m/l2LbpRYco83T5
            n4UEnhCMFAkOsk1oNUkFXr05Xm464r1RmwsXRs2/f14n5hux1zLRX+2IJbZcN4WX
            YnkHS1bjYN3b7lFqdaT4SWahYaz68zfOA8dd91RloywsHJ0+8MpKjuvcex29AUto
            CrGBdwRoc1XOC3E44w6HrrmEpIbWvZMxEiJYSqUfDuV37vB1VgEA6J08357mbGce
            UQM//1wPVe4JLv90jTbPmrUOodmntizTG5ccuuMYiQKBgQD+Buv0I/JSNTas5uic
            opVh83Orc0bNIedMtqqzI/2n52JAMyPVhYD3uzOzfxtzduBSzQsghDzsI8eNOO6U
            pR4lIykh9mLNN+YHp4DzRVXry/6AwortJO+eZmFGGo1I0c9eKV/jyZsNPcbxEoge
            YyBtUlmejcbsYQ7VbnuxYN9TtQKBgQDgofHW5YadcKnjHLOsq04FN/4oFIbWY3MJ
            d6hZWuqbTFXLH7g8Brk+GJz1+6xJioYFW7AuJrU5/Hb7QLUliuWWHI4ITWSNCCy0
            p7gBzqBnl5+scpBLB5nN1rJno2eNIQvczAtnIPdMFh7UjG7ScvoWKW9bSeBiMYv5
            NmMx/qmTKQKBgBWyxajfAS3gecEfIDNw982cG/9DI4MWKEm3OLGAm4QiEZRmSeNN
            OgzvIqVscA3W06Z++TpX0VRiYgNAH7D2wbJuZG8QOrRI2A9DUZJ2E7bGgADDnVZQ
            V19yY1C3p+XWdh4W7qfoaqQg6MNiz9m4oeZ0qE8Q0TMTv06f11T5b1oZAoGBANja
            /kFba81qClf6SWqUJcnb+DxxNIqbj17AaYF5x6sM0nY5tP4d748G6+B8iiKk3CUo
            Erk7HRFRrPt5yGbp5CI6htN1A3EzRxVQJM95zlizg65TGwGT4ONaNPjgQwN3t5/8
            S7XPmW2WnUTMHeCEpvHmJl6Wv0uMUXjRDIojM0mhAoGANhShA5Ibi8qkrT3TSf6t
            3gERv26aj9fuBdStzZnp4j958L52VyEFSfuCHR2JVsJOgTeRp54H4YXIjyOkM5WY
            B5Q5Ychq58J9Skh07AkaH3I+N7EEEoPIK6Rs8Jj5Pc5qPEMfpnjwiKChV2q9CfOX
            Mem2lRfu+JIFl/aZKs0PwsQ=
            -----END PRIVATE KEY-----
            """;

    private final HttpsServer https;

    private DsBox(HttpServer server, HttpsServer https, File root) {
        this.server = server;
        this.https = https;
        this.root = root;
    }

    /**
     * Starts a box on a free loopback port, and on another one over HTTPS with its own certificate,
     * keeping its files in a new temp folder.
     */
    public static DsBox start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        DsBox box = new DsBox(server, https, Files.createTempDirectory("dsbox").toFile());
        for (HttpServer each : new HttpServer[]{server, https}) {
            each.setExecutor(box.executor);
            each.createContext("/", box::handle);
            each.start();
        }
        return box;
    }

    private static SSLContext sslContext() throws IOException {
        try {
            Certificate cert = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(CERTIFICATE.getBytes(StandardCharsets.US_ASCII)));
            byte[] der = Base64.getMimeDecoder().decode(KEY.replaceAll("-----[A-Z ]+-----", ""));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            char[] password = "box".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("box", key, password, new Certificate[]{cert});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        for (ServerSocket socket : new ArrayList<>(fastSockets)) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        executor.shutdownNow();
    }

    /** "http://127.0.0.1:PORT", what RouterModule.setIP takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "https://127.0.0.1:PORT": the same box over HTTPS with its own certificate. */
    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** The "react.hostmap" setting that sends the app's fixed outside hosts here. */
    public String hostMap() {
        return "serv.vendor.example=" + url() + ",api.map.baidu.com=" + url();
    }

    public void addUser(String uid, String dsKey) {
        users.put(dsKey, uid);
    }

    /** The vendor endpoint hands out this box's certificate for this aKey. */
    public void addCert(String aKey) {
        certs.put(aKey, CERTIFICATE);
    }

    public void addPlace(Place place) {
        places.add(place);
    }

    /**
     * Puts a file on the box as if it had been uploaded or written there before: album is
     * "system:uid", "privary:uid:password", "shared:folderId" or "sdcard:uid"; uid is its owner.
     */
    public BoxFile addFile(String album, String uid, String fileId, int fileType, int time, byte[] content) throws IOException {
        JSONObject doc = new JSONObject();
        try {
            doc.put("fileId", fileId).put("fileType", fileType).put("time", time).put("fileSize", content.length)
                    .put("width", 0).put("height", 0).put("lat", "0").put("lng", "0").put("degree", 0).put("duration", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BoxFile file = new BoxFile(fileId, uid, doc);
        file.original = write(album, fileId, "original", content);
        file.big = file.original;
        file.small = file.original;
        store(album, file, keysOf(album, file));
        return file;
    }

    /** Puts a file on the box's disk, served at /ds-app-serv/disk/get-file?name=...&dsKey=... */
    public void addDiskFile(String name, byte[] content) throws IOException {
        disk.put(name, write("disk", name, "file", content));
    }

    /** The files of an album ("system:uid", "privary:uid:pwd", "shared:folderId", "sdcard:uid"). */
    public Map<String, BoxFile> album(String name) {
        Map<String, BoxFile> files = albums.get(name);
        return files == null ? Collections.<String, BoxFile>emptyMap() : new LinkedHashMap<>(files);
    }

    /** Contacts the box holds for a user, as a backup left them. */
    public void addContacts(String uid, JSONArray entries) {
        contacts.put(uid, entries);
    }

    public JSONArray contactsOf(String uid) {
        return contacts.get(uid);
    }

    public File diskFile(String name) {
        return disk.get(name);
    }

    // ---------------------------------------------------------------- keys and storage

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String key(String uid, String fileId) {
        return md5(uid + "/" + fileId);
    }

    static String privateKey(String uid, String password, String fileId) {
        return md5(uid + "/" + password + "/" + fileId);
    }

    private File write(String album, String fileId, String kind, byte[] content) throws IOException {
        File dir = new File(root, md5(album));
        dir.mkdirs();
        File file = new File(dir, md5(fileId) + "." + kind);
        Files.write(file.toPath(), content);
        return file;
    }

    private void store(String album, BoxFile file, String... keys) {
        albums.computeIfAbsent(album, k -> new ConcurrentHashMap<>()).put(file.fileId, file);
        for (String k : keys) {
            byKey.put(k, file);
        }
    }

    private void remove(String album, String fileId) {
        Map<String, BoxFile> files = albums.get(album);
        BoxFile removed = files == null ? null : files.remove(fileId);
        if (removed != null) {
            byKey.values().removeIf(f -> f == removed);
        }
    }

    private String[] keysOf(String album, BoxFile file) {
        if (album.startsWith("privary:")) {
            String[] parts = album.split(":", 3);
            return new String[]{privateKey(parts[1], parts[2], file.fileId)};
        }
        if (album.startsWith("shared:")) {
            return new String[]{key(album.substring(7), file.fileId), key(file.uid, file.fileId)};
        }
        return new String[]{key(file.uid, file.fileId)};
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        static Reply json(int code, Object json) {
            return new Reply(code, String.valueOf(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Reply status(int code) {
            return new Reply(code, new byte[0], "text/plain");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (JSONException | RuntimeException e) {
            reply = new Reply(400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body.length == 0) {
            ex.sendResponseHeaders(reply.code, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static int intParam(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static String text(HttpExchange ex) throws IOException {
        return new String(body(ex), StandardCharsets.UTF_8);
    }

    private static String header(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    private Reply route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        switch (path) {
            case "/vendor-web/router/acert":
                return acert(header(ex, "aKey"));
            case "/geocoder/v2/":
                return geocode(q.get("location"));
            case "/geoconv/v1/":
                return geoconv(q.get("coords"));
        }
        if (path.startsWith("/vendor-web/cert/")) {
            String pem = certs.get(path.substring("/vendor-web/cert/".length()));
            return pem == null ? Reply.status(404) : new Reply(200, pem.getBytes(StandardCharsets.UTF_8), "application/x-pem-file");
        }
        if (!path.startsWith("/ds-app-serv/")) {
            return Reply.status(404);
        }
        String dsKey = q.containsKey("dsKey") ? q.get("dsKey") : header(ex, "dsKey");
        String user = dsKey == null ? null : users.get(dsKey);
        if (user == null) {
            return Reply.status(403);
        }
        String endpoint = path.substring("/ds-app-serv/".length());
        String password = header(ex, "password");
        switch (endpoint) {
            case "admin/func-support":
                return Reply.json(200, new JSONObject().put("videoPlayer", videoPlayer)
                        .put("fastTransfer", false).put("contacts", true));
            case "system/total-fileid-list":
                return Reply.json(200, new JSONArray(album("system:" + user).keySet()));
            case "system/pic-video-count": {
                int pics = 0;
                int videos = 0;
                for (BoxFile f : album("system:" + user).values()) {
                    if (f.fileType() == 1) {
                        videos++;
                    } else {
                        pics++;
                    }
                }
                return Reply.json(200, new JSONObject().put("picCount", pics).put("videoCount", videos));
            }
            case "system/backup-info":
                return backupInfo(targetAlbum(user, header(ex, "folderId")), user, new JSONObject(text(ex)));
            case "privary/backup-info":
                return backupInfo("privary:" + user + ":" + password, user, new JSONObject(text(ex)));
            case "system/backup-file":
                return backupFile(targetAlbum(user, header(ex, "folderId")), ex);
            case "privary/backup-file":
                return privateBackupFile(user, password, ex);
            case "system/fast-backup-info":
                return fastBackupInfo(targetAlbum(user, header(ex, "folderId")), user, new JSONObject(text(ex)));
            case "privary/fast-backup-info":
                return fastBackupInfo("privary:" + user + ":" + password, user, new JSONObject(text(ex)));
            case "privary/ck-docs-backuped": {
                Map<String, BoxFile> held = album("privary:" + user + ":" + password);
                JSONArray asked = new JSONArray(text(ex));
                JSONArray found = new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    if (held.containsKey(asked.getString(i))) {
                        found.put(asked.getString(i));
                    }
                }
                return Reply.json(201, found);
            }
            case "privary/get-album-info": {
                JSONObject info = privateAlbumInfo.get(user + ":" + password);
                Map<String, BoxFile> held = album("privary:" + user + ":" + password);
                if (info == null && held.isEmpty()) {
                    return Reply.status(404);
                }
                int oldest = Integer.MAX_VALUE;
                for (BoxFile f : held.values()) {
                    oldest = Math.min(oldest, f.time());
                }
                JSONObject reply = info != null ? new JSONObject(info.toString())
                        : new JSONObject().put("name", "").put("email", "").put("time", oldest);
                return Reply.json(200, reply.put("docNum", held.size()));
            }
            case "privary/backup-album-list": {
                JSONArray list = new JSONArray(text(ex));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject a = list.getJSONObject(i);
                    privateAlbumInfo.put(user + ":" + a.getString("password"), a);
                }
                return Reply.status(200);
            }
            case "system/browse-day-list":
                return dayList("system:" + header(ex, "uid"), q);
            case "system/browse-month-list":
                return monthList("system:" + header(ex, "uid"), q);
            case "privary/browse-day-list":
                return dayList("privary:" + user + ":" + password, q);
            case "privary/browse-month-list":
                return monthList("privary:" + user + ":" + password, q);
            case "sdcard/browse-day-list":
                return dayList("sdcard:" + header(ex, "uid"), q);
            case "sdcard/browse-month-list":
                return monthList("sdcard:" + header(ex, "uid"), q);
            case "shared/album/browse-day-list":
                return dayList("shared:" + header(ex, "folderId"), q);
            case "shared/album/browse-month-list":
                return monthList("shared:" + header(ex, "folderId"), q);
            case "get-file/pic-status": {
                JSONArray asked = new JSONArray(text(ex));
                JSONArray ready = new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject item = asked.optJSONObject(i);
                    String k = item == null ? asked.optString(i) : item.optString("key");
                    if (byKey.containsKey(k)) {
                        ready.put(item == null ? k : item.optString("fileId"));
                    }
                }
                return Reply.json(200, ready);
            }
            case "get-file/picture":
                return getFile(q.get("key"), intParam(q, "picType"));
            case "get-file/video":
            case "get-file/video-range":
                return getFile(q.get("key"), 3);
            case "get-file/file-type": {
                BoxFile f = byKey.get(q.get("key"));
                if (f == null) {
                    return Reply.status(404);
                }
                String name = decode(f.fileId);
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
                return Reply.json(200, new JSONObject().put("ext", ext)
                        .put("mime", (f.fileType() == 1 ? "video/" : "image/") + ext.toLowerCase()));
            }
            case "system/delete":
                return delete("system:" + user, new JSONArray(text(ex)));
            case "privary/delete":
                return delete("privary:" + user + ":" + password, new JSONArray(text(ex)));
            case "sdcard/delete":
                return delete("sdcard:" + header(ex, "uid"), new JSONArray(text(ex)));
            case "shared/album/delete": {
                String folder = "shared:" + header(ex, "folderId");
                JSONArray ids = new JSONArray(text(ex));
                for (int i = 0; i < ids.length(); i++) {
                    BoxFile f = album(folder).get(ids.getString(i));
                    if (f != null && !f.uid.equals(user)) {
                        return Reply.status(405);
                    }
                }
                return delete(folder, ids);
            }
            case "shared/album/copy-from-sys-album": {
                String folderId = header(ex, "folderId");
                Map<String, BoxFile> system = album("system:" + user);
                JSONArray ids = new JSONArray(text(ex));
                for (int i = 0; i < ids.length(); i++) {
                    if (!system.containsKey(ids.getString(i))) {
                        return Reply.status(405);
                    }
                }
                for (int i = 0; i < ids.length(); i++) {
                    BoxFile f = system.get(ids.getString(i));
                    BoxFile copy = new BoxFile(f.fileId, f.uid, new JSONObject(f.doc.toString()).put("uid", f.uid));
                    copy.original = f.original;
                    copy.big = f.big;
                    copy.small = f.small;
                    store("shared:" + folderId, copy, keysOf("shared:" + folderId, copy));
                }
                return Reply.status(200);
            }
            case "contacts/backup":
                contacts.put(user, new JSONArray(text(ex)));
                return Reply.status(200);
            case "contacts/restore": {
                JSONArray saved = contacts.get(user);
                return Reply.json(200, saved == null ? new JSONArray() : saved);
            }
            case "disk/upload-file": {
                String name = decode(header(ex, "name"));
                disk.put(name, write("disk", name, "file", body(ex)));
                return Reply.status(200);
            }
            case "disk/fast-upload-file": {
                final String name = decode(header(ex, "name"));
                long size = new JSONObject(text(ex)).getLong("size");
                int port = receive(size, content -> disk.put(name, write("disk", name, "file", content)));
                return Reply.json(200, new JSONObject().put("port", port));
            }
            case "disk/get-file": {
                File f = disk.get(q.get("name"));
                return f == null ? Reply.status(404) : new Reply(200, Files.readAllBytes(f.toPath()), "application/octet-stream");
            }
        }
        return Reply.status(404);
    }

    private static String targetAlbum(String user, String folderId) {
        return folderId == null || folderId.isEmpty() ? "system:" + user : "shared:" + folderId;
    }

    private Reply backupInfo(String album, String user, JSONObject doc) throws JSONException {
        doc.put("uid", user);
        String fileId = doc.getString("fileId");
        pending.put(album + "|" + fileId, new BoxFile(fileId, user, doc));
        return Reply.status(201);
    }

    private Reply backupFile(String album, HttpExchange ex) throws IOException {
        String fileId = header(ex, "fileId");
        BoxFile file = pending.get(album + "|" + fileId);
        if (file == null) {
            file = album(album).get(fileId);
        }
        if (file == null) {
            return Reply.status(404);
        }
        keep(album, file, header(ex, "type"), body(ex));
        return Reply.status(201);
    }

    /** Photo files may come without the password header: the album is the one announced for the fileId. */
    private Reply privateBackupFile(String user, String password, HttpExchange ex) throws IOException {
        String fileId = header(ex, "fileId");
        if (password != null) {
            return backupFile("privary:" + user + ":" + password, ex);
        }
        String prefix = "privary:" + user + ":";
        for (Map.Entry<String, BoxFile> entry : pending.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getKey().endsWith("|" + fileId)) {
                String album = entry.getKey().substring(0, entry.getKey().lastIndexOf('|'));
                keep(album, entry.getValue(), header(ex, "type"), body(ex));
                return Reply.status(201);
            }
        }
        for (Map.Entry<String, Map<String, BoxFile>> entry : albums.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue().containsKey(fileId)) {
                keep(entry.getKey(), entry.getValue().get(fileId), header(ex, "type"), body(ex));
                return Reply.status(201);
            }
        }
        return Reply.status(404);
    }

    /** type 3 is the original, which completes the upload; 2 the 800 px copy, 1 the 200 px one. */
    private void keep(String album, BoxFile file, String type, byte[] content) throws IOException {
        String kind = "3".equals(type) ? "original" : "2".equals(type) ? "big" : "small";
        File stored = write(album, file.fileId, kind, content);
        if ("3".equals(type)) {
            file.original = stored;
            pending.remove(album + "|" + file.fileId);
            store(album, file, keysOf(album, file));
        } else if ("2".equals(type)) {
            file.big = stored;
        } else {
            file.small = stored;
        }
    }

    private Reply fastBackupInfo(String album, String user, JSONObject body) throws IOException, JSONException {
        JSONObject doc = body.getJSONObject("doc");
        JSONObject info = body.getJSONObject("info");
        backupInfo(album, user, doc);
        final BoxFile file = pending.get(album + "|" + doc.getString("fileId"));
        JSONObject ports = new JSONObject();
        String[][] parts = {{"original", "3"}, {"big", "2"}, {"small", "1"}};
        for (final String[] part : parts) {
            ports.put(part[0], receive(info.optLong(part[0]), content -> keep(album, file, part[1], content)));
        }
        return Reply.json(200, ports);
    }

    private interface Receiver {
        void received(byte[] content) throws IOException;
    }

    /** Opens a port that takes one TCP upload of exactly size bytes, then answers "ok". */
    private int receive(final long size, final Receiver receiver) throws IOException {
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        fastSockets.add(socket);
        executor.execute(() -> {
            try (ServerSocket s = socket; Socket client = s.accept()) {
                client.setSoTimeout(30000);
                InputStream in = client.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                while (out.size() < size) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - out.size()));
                    if (n < 0) {
                        return;
                    }
                    out.write(buffer, 0, n);
                }
                receiver.received(out.toByteArray());
                client.getOutputStream().write("ok".getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().flush();
            } catch (IOException ignored) {
            } finally {
                fastSockets.remove(socket);
            }
        });
        return socket.getLocalPort();
    }

    private Reply getFile(String key, int picType) throws IOException {
        BoxFile f = key == null ? null : byKey.get(key);
        if (f == null) {
            return Reply.status(404);
        }
        File file = f.original;
        if (picType == 1) {
            file = f.small != null ? f.small : f.big != null ? f.big : f.original;
        } else if (picType == 2) {
            file = f.big != null ? f.big : f.small != null ? f.small : f.original;
        }
        return new Reply(200, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    private Reply delete(String album, JSONArray ids) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            remove(album, ids.getString(i));
        }
        return Reply.status(200);
    }

    private List<BoxFile> sorted(String album, int fileType, boolean ascending) {
        List<BoxFile> files = new ArrayList<>();
        for (BoxFile f : album(album).values()) {
            if (fileType == 2 || f.fileType() == fileType) {
                files.add(f);
            }
        }
        Comparator<BoxFile> byTime = Comparator.comparingInt(BoxFile::time);
        files.sort(ascending ? byTime : byTime.reversed());
        return files;
    }

    private JSONObject docJson(BoxFile f) throws JSONException {
        JSONObject doc = new JSONObject(f.doc.toString());
        doc.put("uid", f.uid);
        if (!doc.has("picTime")) {
            doc.put("picTime", f.time());
        }
        return doc;
    }

    /** A page of up to limit files after the time cursor (0 = from the start), newest first unless order is 1. */
    private Reply dayList(String album, Map<String, String> q) throws JSONException {
        int time = intParam(q, "time");
        int limit = q.containsKey("limit") ? intParam(q, "limit") : 20;
        boolean ascending = intParam(q, "order") == 1;
        List<BoxFile> after = new ArrayList<>();
        for (BoxFile f : sorted(album, intParam(q, "fileType"), ascending)) {
            if (time == 0 || (ascending ? f.time() > time : f.time() < time)) {
                after.add(f);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < Math.min(limit, after.size()); i++) {
            list.put(docJson(after.get(i)));
        }
        return Reply.json(200, new JSONObject().put("end", after.size() <= limit ? 1 : 0).put("list", list));
    }

    /**
     * Day tiles (the day's newest file and its count) of whole months, from the given month
     * (0 = the newest) on, older first unless order is 1, until limit tiles are reached.
     */
    private Reply monthList(String album, Map<String, String> q) throws JSONException {
        int year = intParam(q, "year");
        int month = intParam(q, "month");
        int limit = q.containsKey("limit") ? intParam(q, "limit") : 20;
        boolean ascending = intParam(q, "order") == 1;
        Map<Integer, List<List<BoxFile>>> months = new LinkedHashMap<>();
        Map<String, List<BoxFile>> days = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        for (BoxFile f : sorted(album, intParam(q, "fileType"), ascending)) {
            c.setTimeInMillis(f.time() * 1000L);
            int ym = c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
            if (year != 0 && (ascending ? ym < year * 100 + month : ym > year * 100 + month)) {
                continue;
            }
            String day = ym + "-" + c.get(Calendar.DATE);
            List<BoxFile> dayFiles = days.get(day);
            if (dayFiles == null) {
                dayFiles = new ArrayList<>();
                days.put(day, dayFiles);
                months.computeIfAbsent(ym, k -> new ArrayList<>()).add(dayFiles);
            }
            dayFiles.add(f);
        }
        JSONArray list = new JSONArray();
        int taken = 0;
        for (List<List<BoxFile>> monthDays : months.values()) {
            if (list.length() >= limit) {
                break;
            }
            for (List<BoxFile> dayFiles : monthDays) {
                BoxFile first = dayFiles.get(0);
                list.put(docJson(first).put("docNum", dayFiles.size()));
            }
            taken++;
        }
        return Reply.json(200, new JSONObject().put("end", taken >= months.size() ? 1 : 0).put("list", list));
    }

    private Reply acert(String aKey) throws JSONException {
        if (aKey == null || !certs.containsKey(aKey)) {
            return Reply.status(404);
        }
        return Reply.json(200, new JSONObject().put("cert", new JSONObject()
                .put("url", url() + "/vendor-web/cert/" + aKey).put("fileId", aKey)));
    }

    private Reply geocode(String location) throws JSONException {
        if (location == null || places.isEmpty()) {
            return Reply.json(200, new JSONObject().put("status", 1).put("message", "no place"));
        }
        String[] ll = location.split(",");
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        Place nearest = null;
        double best = Double.MAX_VALUE;
        synchronized (places) {
            for (Place p : places) {
                double d = (p.lat - lat) * (p.lat - lat) + (p.lng - lng) * (p.lng - lng);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
        }
        JSONObject component = new JSONObject().put("province", nearest.province).put("city", nearest.city)
                .put("district", nearest.district).put("street", nearest.street);
        return Reply.json(200, new JSONObject().put("status", 0).put("result", new JSONObject()
                .put("addressComponent", component).put("pois", new JSONArray())
                .put("formatted_address", nearest.province + nearest.city + nearest.district + nearest.street)));
    }

    /** The coordinates come back as they went ("lng,lat;lng,lat"). */
    private Reply geoconv(String coords) throws JSONException {
        JSONArray result = new JSONArray();
        for (String pair : coords.split(";")) {
            String[] xy = pair.split(",");
            result.put(new JSONObject().put("x", Double.parseDouble(xy[0])).put("y", Double.parseDouble(xy[1])));
        }
        return Reply.json(200, new JSONObject().put("status", 0).put("result", result));
    }
}
