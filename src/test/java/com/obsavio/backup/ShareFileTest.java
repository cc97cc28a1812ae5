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
        run.module(BackupRouterManagerModule.class).cancelBackupShareFile();
        run.stop();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> lastState() {
        List<Object> states = run.events("backupShareFileState");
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
        module.hasShareFile(waiting);
        assertEquals(true, waiting.get(0));
        module.backupShareFile();
        AppRun.waitFor("the upload", () -> run.box.diskFile("会议纪要.pdf") != null && lastState().get(0).get("state").equals(2.0));
        assertArrayEquals(content, Files.readAllBytes(run.box.diskFile("会议纪要.pdf").toPath()));

        module.getShareFileState();
        assertEquals("会议纪要.pdf", lastState().get(0).get("name"));
        AppRun.Answer none = new AppRun.Answer();
        module.hasShareFile(none);
        assertEquals(false, none.get(0));

        module.cancelBackupShareFile();
        assertEquals(0, lastState().size());
    }
}
