package com.obsavio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.obsavio.MainApplication;
import com.obsavio.album.AlbumDoc;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared across the app: preferences, cursors, dates, images, thumbnails and the
 * box's picture URLs.
 */
public class OPOTools {
    private static final String THUMBS = "thumbs";
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static PowerManager.WakeLock wakeLock;

    public static SharedPreferences getSharePreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context, String name) {
        return getSharePreferences(context, name).edit();
    }

    /** The column's text, or null when the cursor has no such column. */
    public static String getCursorString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The column's number, 0 when the column is missing or null. */
    public static int getCursorInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    /** Formats epoch seconds with the pattern in the phone's time zone. */
    public static String convertTimeStamp2TimeStr(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** A play time as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String getPlayerTime(long millis) {
        long total = millis / 1000;
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long seconds = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static int getCurrYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The box's picture URL of a doc: picType 1 small, 2 detail, 3 original; fileType 1 for a
     * video's thumbnail.
     */
    public static String getImg(Context context, int picType, int fileType, AlbumDoc doc) {
        return GlobalXUtil.get().getConnectIP(context) + String.format(Locale.US,
                "/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                FileMgr.getUidMD5Path(context, doc.uid, doc.detailPic.url), picType, fileType,
                GlobalXUtil.get().getDsKey(context));
    }

    /** The phone path a box file id stands for (file ids are URL-encoded paths). */
    public static String getLocalPath(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /** 0 for a valid address, 1 for an empty one, 2 for a malformed one. */
    public static int emailFormat(String email) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
            return 1;
        }
        return EMAIL.matcher(email.trim()).matches() ? 0 : 2;
    }

    /** The extension without the dot, "" when there is none. */
    public static String getExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }

    public static String getMimeType(String fileName) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }

    /** The value's UTF-8 bytes XOR-ed with the key's four bytes in turn, as hex; null stays null. */
    public static String XORString(String value, int key) {
        if (value == null) {
            return null;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int k = (key >>> (8 * (3 - i % 4))) & 0xff;
            sb.append(String.format("%02x", (bytes[i] ^ k) & 0xff));
        }
        return sb.toString();
    }

    /** The password encoded for the recovery request, as XORString. */
    public static String digestXOR(String password, int key) {
        return XORString(password, key);
    }

    public static void writeOPONodeList2DiskCache(List<? extends OPONode> nodes, String path) {
        JSONArray array = new JSONArray();
        try {
            for (OPONode node : nodes) {
                array.put(node.toJSON());
            }
        } catch (JSONException e) {
            LogUtils.d("writeOPONodeList2DiskCache " + e);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(array.toString().getBytes());
        } catch (IOException e) {
            LogUtils.d("writeOPONodeList2DiskCache " + e);
        }
    }

    /** Keeps the CPU awake while a backup runs, and the screen on when an activity is showing. */
    public static synchronized void keepScreenOn(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kangaroo:backup");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        setKeepScreenFlag(context, true);
    }

    public static synchronized void keepScreenOff(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        setKeepScreenFlag(context, false);
    }

    private static void setKeepScreenFlag(Context context, final boolean on) {
        Context app = context.getApplicationContext();
        final Activity activity = app instanceof MainApplication ? ((MainApplication) app).getActivity() : null;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (on) {
                        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    /** Writes a JPEG of at most maxSide pixels on its longer side into the thumbnail folder; returns its path. */
    public static String makeThumb(Context context, String srcPath, int maxSide) {
        Bitmap bitmap = decodeSampledBitmapFromResource(srcPath, maxSide);
        String path = FileMgr.getDiskCacheDir(context, THUMBS) + File.separator
                + MD5Utils.getMD5(srcPath) + "_" + maxSide + ".jpg";
        if (bitmap != null) {
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longer > maxSide) {
                float scale = (float) maxSide / longer;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        saveBitmap(context, bitmap, path);
        return path;
    }

    public static void deleteThumbs(Context context) {
        File[] files = new File(FileMgr.getDiskCacheDir(context, THUMBS)).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Writes the bitmap as a JPEG to the path, making its folder; a null bitmap writes nothing. */
    public static void saveBitmap(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.d("saveBitmap " + e);
        }
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Decodes the image at about reqSize pixels on its longer side; 0 decodes it whole. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int longer = Math.max(options.outWidth, options.outHeight);
        while (reqSize > 0 && longer / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
