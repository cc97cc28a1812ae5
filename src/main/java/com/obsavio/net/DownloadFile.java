/*
 * Downloads a URL into a local file over HttpURLConnection, reporting progress and honoring
 * cancellation through two hooks that subclasses override. download() blocks the calling thread
 * until the transfer ends and keeps the file only when it returns true.
 */
package com.obsavio.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载工具类
 */
public class DownloadFile {

    private String url;
    private String filePath;
    private File file;

    public DownloadFile(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        file = new File(filePath);
    }


    /**
     * A file already at filePath counts as downloaded, with no size or content check; on
     * cancellation or an IOException the partial file is deleted and false is returned.
     */
    public boolean download() {
        boolean isSuccess = false;
        try {
            if (file.exists()) {
                return true;
            }

            URL url = new URL(this.url);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();

            long total = uc.getContentLength();
            InputStream is = uc.getInputStream();

            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            // Data is copied in 5 KB chunks, and isCancelled() is polled before each chunk is
            // written.
            byte b[] = new byte[1024 * 5];
            int nRead = -1;

            long start = System.currentTimeMillis();

            while ((nRead = is.read(b)) != -1) {
                if (isCancelled()) {
                    break;
                }
                raf.write(b, 0, nRead);

                long end = System.currentTimeMillis();

                //check progress every 1 s
                if (end - start >= 1000) {
                    start = end;
                    long current = file.length();
                    // Progress compares the file's current length with the Content-Length header;
                    // e.g. 2,500,000 of 10,000,000 bytes gives 25.
                    int progress = (int) (current / (double) total * 100);

                    updateProgress(progress);
                }
            }

            raf.close();
            is.close();

            if (!isCancelled()) {
                //download success
                isSuccess = true;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!isSuccess) {
            file.delete();
        }
        return isSuccess;
    }


    protected void updateProgress(int progress){}

    protected boolean isCancelled(){
        return false;
    }
}
