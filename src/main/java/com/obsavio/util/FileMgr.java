package com.obsavio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Where the app keeps its files and databases, and the keys under which the DS box knows a file.
 * Directory paths carry no trailing separator and are created when asked for.
 */
public class FileMgr {

    private static String mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File cacheRoot(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private static File filesRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The cache folder of the given name; the cache root itself for an empty name. */
    public static String getDiskCacheDir(Context context, String name) {
        return mkdirs(TextUtils.isEmpty(name) ? cacheRoot(context) : new File(cacheRoot(context), name));
    }

    /** The kept-files folder of the given name (video thumbnails, zips for the PC); the root for an empty name. */
    public static String getDiskFileCacheDir(Context context, String name) {
        return mkdirs(TextUtils.isEmpty(name) ? filesRoot(context) : new File(filesRoot(context), name));
    }

    /** Streamed and downloaded videos and head images. */
    public static String getPictureCachePath(Context context) {
        return getDiskCacheDir(context, "picture_cache");
    }

    /** The public folder that photos and videos saved from the box go to. */
    public static String getPictureDownPath() {
        return mkdirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    public static String getBackupDocDBPath(Context context) {
        return context.getDatabasePath("backup_doc.db").getAbsolutePath();
    }

    public static String getContactsVersionDBPath(Context context) {
        return context.getDatabasePath("contacts_version.db").getAbsolutePath();
    }

    public static String getPrivacyAlbumDBPath(Context context) {
        return context.getDatabasePath("privacy_album.db").getAbsolutePath();
    }

    public static String getAddressLatLngDataDBPath(Context context) {
        return context.getDatabasePath("address_lat_lng.db").getAbsolutePath();
    }

    public static String getSystemAlbumAddressConfig(Context context) {
        return new File(context.getFilesDir(), "system_album_address.json").getAbsolutePath();
    }

    /** The folder that holds the files of one private album. */
    public static String getPrivacyAlbumDocDir(Context context, String userId, String pwd) {
        return mkdirs(new File(new File(context.getFilesDir(), "privacy"), MD5Utils.getMD5(userId + "/" + pwd)));
    }

    /** The box key of a file of the signed-in user. */
    public static String getMD5Path(Context context, String url) {
        return getUidMD5Path(context, GlobalXUtil.get().getUserId(context), url);
    }

    /** The box key of a file of the given user (or shared folder). */
    public static String getUidMD5Path(Context context, String uid, String url) {
        return MD5Utils.getMD5(uid + "/" + url);
    }

    /** The box key of a file in the private album with the given password. */
    public static String getPrivacyMD5Path(Context context, String url, String password) {
        return MD5Utils.getMD5(GlobalXUtil.get().getUserId(context) + "/" + password + "/" + url);
    }

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The phone's images, ordered by date taken ("asc" or "desc"). */
    public static Cursor getCursorHadOrder(ContentResolver cr, String order) {
        return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + ("asc".equals(order) ? " ASC" : " DESC"));
    }

    /** The phone's videos, ordered by date taken ("asc" or "desc"). */
    public static Cursor getVideoCursorHadOrder(ContentResolver cr, String order) {
        return cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Video.VideoColumns.DATE_TAKEN + ("asc".equals(order) ? " ASC" : " DESC"));
    }

    /** The phone's image rows whose files are at the given paths. */
    public static Cursor deletePicCursor(ContentResolver cr, String[] paths) {
        char[] marks = new char[Math.max(paths.length * 2 - 1, 0)];
        Arrays.fill(marks, '?');
        for (int i = 1; i < marks.length; i += 2) {
            marks[i] = ',';
        }
        return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " IN (" + new String(marks) + ")", paths, null);
    }

    /** Zips the files (each under its own name) into zipFile; false when one cannot be read or written. */
    public static boolean makeZip(List<String> paths, String zipFile) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : paths) {
                File file = new File(path);
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
