/*
 * Runs the box backup module in Robolectric against a simulated phone and box, driving it the way
 * JS would and checking what ends up on the box and which events JS received. Each test fills the
 * phone, launches the box, sets the router's wifi and feature flags, runs the hadBackupFiles scan,
 * and only then calls beginBackup. Progress is observed through the event lists that run.events
 * reads. UploadWatch replaces the React context's event list so that a pause or stop lands just
 * after a fast upload. Each test's shared AppRun is stopped in tearDown.
 */
package com.obsavio.backup;

import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.module.BackupRouterManagerModule;
import com.obsavio.module.RouterModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupToBoxTest {
    /**
     * Key of the phone camera album on the box for the test user; SECRET is the private album of
     * the same user under the password 1234 that the private items are added with.
     */
    private static final String SYSTEM = "system:" + AppRun.USER;
    private static final String SECRET = "privary:" + AppRun.USER + ":1234";
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Runs the module's scan and blocks until its callback has answered, since beginBackup is only
     * called after a scan in every test; the first answer argument is a native map turned into
     * plain Java values.
     */
    private Map<String, Object> hadBackupFiles(BackupRouterManagerModule module, boolean contacts) {
        AppRun.Answer answer = new AppRun.Answer();
        module.hadBackupFiles(contacts, answer);
        AppRun.waitFor("the scan", () -> answer.args != null);
        return ((WritableNativeMap) answer.get(0)).toHashMap();
    }

    /**
     * Turns every backupResult event so far into "album:status", in the order JS received them, so
     * tests can compare whole sequences such as contact, then secret, then system.
     */
    private List<String> results() {
        List<String> found = new ArrayList<>();
        for (Object event : run.events("backupResult")) {
            Map<String, Object> result = ((WritableNativeMap) event).toHashMap();
            found.add(result.get("backupAlbumType") + ":" + result.get("backupStatus"));
        }
        return found;
    }

    /** How many backupBeginEnd events JS got of this file type (0 photo, 1 video) and status (0 begin, 1 end). */
    private long beginEnd(int fileType, int status) {
        // toHashMap gives numbers back as Double, so the ints are widened before equals; comparing
        // with an Integer would never match.
        return run.events("backupBeginEnd").stream().map(e -> ((WritableNativeMap) e).toHashMap())
                .filter(e -> e.get("fileType").equals((double) fileType) && e.get("beginEndStatus").equals((double) status)).count();
    }

    /**
     * Three camera photos, one contact, one private photo and one private video; the private items
     * are added after the box is launched. The fast flag sets both the DS wifi flag and the
     * fastTransfer feature, so false gives the plain path and true the fast one.
     */
    private BackupRouterManagerModule phoneWithEverything(boolean fast) throws Exception {
        long now = System.currentTimeMillis();
        run.addPhoto("a.jpg", now, 0, 0);
        run.addPhoto("b.jpg", now - 1000, 0, 0);
        run.addPhoto("gone.jpg", now - 2000, 0, 0);
        run.addContact("张", "三", "13800000000");
        run.box().launch();
        run.addPrivatePhoto("1234", "s1", 100);
        run.addPrivateVideo("1234", "gone.mp4", 99, false);
        run.module(RouterModule.class).setHasDsWifi(fast);
        run.module(RouterModule.class).setFuncSupport(AppRun.map("contacts", true, "fastTransfer", fast));
        return run.module(BackupRouterManagerModule.class);
    }

    private void backsUpContactsThenPrivateThenSystem(BackupRouterManagerModule module) {
        Map<String, Object> before = hadBackupFiles(module, true);
        assertEquals(true, before.get("hadFiles"));
        assertEquals(true, before.get("hadContacts"));
        assertEquals(true, before.get("hadSecrets"));
        assertEquals(true, before.get("hadSystems"));

        // a photo deleted after the scan is skipped, as is the private video that is gone
        String gone = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera/gone.jpg").getPath();
        // Both the file and its MediaStore row are removed after the scan, so the backup meets an
        // entry the scan counted but that no longer exists.
        new java.io.File(gone).delete();
        run.activity.getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{gone});
        module.beginBackup("", new AppRun.Answer());
        AppRun.waitFor("the whole chain", () -> results().contains("system:backupSuccess"));
        // The three albums finish in a fixed order, and each reports success once.
        assertEquals(List.of("contact:backupSuccess", "secret:backupSuccess", "system:backupSuccess"), results());
        // Three photos were added and gone.jpg was deleted, leaving 2; of the two private items
        // only s1 arrives.
        assertEquals(2, run.box.album(SYSTEM).size());
        assertEquals(1, run.box.album(SECRET).size());
        assertTrue(run.box.contactsOf(AppRun.USER).toString().contains("13800000000"));
        assertTrue(!run.events("backupStatus").isEmpty() && !run.events("backupBeginEnd").isEmpty());

        // only the private video that is gone is left
        Map<String, Object> after = hadBackupFiles(module, true);
        // hadSecrets is left unchecked here, because the missing private video still counts as
        // pending.
        assertEquals(List.of(false, false), List.of(after.get("hadSystems"), after.get("hadContacts")));
        // Marks the contacts as pending again, so the next scan reports them even though nothing
        // on the phone changed.
        module.contactsNeedBackup();
        assertEquals(true, hadBackupFiles(module, true).get("hadContacts"));
    }

    @Test
    public void contactsPrivateAndSystemAlbumsGoToTheBox() throws Exception {
        backsUpContactsThenPrivateThenSystem(phoneWithEverything(false));
        // each of the three photos that began, the one that is gone too, ends
        assertEquals(List.of(3L, 3L), List.of(beginEnd(0, 0), beginEnd(0, 1)));
    }

    @Test
    public void fastTransferSendsTheFilesOverTcp() throws Exception {
        backsUpContactsThenPrivateThenSystem(phoneWithEverything(true));
    }

    @Test
    public void aSystemBackupPausesContinuesAndStops() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            run.addPhoto("p" + i + ".jpg", now - i * 1000, 0, 0);
        }
        run.box().launch();
        run.module(RouterModule.class).setFuncSupport(AppRun.map("contacts", false));
        BackupRouterManagerModule module = run.module(BackupRouterManagerModule.class);
        hadBackupFiles(module, false);

        module.beginBackup("", new AppRun.Answer());
        AppRun.waitFor("the system album to start", () -> !run.events("backupBeginEnd").isEmpty());
        module.pauseBackup("system", new AppRun.Answer());
        // An even count of begin and end events means every upload that began has ended, so the
        // album size read next is stable.
        AppRun.waitFor("the uploads in flight", () -> run.events("backupBeginEnd").size() % 2 == 0);
        int paused = run.box.album(SYSTEM).size();
        // Fewer than all 8 shows that the pause took hold before the album finished;
        // continueBackup then uploads the rest.
        assertTrue(paused < 8);
        module.continueBackup("system", new AppRun.Answer());
        AppRun.waitFor("the rest", () -> results().contains("system:backupSuccess"));
        assertEquals(8, run.box.album(SYSTEM).size());

        for (int i = 8; i < 12; i++) {
            run.addPhoto("p" + i + ".jpg", now - i * 1000, 0, 0);
        }
        hadBackupFiles(module, false);
        module.beginBackup("", new AppRun.Answer());
        // The stop follows beginBackup at once with no wait, so the 4 new photos may still be
        // queued when it arrives; only the backupStop result is checked.
        module.stopBackup("system", new AppRun.Answer());
        AppRun.waitFor("the stop", () -> results().contains("system:backupStop"));
    }

    /**
     * JS's event list, where each fast worker reports its upload as soon as it is done. The worker
     * that reports an armed album's first upload calls the album's action there (pauseBackup or
     * stopBackup, as JS would) and goes on only once the interrupt has reached it, so that the
     * interrupt lands just after an upload; meanwhile the other workers wait at their next event.
     */
    private static class UploadWatch extends ArrayList<ReactContext.JsEvent> {
        /**
         * Album type mapped to the action to run after that album's first finished upload; each
         * action is removed when it is taken, so it runs at most once until it is put back.
         */
        final Map<String, Runnable> actions = new ConcurrentHashMap<>();
        final Set<String> landed = ConcurrentHashMap.newKeySet();
        /**
         * The worker that ran an action and is waiting for its interrupt; while it is set, every
         * other non-main thread parks in add.
         */
        private volatile Thread holding;

        @Override
        public boolean add(ReactContext.JsEvent event) {
            // Events come from several worker threads, so the list itself is only changed under
            // the lock.
            synchronized (this) {
                super.add(event);
            }
            // Events sent on the main looper are never held, so the test thread and the module's
            // main-thread work are not blocked.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return true;
            }
            // Events other than backupStatus count as zero uploaded, so they never trigger an
            // action.
            Map<String, Object> data = event.name.equals("backupStatus") ? ((WritableNativeMap) event.data).toHashMap() : Map.of("backupedPics", 0.0);
            String album = (String) data.get("backupAlbumType");
            Runnable action = null;
            synchronized (this) {
                // A status with backupedPics 0.0 comes before any upload has finished; only the
                // first later status for an armed album, seen while no thread is holding, takes
                // the action.
                if (holding == null && !data.get("backupedPics").equals(0.0)) {
                    action = actions.remove(album);
                    holding = action == null ? null : Thread.currentThread();
                }
            }
            // Both waits give up after 10 seconds, so a missing interrupt fails in the test's
            // checks rather than hanging the worker.
            long end = System.currentTimeMillis() + 10000;
            if (action != null) {
                action.run();
                // isInterrupted leaves the flag set, so once add returns, the worker still sees
                // the interrupt the action sent.
                while (!Thread.currentThread().isInterrupted() && System.currentTimeMillis() < end) {
                    LockSupport.parkNanos(1000000);
                }
                if (Thread.currentThread().isInterrupted()) {
                    landed.add(album);
                }
                // Clearing holding releases the other workers parked below.
                holding = null;
            }
            while (holding != null && System.currentTimeMillis() < end) {
                LockSupport.parkNanos(1000000);
            }
            return true;
        }
    }

    /**
     * Swaps the React context's private jsEvents list for an UploadWatch by reflection. Events
     * already sent are copied in first, so the history that run.events reads stays complete.
     */
    private UploadWatch watchUploads() throws Exception {
        UploadWatch watch = new UploadWatch();
        java.lang.reflect.Field events = ReactContext.class.getDeclaredField("jsEvents");
        events.setAccessible(true);
        watch.addAll(run.react.getJsEvents());
        events.set(run.react, watch);
        return watch;
    }

    /** Waits until the album's interrupt has landed and no fast upload worker runs any more. */
    private static void settle(UploadWatch watch, String album) {
        // The stack frame check waits until no thread is running code of
        // FastBackupService$BackupFile, so later album sizes cannot change under the assertions.
        AppRun.waitFor("the " + album + " workers to end", () -> watch.landed.contains(album)
                && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith("FastBackupService$BackupFile")));
    }

    @Test
    public void aFastBackupPausedOrStoppedJustAfterAnUploadDoesNotReportSuccess() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            run.addPhoto("p" + i + ".jpg", now - i * 1000, 0, 0);
        }
        run.box().launch();
        for (int i = 0; i < 6; i++) {
            run.addPrivatePhoto("1234", "s" + i, 100 + i);
        }
        run.module(RouterModule.class).setHasDsWifi(true);
        run.module(RouterModule.class).setFuncSupport(AppRun.map("contacts", false, "fastTransfer", true));
        BackupRouterManagerModule module = run.module(BackupRouterManagerModule.class);
        hadBackupFiles(module, false);
        UploadWatch watch = watchUploads();
        // Both albums are armed with a pause. The private album uploads first, so it is settled
        // and continued before the camera album is checked.
        watch.actions.put("secret", () -> module.pauseBackup("secret", new AppRun.Answer()));
        watch.actions.put("system", () -> module.pauseBackup("system", new AppRun.Answer()));

        module.beginBackup("", new AppRun.Answer());
        settle(watch, "secret");
        // A pause just after an upload must neither report success nor let all 6 private photos
        // through.
        assertTrue(results().toString(), !results().contains("secret:backupSuccess") && run.box.album(SECRET).size() < 6);
        module.continueBackup("secret", new AppRun.Answer());
        AppRun.waitFor("the private album", () -> results().contains("secret:backupSuccess"));
        assertEquals(6, run.box.album(SECRET).size());

        settle(watch, "system");
        assertTrue(results().toString(), !results().contains("system:backupSuccess") && run.box.album(SYSTEM).size() < 6);
        module.continueBackup("system", new AppRun.Answer());
        AppRun.waitFor("the phone album", () -> results().contains("system:backupSuccess"));
        assertEquals(6, run.box.album(SYSTEM).size());
        // Each album reports success exactly once over the pauses and continues.
        assertEquals(List.of("secret:backupSuccess", "system:backupSuccess"),
                results().stream().filter(r -> r.endsWith("Success")).collect(Collectors.toList()));

        for (int i = 6; i < 10; i++) {
            run.addPhoto("p" + i + ".jpg", now - i * 1000, 0, 0);
        }
        hadBackupFiles(module, false);
        // Re-arms the camera album with a stop. landed is cleared because settle would otherwise
        // pass at once on the earlier entry.
        watch.actions.put("system", () -> module.stopBackup("system", new AppRun.Answer()));
        watch.landed.clear();
        module.beginBackup("", new AppRun.Answer());
        settle(watch, "system");
        List<String> stopped = results();
        assertEquals("system:backupStop", stopped.get(stopped.size() - 1));
        // The only success is the one from the first run; the stopped run adds none.
        assertEquals(1, stopped.stream().filter("system:backupSuccess"::equals).count());
    }

    @Test
    public void aFastBackupOverHttpUploadsThePrivateVideoItself() throws Exception {
        BackupRouterManagerModule module = phoneWithEverything(true);
        run.addPrivateVideo("1234", "v.mp4", 98, true);
        // The DS wifi flag is turned off after setup, so the fast transfer runs without it.
        run.module(RouterModule.class).setHasDsWifi(false);
        hadBackupFiles(module, true);
        module.beginBackup("", new AppRun.Answer());
        AppRun.waitFor("the whole chain", () -> results().contains("system:backupSuccess"));
        // The private video marked true is stored on the box with an original of 2048 bytes.
        assertEquals(2048, run.box.album(SECRET).get("v.mp4").original.length());
        // Nothing is deleted in this test, so all three camera photos arrive.
        assertEquals(3, run.box.album(SYSTEM).size());
        // and no upload worker is left waiting for an entry
        AppRun.waitFor("the workers to end", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().endsWith("FastBackupService$BackupFile")));
    }

    @Test
    public void theLocalCopiesOfTheLastBackupAreCleared() throws Exception {
        long now = System.currentTimeMillis();
        java.io.File a = run.addPhoto("a.jpg", now, 0, 0);
        java.io.File b = run.addPhoto("b.jpg", now - 1000, 0, 0);
        run.box().launch();
        run.module(RouterModule.class).setFuncSupport(AppRun.map("contacts", false));
        BackupRouterManagerModule module = run.module(BackupRouterManagerModule.class);
        hadBackupFiles(module, false);
        module.beginBackup("", new AppRun.Answer());
        AppRun.waitFor("the backup", () -> results().contains("system:backupSuccess"));

        AppRun.Answer cleared = new AppRun.Answer();
        module.clearCurrentBackupFiles(cleared);
        AppRun.waitFor("the clearing", () -> cleared.args != null);
        // The callback answers true, the two local photo files are gone, and the box still holds
        // both copies.
        assertEquals(true, cleared.get(0));
        assertTrue(!a.exists() && !b.exists());
        assertEquals(2, run.box.album(SYSTEM).size());
    }
}
