/*
 * Downloads files from the box's disk endpoint with FileDownloadModule and follows each through
 * its DownloadFileEvent statuses. Saved files live in the app's Downloads directory, named by the
 * MD5 of the id joined with the name and keeping the extension. Opening a saved file hands a
 * document to a viewer and a video to the player, and streaming hands the player the URL itself.
 * checkFile compares the saved file with an expected size. The test ends with a missing file, a
 * stopped box, and the cancelling of a download still in flight.
 */
package com.obsavio.module;

import android.content.Intent;
import android.os.Environment;

import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.galley.AdvancedPlayActivity;
import com.obsavio.util.MD5Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Event payloads are maps; only their status string is read.
     */
    private String status(Object event) {
        return (String) ((WritableNativeMap) event).toHashMap().get("status");
    }

    @Test
    public void boxDiskFilesAreDownloadedCheckedOpenedStreamedAndCancelled() throws Exception {
        run.box();
        byte[] report = new byte[10000];
        Arrays.fill(report, (byte) 7);
        run.box.addDiskFile("报告.pdf", report);
        run.box.addDiskFile("clip.mp4", new byte[3000]);
        run.launch();
        FileDownloadModule module = run.module(FileDownloadModule.class);
        String url = run.box.url() + "/ds-app-serv/disk/get-file?dsKey=" + AppRun.DS_KEY + "&name=";

        module.downloadFile(url + URLEncoder.encode("报告.pdf", "UTF-8"), "id1", "报告.pdf");
        AppRun.waitFor("the download", () -> run.events("DownloadFileEvent").stream().anyMatch(e -> status(e).equals("success")));
        List<Object> events = run.events("DownloadFileEvent");
        // The first event of a download is "downloading", and "success" comes later.
        assertEquals("downloading", status(events.get(0)));
        // For id1 and this name, the saved file is MD5("id1" + name) + ".pdf".
        File saved = new File(run.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MD5Utils.getMD5("id1报告.pdf") + ".pdf");
        assertArrayEquals(report, Files.readAllBytes(saved.toPath()));

        AppRun.Answer same = new AppRun.Answer();
        // The expected size is passed as a string; 10000 matches the saved bytes, so the check
        // answers true.
        module.checkFile("id1", "报告.pdf", "10000", same);
        assertEquals(true, same.get(0));

        module.openFile("id1", "报告.pdf");
        // A PDF is opened by a generic view intent carrying its MIME type, started from the
        // application context.
        Intent viewer = shadowOf(run.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());

        module.downloadFile(url + "clip.mp4", "id2", "clip.mp4");
        AppRun.waitFor("the video", () -> run.events("DownloadFileEvent").stream().filter(e -> status(e).equals("success")).count() == 2);
        module.openFile("id2", "clip.mp4");
        Intent player = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(AdvancedPlayActivity.class.getName(), player.getComponent().getClassName());
        // A saved video goes to the player with its local path in the same Downloads directory.
        assertEquals(new File(saved.getParentFile(), MD5Utils.getMD5("id2clip.mp4") + ".mp4").getPath(), player.getStringExtra("path"));

        module.streamingPlay(url + "clip.mp4", "clip.mp4");
        // Streaming passes the remote URL straight to the player without downloading.
        assertEquals(url + "clip.mp4", shadowOf(run.activity).getNextStartedActivity().getStringExtra("path"));

        AppRun.Answer changed = new AppRun.Answer();
        // A size that differs by one answers false and deletes the saved file.
        module.checkFile("id1", "报告.pdf", "9999", changed);
        assertEquals(false, changed.get(0));
        assertFalse(saved.exists());

        // a file the box lacks, or a box that is gone, gives fail and leaves no file
        module.downloadFile(url + "gone.pdf", "id4", "gone.pdf");
        // Each failure adds one "fail" event, so the counts 1 and then 2 tell the missing file
        // apart from the stopped box.
        AppRun.waitFor("the missing file", () -> run.events("DownloadFileEvent").stream().filter(e -> status(e).equals("fail")).count() == 1);
        assertFalse(new File(saved.getParentFile(), MD5Utils.getMD5("id4gone.pdf") + ".pdf").exists());
        run.box.stop();
        module.downloadFile(url + "clip.mp4", "id5", "clip.mp4");
        AppRun.waitFor("the failed download", () -> run.events("DownloadFileEvent").stream().filter(e -> status(e).equals("fail")).count() == 2);
        assertFalse(new File(saved.getParentFile(), MD5Utils.getMD5("id5clip.mp4") + ".mp4").exists());

        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            module.downloadFile("http://127.0.0.1:" + silent.getLocalPort() + "/big.iso", "id3", "big.iso");
            // accept confirms the request is on the wire before cancel runs.
            try (Socket call = silent.accept()) {
                module.cancel();
                InputStream in = call.getInputStream();
                byte[] rest = new byte[4096];
                // The read loop ends only at end of stream, when the cancelled call closes its
                // connection. If cancel left the socket open, the test would block here.
                while (in.read(rest) >= 0) {
                    // the request, then the end of the cancelled call's connection
                }
            }
        }
    }
}
