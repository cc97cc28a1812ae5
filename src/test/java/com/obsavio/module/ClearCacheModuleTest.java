/*
 * Checks the photo and video cache sizes that ClearCacheModule reports, and that each clear
 * removes only its own files. Files of known sizes are written into each cache location, and the
 * reported sizes must grow by exactly their totals. Clearing the photo cache must leave the video
 * files, and clearing the video cache must leave an unrelated file in the same directory.
 */
package com.obsavio.module;

import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.util.FileMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheModuleTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    private static File write(String dir, String name, int size) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * getCacheSize answers through a callback, which completes the future. The call waits at most
     * 10 seconds, and sizes arrive as decimal strings.
     */
    private Map<String, Object> sizes(ClearCacheModule module) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        module.getCacheSize(answer::complete);
        return ((WritableNativeMap) answer.get(10, TimeUnit.SECONDS)).toHashMap();
    }

    @Test
    public void cacheSizesAreReportedAndEachCacheIsCleared() throws Exception {
        run.launch();
        ClearCacheModule module = run.module(ClearCacheModule.class);
        Map<String, Object> before = sizes(module);
        File fresco = write(FileMgr.getDiskCacheDir(run.activity, "frescocache"), "img.cnt", 1000);
        File thumb = write(FileMgr.getDiskFileCacheDir(run.activity, "video_img_cache"), "thumb", 200);
        File streamed = write(FileMgr.getPictureCachePath(run.activity), "v.mp4", 3000);
        // In the external files directory, the 32-hex-character name is counted as video cache
        // while notes.txt is not.
        File proxied = write(run.activity.getExternalFilesDir(null).getPath(), "0123456789abcdef0123456789abcdef", 400);
        File kept = write(run.activity.getExternalFilesDir(null).getPath(), "notes.txt", 50);

        Map<String, Object> filled = sizes(module);
        // The photo cache grows by 1000 + 200 = 1200: the image cache file plus the video
        // thumbnail.
        assertEquals(Long.parseLong((String) before.get("photoCacheSize")) + 1200, Long.parseLong((String) filled.get("photoCacheSize")));
        // The video cache grows by 3000 + 400 = 3400; the 50-byte notes.txt is not included.
        assertEquals(Long.parseLong((String) before.get("videoCacheSize")) + 3400, Long.parseLong((String) filled.get("videoCacheSize")));

        module.clearPhotoCache();
        AppRun.waitFor("the photo cache to clear", () -> !fresco.exists() && !thumb.exists());
        assertTrue(streamed.exists());
        module.clearVideoCache();
        AppRun.waitFor("the video cache to clear", () -> !streamed.exists() && !proxied.exists());
        assertTrue(kept.exists());
        Map<String, Object> after = sizes(module);
        // After clearing, the video cache reports the string "0", not a number.
        assertEquals("0", after.get("videoCacheSize"));
    }
}
