/*
 * Delivers files shared from another app through the launch intent and checks that the module
 * uploads them to the box's disk. JS is modelled by hasShareFile, backupShareFile,
 * getShareFileState and cancelBackupShareFile, and the outcome is read from the last
 * backupShareFileState event. A shared entry waits on state 2.0 once it is uploaded, and a file
 * that no longer exists ends at 3.0. The second test repeats the run with fast backup and DS wifi
 * turned on.
 */
package com.obsavio.backup;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.module.BackupRouterManagerModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        // Cancelling any pending share before stopping keeps a test's shared files from reaching
        // the next test.
        run.module(BackupRouterManagerModule.class).cancelBackupShareFile();
        run.stop();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> lastState() {
        List<Object> states = run.events("backupShareFileState");
        // The last event's "data" list has one map per shared file, in the order the intent listed
        // them.
        return (List<Map<String, Object>>) ((WritableNativeMap) states.get(states.size() - 1)).toHashMap().get("data");
    }

    @Test
    public void aFileSharedToTheAppLandsOnTheBoxDisk() throws Exception {
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "会议纪要.pdf");
        shared.getParentFile().mkdirs();
        byte[] content = "minutes".getBytes();
        Files.write(shared.toPath(), content);
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)).setType("application/pdf");
        run.box().launch(send);
        BackupRouterManagerModule module = run.module(BackupRouterManagerModule.class);

        AppRun.Answer waiting = new AppRun.Answer();
        // The share is known as soon as the activity has launched with the intent, before any
        // upload.
        module.hasShareFile(waiting);
        assertEquals(true, waiting.get(0));
        module.backupShareFile();
        // The test waits for both the file on the box disk and state 2.0, so the byte comparison
        // below reads a finished upload.
        AppRun.waitFor("the upload", () -> run.box.diskFile("会议纪要.pdf") != null && lastState().get(0).get("state").equals(2.0));
        assertArrayEquals(content, Files.readAllBytes(run.box.diskFile("会议纪要.pdf").toPath()));

        module.getShareFileState();
        assertEquals("会议纪要.pdf", lastState().get(0).get("name"));
        AppRun.Answer none = new AppRun.Answer();
        // Once uploaded, the share no longer counts as pending.
        module.hasShareFile(none);
        assertEquals(false, none.get(0));

        module.cancelBackupShareFile();
        // Cancelling empties the state list that JS receives.
        assertEquals(0, lastState().size());
    }

    /** Another app shares these files in the documents folder, the first of which is not there. */
    private static Intent shareGoneAnd(String name) throws Exception {
        // The existing file holds its own name as content, and gone.txt is never written, so the
        // first URI points at a file that does not exist.
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File late = new File(docs, name);
        late.getParentFile().mkdirs();
        Files.write(late.toPath(), name.getBytes());
        java.util.ArrayList<Uri> uris = new java.util.ArrayList<>();
        uris.add(Uri.fromFile(new File(docs, "gone.txt")));
        uris.add(Uri.fromFile(late));
        return new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).setType("text/plain");
    }

    @Test
    public void aSharedFileThatIsGoneFailsAndTheNextOneStillGoesUpNormallyOrFast() throws Exception {
        run.box().launch(shareGoneAnd("late.txt"));
        BackupRouterManagerModule module = run.module(BackupRouterManagerModule.class);
        module.backupShareFile();
        AppRun.waitFor("the next upload", () -> run.box.diskFile("late.txt") != null && lastState().get(1).get("state").equals(2.0));
        // The missing first file ends at 3.0 while the second still reaches 2.0.
        assertEquals(3.0, lastState().get(0).get("state"));
        AppRun.Answer none = new AppRun.Answer();
        module.hasShareFile(none);
        assertEquals(false, none.get(0));

        module.cancelBackupShareFile();
        module.setSupportFastBackup(true);
        run.module(com.obsavio.module.RouterModule.class).setHasDsWifi(true);
        // A new activity is built with a fresh share intent, so the second share is picked up
        // after the cancel above.
        org.robolectric.Robolectric.buildActivity(com.obsavio.MainActivity.class, shareGoneAnd("fast.txt")).setup();
        module.backupShareFile();
        AppRun.waitFor("the next fast upload", () -> run.box.diskFile("fast.txt") != null && lastState().get(1).get("state").equals(2.0));
        assertEquals(3.0, lastState().get(0).get("state"));
    }
}
