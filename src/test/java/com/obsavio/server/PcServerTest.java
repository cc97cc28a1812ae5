/*
 * Runs the app's PC server under Robolectric and calls it as the PC client would, over HTTP on
 * loopback at MainApplication.PC_SERVER_PORT. Tests add photos, videos and private-album photos
 * through AppRun, launch, and wait until ping answers. They then check the JSON day lists, the
 * thumbnail and detail bytes, zip downloads fetched with a key, and deletes. The helpers pc, json
 * and zipEntries turn a request into raw bytes, a parsed object or the entry names of a zipped
 * reply.
 */
package com.obsavio.server;

import android.database.Cursor;
import android.provider.MediaStore;

import com.obsavio.AppRun;
import com.facebook.react.bridge.ReadableMap;
import com.obsavio.MainApplication;
import com.obsavio.module.UserModule;
import com.obsavio.util.FileMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PcServerTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /** A request from the PC client over the LAN (here, loopback). */
    private static byte[] pc(String path, String postBody) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + MainApplication.PC_SERVER_PORT + "/" + path).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(10000);
        // A body turns the request into a POST; without one it stays a GET.
        if (postBody != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test, with the path as the message. A 200 reply with
        // an empty body is still a valid result, which the tests use below.
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static void awaitServer() {
        // Polls ping until it reports success; a refused connection or a bad reply while the
        // server starts counts as not ready and does not fail the test.
        AppRun.waitFor("the PC server", () -> {
            try {
                return json("ping", null).getBoolean("success");
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static JSONObject json(String path, String postBody) throws Exception {
        return new JSONObject(new String(pc(path, postBody), StandardCharsets.UTF_8));
    }

    /**
     * Lists the entry names of a zip reply in stream order, without reading their contents.
     */
    private static List<String> zipEntries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    public void thePcBrowsesDownloadsAndDeletesThePhoneAndPrivateAlbums() throws Exception {
        long now = System.currentTimeMillis();
        // a is 1000 ms newer than b, so in descending order a comes first.
        File a = run.addPhoto("a.jpg", now, 0, 0);
        File b = run.addPhoto("b.jpg", now - 1000, 0, 0);
        run.launch();
        // the user signs in after the app, and its PC server, started
        run.module(com.obsavio.module.UserModule.class).setUserId(AppRun.USER);
        // named as the import names them: the hash of the phone path they came from
        String s1 = String.valueOf("/sdcard/DCIM/Camera/s1.jpg".hashCode());
        String s2 = String.valueOf("/sdcard/DCIM/Camera/s2.jpg".hashCode());
        run.addPrivatePhoto("1234", s1, 100);
        run.addPrivatePhoto("1234", s2, 200);
        awaitServer();
        // Besides success, ping reports the private album added above.
        assertTrue(json("ping", null).getBoolean("hadSecretAlbum"));
        JSONObject device = json("connect", null);
        assertEquals(3, device.getInt("httpVersion"));
        assertTrue(json("offLine", null).getBoolean("success"));
        // Only the 200 status of this path is checked; its body is ignored.
        pc("statistucs", "{\"sid\":1,\"count\":2}");

        JSONArray days = json("sysDay?order=desc", null).getJSONArray("albumDocList");
        assertEquals(2, days.length());
        assertEquals(a.getPath(), days.getJSONObject(0).getString("fileId"));
        // A file the media store lists gets non-empty thumbnail and detail bytes at the requested
        // sizes.
        assertTrue(pc("sysPic?fileId=" + a.getPath() + "&width=32&height=32&fileType=0", null).length > 0);
        assertTrue(pc("sysDetails?fileId=" + a.getPath() + "&width=64&height=48&fileType=0", null).length > 0);
        // a file the media store does not list is not served
        String secret = new File(com.obsavio.util.FileMgr.getPrivacyAlbumDocDir(run.activity, AppRun.USER, "1234"), s1).getPath();
        assertEquals(0, pc("sysPic?fileId=" + secret + "&width=32&height=32&fileType=0", null).length);
        assertEquals(0, pc("sysDetails?fileId=" + secret + "&width=64&height=48&fileType=0", null).length);
        // A download takes two steps: post the comma-separated fileIds to get a key, then fetch
        // the zip with that key. Each entry is named by the file's name.
        String key = json("sysDownLoadInfo", "{\"fileIds\":\"" + b.getPath() + "\"}").getString("key");
        assertEquals(List.of("b.jpg"), zipEntries(pc("sysDownLoad?key=" + key, null)));
        // A delete removes the file and its media row: 2 rows minus 1 leaves 1.
        assertTrue(json("sysDeletePic", "{\"fileIds\":\"" + a.getPath() + "\"}").getBoolean("success"));
        assertFalse(a.exists());
        assertEquals(1, run.mediaRows());

        // A wrong password still gets status 200, because pc asserts it, but success is false.
        assertTrue(json("priPW?privPw=1234", null).getBoolean("success"));
        assertFalse(json("priPW?privPw=9999", null).getBoolean("success"));
        JSONArray secrets = json("priDay?privPw=1234", null).getJSONArray("albumDocList");
        assertEquals(2, secrets.length());
        assertTrue(pc("priPic?privPw=1234&fileId=" + s1 + "&width=1&height=1", null).length > 0);
        assertTrue(pc("priDetailsPic?privPw=1234&fileId=" + s1 + "&width=1&height=1", null).length > 0);
        // The private download also uses a key; both ids give one entry each.
        String secretKey = json("priDownLoadInfo", "{\"privPw\":\"1234\",\"fileIds\":\"" + s1 + "," + s2 + "\"}").getString("key");
        assertEquals(2, zipEntries(pc("priDownLoad?key=" + secretKey, null)).size());
        // Deleting s1 shrinks the private day list to 1 and removes the file from the private
        // folder.
        assertTrue(json("priDeletePic", "{\"privPw\":\"1234\",\"fileIds\":\"" + s1 + "\"}").getBoolean("success"));
        assertEquals(1, json("priDay?privPw=1234", null).getJSONArray("albumDocList").length());
        assertFalse(new File(com.obsavio.util.FileMgr.getPrivacyAlbumDocDir(run.activity, AppRun.USER, "1234"), s1).exists());
    }

    @Test
    public void phoneDaysMergeVideosInEitherOrderAndAPrivateZipSkipsOnlyUnknownIds() throws Exception {
        long now = System.currentTimeMillis();
        // The video sits 10 s between the two photos, so photos and videos must be merged by time:
        // desc gives b, v, a and asc gives a, v, b.
        File a = run.addPhoto("a.jpg", now - 20000, 0, 0);
        File v = run.addVideo("v.mp4", now - 10000);
        File b = run.addPhoto("b.jpg", now, 0, 0);
        run.launch();
        // named as the import names them: the hash of the phone path they came from
        String s1 = String.valueOf("/sdcard/DCIM/Camera/s1.jpg".hashCode());
        String s2 = String.valueOf("/sdcard/DCIM/Camera/s2.jpg".hashCode());
        run.addPrivatePhoto("1234", s1, 100);
        run.addPrivatePhoto("1234", s2, 200);
        awaitServer();
        assertEquals(List.of(b.getPath(), v.getPath(), a.getPath()), fileIds(json("sysDay?order=desc", null).getJSONArray("albumDocList")));
        assertEquals(List.of(a.getPath(), v.getPath(), b.getPath()), fileIds(json("sysDay?order=asc", null).getJSONArray("albumDocList")));
        // "gone" matches no private file and is skipped, while the zip still holds both real ones.
        String key = json("priDownLoadInfo", "{\"privPw\":\"1234\",\"fileIds\":\"gone," + s1 + "," + s2 + "\"}").getString("key");
        assertEquals(2, zipEntries(pc("priDownLoad?key=" + key, null)).size());
    }

    /**
     * Collects the fileId of each document in list order, so the order itself can be compared.
     */
    private static List<String> fileIds(JSONArray docs) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < docs.length(); i++) {
            ids.add(docs.getJSONObject(i).getString("fileId"));
        }
        return ids;
    }

    /**
     * Uses Robolectric's native graphics, so bitmap work in this test runs real image code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePcGetsTheHeadImageTheAppDownloaded() throws Exception {
        run.box().launch();
        // Writes an 8x8 red JPEG to the cache dir and reads back its bytes, which the box then
        // serves.
        byte[] head = FileMgr.readFile(AppRun.jpeg(new File(run.app().getCacheDir(), "h.jpg"), 8, 8, java.awt.Color.RED).getPath());
        run.box.addDiskFile("head.jpg", head);
        AppRun.Answer answer = new AppRun.Answer();
        // UserModule fetches the head image from the box's disk endpoint and answers with a map
        // whose uri is the saved file.
        run.module(UserModule.class).downloadHead(run.box.url() + "/ds-app-serv/disk/get-file?name=head.jpg&dsKey=" + AppRun.DS_KEY, answer);
        AppRun.waitFor("the head download", () -> answer.args != null);
        assertTrue(new File(((ReadableMap) answer.get(0)).getString("uri")).isFile());
        // The PC server returns exactly the downloaded bytes.
        assertArrayEquals(head, pc("headImage", null));
    }
}
