/*
 * Small working replacement for the danikula video cache: getProxyUrl answers a cached copy when the whole file is in the cache folder, else the URL itself while a copy is fetched in the background, keeping at most the set number of files and bytes.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each http URL once, on a single background thread, into a file named by the MD5 hash
 * of the URL. After each finished download it drops the files used longest ago, beyond the count
 * or byte limit. Unlike the library, no local proxy server is started.
 */
public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final int maxCacheFilesCount;
    private final long maxCacheSize;
    private final ExecutorService fetcher = Executors.newSingleThreadExecutor();

    public HttpProxyCacheServer(Context context) {
        this(new Builder(context));
    }

    private HttpProxyCacheServer(Builder builder) {
        cacheDirectory = builder.cacheDirectory;
        maxCacheFilesCount = builder.maxCacheFilesCount;
        maxCacheSize = builder.maxCacheSize;
        cacheDirectory.mkdirs();
    }

    /**
     * The library answers a file URI for a fully cached copy, and otherwise a URL on its local
     * proxy that streams while it caches. This stub answers a plain path, or else the URL itself,
     * so playback goes straight to the network.
     */
    public String getProxyUrl(final String url) {
        if (!url.startsWith("http")) {
            return url;
        }
        final File cached = new File(cacheDirectory, name(url));
        if (cached.isFile()) {
            cached.setLastModified(System.currentTimeMillis());
            return cached.getAbsolutePath();
        }
        fetcher.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url, cached);
            }
        });
        return url;
    }

    private void fetch(String url, File target) {
        File part = new File(target.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
                in.transferTo(out);
            } finally {
                connection.disconnect();
            }
            part.renameTo(target);
            trim();
        } catch (IOException e) {
            part.delete();
        }
    }

    private void trim() {
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (int i = 0; i < files.length; i++) {
            total += files[i].length();
            if (i >= maxCacheFilesCount || total > maxCacheSize) {
                files[i].delete();
            }
        }
    }

    private static String name(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    public void shutdown() {
        fetcher.shutdownNow();
    }

    public static class Builder {
        private File cacheDirectory;
        private int maxCacheFilesCount = Integer.MAX_VALUE;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            File root = context.getExternalFilesDir(null);
            cacheDirectory = new File(root != null ? root : context.getFilesDir(), "video-cache");
        }

        public Builder cacheDirectory(File directory) {
            this.cacheDirectory = directory;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            this.maxCacheSize = bytes;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
