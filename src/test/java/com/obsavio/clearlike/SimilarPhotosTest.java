/*
 * Builds camera photos from drawn scenes and checks that the similar-photo feature groups bursts
 * of the same scene, keeps the sharpest, and deletes the rest on confirmation. The photos are
 * written as JPEGs into DCIM/Camera and registered in MediaStore with their taken time. The
 * identification runs under a German default locale, which tearDown resets to US. The test then
 * reads the results through ClearLikePicData and ClearLikeModule, and works the DeleteLikeList
 * view: first ignoring one group, then deleting the other group's selection through the confirm
 * dialog.
 */
package com.obsavio.clearlike;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ixraro.kangaroo.R;
import com.obsavio.AppRun;
import com.obsavio.album.AlbumDoc;
import com.obsavio.module.ClearLikeModule;
import com.obsavio.ui.listview.PullToRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimilarPhotosTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        java.util.Locale.setDefault(java.util.Locale.US);
        run.stop();
    }

    /** A scene of shapes; scene 1 and 2 differ, blur softens a copy of the same scene. */
    private static BufferedImage scene(int kind, int blur) {
        // Kind 1 is white circles on blue; any other kind is black stripes on yellow, so the two
        // kinds share neither colours nor shapes.
        BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(kind == 1 ? new Color(30, 90, 200) : new Color(230, 220, 40));
        g.fillRect(0, 0, 240, 180);
        g.setColor(kind == 1 ? Color.WHITE : Color.BLACK);
        for (int i = 0; i < 6; i++) {
            if (kind == 1) {
                g.fillOval(20 + i * 35, 40 + (i % 2) * 50, 30, 30);
            } else {
                g.fillRect(i * 40, 0, 18, 180);
            }
        }
        g.dispose();
        if (blur > 1) {
            // A blur by blur box filter: each weight is 1/(blur*blur), so a blur of 3 uses nine
            // weights of 1/9 and brightness is kept. EDGE_NO_OP leaves the border pixels that the
            // kernel cannot cover unchanged. A blur of 0 or 1 returns the sharp image.
            float[] weights = new float[blur * blur];
            Arrays.fill(weights, 1f / weights.length);
            image = new ConvolveOp(new Kernel(blur, blur, weights), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
        }
        return image;
    }

    private File photo(String name, long taken, BufferedImage image) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + name);
        file.getParentFile().mkdirs();
        // ImageIO writes the JPEG through AWT, and the MediaStore row below makes the file visible
        // to code that queries the album.
        ImageIO.write(image, "jpg", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Test
    public void burstsAreGroupedTheBestKeptAndTheRestDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // The first burst is three copies of scene 1, taken 5 seconds apart with increasing blur.
        // The photo of scene 2 is 15 seconds off, and the second burst of scene 1 is an hour
        // earlier.
        File sharp = photo("b1.jpg", now, scene(1, 1));
        File soft = photo("b2.jpg", now - 5000, scene(1, 3));
        File softer = photo("b3.jpg", now - 10000, scene(1, 4));
        File other = photo("o.jpg", now - 15000, scene(2, 1));
        File earlySharp = photo("e1.jpg", now - 3600_000, scene(1, 1));
        File earlySoft = photo("e2.jpg", now - 3605_000, scene(1, 3));
        // on a phone that writes decimals with a comma
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        run.launch();
        ClearLikePicData data = ClearLikePicData.get();
        // Five photos take part in the groups: the photo of the other scene is left out, as the
        // next line checks.
        AppRun.waitFor("the identification", () -> !data.isIdentifyIng() && data.clearLikeAlbumDocs.size() == 5);
        assertFalse(data.clearLikeAlbumDocs.stream().anyMatch(d -> d.detailPic.url.equals(other.getPath())));

        ClearLikeModule module = run.module(ClearLikeModule.class);
        AppRun.Answer status = new AppRun.Answer();
        module.getIdentifyStatus(status);
        assertEquals(false, status.get(0));
        AppRun.Answer size = new AppRun.Answer();
        module.getIdentifySize(size);
        // Six of six photos were examined.
        assertEquals("6/6", size.get(0));

        com.obsavio.db.BackupDocDataHandler backedUp = new com.obsavio.db.BackupDocDataHandler(run.activity);
        // Records the sharp photo as backed up, by its URL-encoded path, so getBackUpCount has
        // exactly one match once the phone album has loaded.
        backedUp.insert("mac1", "router", "u1", java.net.URLEncoder.encode(sharp.getPath(), "UTF-8"));
        backedUp.close();
        run.view("AlbumListView", "data", AppRun.map("source", "local", "type", "all"));
        AppRun.waitFor("the phone album", () -> com.obsavio.album.SystemAlbumGlobalData.get().mapTagDocs.size() > 0);
        AppRun.Answer backedUpCount = new AppRun.Answer();
        module.getBackUpCount(backedUpCount);
        assertEquals(1, backedUpCount.get(0));

        PullToRefreshLayout view = run.view("DeleteLikeList", "type", 0);
        ClearLikeListView list = view.findViewById(R.id.systemAlbumListView);
        // The adapter count of 4 is the condition used for both groups being shown; rows 1 and 3
        // hold the photo arrays of the groups.
        AppRun.waitFor("the groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // the best of the first burst carries the badge and stays unselected
        java.util.List<Object> rows = ((ClearLikeAdapter) list.getAdapter()).currentObjects;
        // The two groups can come in either order, so the row holding the sharp photo is found by
        // its path; the other group's ignore button sits in the row before its photos.
        int rowOfBurst = Arrays.stream((AlbumDoc[]) rows.get(1)).anyMatch(d -> d != null && d.detailPic.url.equals(sharp.getPath())) ? 1 : 3;
        View row = list.getAdapter().getView(rowOfBurst, null, list);
        AlbumDoc[] burst = (AlbumDoc[]) rows.get(rowOfBurst);
        int best = 0;
        // Finds the sharp photo's position within its row, which picks the badge view to check.
        while (!burst[best].detailPic.url.equals(sharp.getPath())) {
            best++;
        }
        int[] badges = {R.id.item_fl_1, R.id.item_fl_2, R.id.item_fl_3};
        assertEquals(View.VISIBLE, row.findViewById(badges[best]).getVisibility());

        // the early burst is ignored, then the selection of the first is deleted
        list.getAdapter().getView(rowOfBurst == 1 ? 2 : 0, null, list).findViewById(R.id.ignoreTv).performClick();
        // Ignoring the early burst leaves 2 rows, one group.
        AppRun.waitFor("the ignored group", () -> list.getAdapter().getCount() == 2);
        run.viewManager("DeleteLikeList").receiveCommand(view, 1, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The deletion needs the confirm dialog's right button; only the two blurred copies of the
        // first burst are removed.
        confirm.findViewById(R.id.btn_right).performClick();
        AppRun.waitFor("the deletion", () -> !soft.exists() && !softer.exists());
        // The kept best photo, the photo of the other scene and the ignored group all remain on
        // disk.
        assertTrue(sharp.exists() && other.exists() && earlySharp.exists() && earlySoft.exists());
    }
}
