/*
 * Reports and clears two on-disk cache groups for React Native, doing all file work on
 * ThreadPoolUtil's pool. The photo group is the Fresco disk cache directory plus the
 * "video_img_cache" file cache directory. The video group is the picture cache path plus top-level
 * files in the app's external files directory whose names pass isVideoCache. The static flags
 * isClearPhoto and isClearVideo are shared by every instance and are set while a clear task runs.
 * During that time getCacheSize reports "0" for that group, and a new clear request for the same
 * group is skipped.
 */
package com.obsavio.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.util.FileMgr;
import com.obsavio.util.ThreadPoolUtil;

import java.io.File;

public class ClearCacheModule extends ReactContextBaseJavaModule{
    /**
     * Subdirectory name passed to FileMgr.getDiskCacheDir; getCacheSize and clearPhotoCache must
     * use the same name or they would measure and delete different directories.
     */
    private static final String PHOTO_FRESCO = "frescocache";
    /**
     * Static, so every module instance sees it; it is read on the calling thread and written on a
     * pool thread, and is true only between the start and end of a clearVideoCache task.
     */
    private static Boolean isClearVideo = false;
    private static Boolean isClearPhoto = false;
    public ClearCacheModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ClearCacheModule";
    }

    @ReactMethod
    public void getCacheSize (final Promise promise) {
         // The recursive directory walk runs off the bridge thread, and the promise is resolved
         // from the worker thread once both sizes are known.
         ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                File photo = new File(FileMgr.getDiskCacheDir(getReactApplicationContext(),PHOTO_FRESCO));
                File photo1 = new File(FileMgr.getDiskFileCacheDir(getReactApplicationContext(),"video_img_cache"));
                WritableMap map = new WritableNativeMap();
                // Sizes are byte counts sent as decimal strings; for example, 1024 bytes in the
                // Fresco directory and 2048 in video_img_cache give "3072".
                map.putString("photoCacheSize",
                        isClearPhoto ? "0" : "" + (getFileSize(photo) + getFileSize(photo1)));
                map.putString("videoCacheSize",
                        isClearVideo ? "0" : getVideoSize().toString());
                promise.resolve(map);
            }
        });
    }
    /**
     * Adds the recursive size of the picture cache path to the lengths of matching files directly
     * inside the external files directory; subdirectories of that directory are not searched.
     */
    private Long getVideoSize() {
        Long result = 0L;

        result += getFileSize(new File(FileMgr.getPictureCachePath(getReactApplicationContext())));

        File dir = getReactApplicationContext().getExternalFilesDir(null);
        if(dir.exists()) {
            for(File f : dir.listFiles()) {
                if(f.isFile() && isVideoCache(f.getName())) {
                    result += f.length();
                }
            }
        }

        return result;
    }

    @ReactMethod
    public void clearPhotoCache(){
        // The flag is tested here but only set once the task starts running, so it guards against
        // new requests while a clear is in progress.
        if (!isClearPhoto) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    isClearPhoto = true;
                    File photo = new File(FileMgr.getDiskCacheDir(getReactApplicationContext(),PHOTO_FRESCO));
                    File photo1 = new File(FileMgr.getDiskFileCacheDir(getReactApplicationContext(),"video_img_cache"));
                    // deleteFile removes files only, so both cache directories stay in place,
                    // empty, and can be used again at once.
                    deleteFile(photo);
                    deleteFile(photo1);
                    // Resetting the flag lets getCacheSize report real sizes again and lets a
                    // later clear run.
                    isClearPhoto = false;
                }
            });
        }
    }

    @ReactMethod
    public void clearVideoCache() {
        if (!isClearVideo) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    isClearVideo = true;
                    File cacheDir = new File(FileMgr.getPictureCachePath(getReactApplicationContext()));
                    deleteFile(cacheDir);

                    // Only the top-level files that pass the same name test as getVideoSize are
                    // deleted, so the size reported before a clear matches what gets removed.
                    File dir = getReactApplicationContext().getExternalFilesDir(null);
                    if(dir.exists()) {
                        for(File f : dir.listFiles()) {
                            if(f.isFile() && isVideoCache(f.getName())) {
                                f.delete();
                            }
                        }
                    }
                    isClearVideo = false;
                }
            });
        }
    }

    /**
     * Walks the tree depth-first and deletes every regular file; directories are left in place, a
     * missing path does nothing, and a failed delete is ignored.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
    }

    /**
     * Sums file lengths recursively; a missing path gives 0, and a directory adds nothing of its
     * own beyond the files it contains.
     */
    private Long getFileSize(File file) {
        Long size = 0L;
        if (file.exists()) {
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    size += getFileSize(f);
                }
            }
        }
        return size;
    }

    // Video cache files are named with 32 characters and no extension, or 41 characters ending in ".download"
    private Boolean isVideoCache(String name) {
        if(name.length() == 32 && !name.contains(".")) {
            return true;
        }
        // 32 characters plus the 9 characters of ".download" make 41, so this matches a
        // 32-character name with that suffix; a name such as "clip.mp4" fails both tests.
        if(name.length() == 41 && name.endsWith(".download")) {
            return true;
        }
        return false;
    }
}
