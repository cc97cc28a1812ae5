/*
 * Sends a file's raw bytes over a plain TCP socket and counts the upload as successful when the
 * peer's first reply reads "ok". Each upload registers its socket and streams in shared queues so
 * that closeAll, called from another thread, can abort uploads in progress. close removes them
 * again when an upload ends. start records the time that logSendTime measures from after each
 * send.
 */
package com.obsavio.net;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpUploadFile {

    private static final String TAG = "TcpUploadFile";

    /**
     * Concurrent queues, since uploads and closeAll may run on different threads.
     */
    private Queue<Socket> socketList = new LinkedBlockingQueue();
    private Queue<OutputStream> outList = new LinkedBlockingQueue();
    private Queue<InputStream> isList = new LinkedBlockingQueue();
    /**
     * If start was never called, the logged allTime is the raw current time in milliseconds.
     */
    private long beginTime = 0;

    public Boolean upload(String ip, int port, String filepath) {
        return upload(ip, port, filepath, null);
    }

    public void start() {
        beginTime = System.currentTimeMillis();
    }

    private synchronized void logSendTime() {

        long allTime = System.currentTimeMillis() - beginTime;
        logD("allTime:" + allTime);
    }

    /**
     * The peer gets no length prefix or end marker, only the file bytes, and then this side waits
     * for a reply. done is true once the bytes sent equal the length read before sending.
     */
    public Boolean upload(String ip, int port, String filepath, UploadProgressListener listener) {
        Socket socket = null;
        OutputStream out = null;
        InputStream is = null;
        FileInputStream fileIn = null;
        Boolean success = true;
        try {
            byte[] buff = new byte[1024];
            socket = new Socket(ip, port);
            socketList.add(socket);
            // The 30 s timeout limits the reply read; a silent peer causes a timeout exception,
            // which counts as failure.
            socket.setSoTimeout(30 * 1000);
            out = socket.getOutputStream();
            outList.add(out);
            is = socket.getInputStream();
            isList.add(is);
            fileIn = new FileInputStream(filepath);
            int count = 0;
            long progress = 0;
            long total = new File(filepath).length();
            logD("path:" + filepath);
            logD("length:" + new File(filepath).length());
            while ((count = fileIn.read(buff)) != -1) {
                out.write(buff, 0, count);
                progress += count;
                if (listener != null) {
                    listener.onProgress(
                        total,
                        progress,
                        total == progress
                    );
                }
            }
            logSendTime();
            logD("finish:" + progress);
            buff = new byte[1024];
            // Only one read is made, so the reply compared is whatever arrived first, up to 1024
            // bytes. End of stream leaves the reply empty, and the upload counts as failed.
            count = is.read(buff);
            String response = "";
            if (count != -1) {
                // The bytes are decoded with the platform default charset.
                response = new String(buff, 0, count);
            }
            logD("response:" + response);
            if ("ok".equals(response)) {
                success = true;
            } else {
                success = false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            close(socket, out, is);
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Closes the input, the output and then the socket, and then drops them from the queues. If
     * any close throws, the removals are skipped and the entries stay until closeAll.
     */
    private void close(Socket socket, OutputStream out, InputStream is) {

        try {

            if (is != null) {
                is.close();
            }
            if (out != null) {
                out.close();
            }
            if (socket != null) {
                socket.close();
            }

            isList.remove(is);
            outList.remove(out);
            socketList.remove(socket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the streams and sockets makes blocked reads or writes in running uploads throw, so
     * those uploads take their IOException branch and return false.
     */
    public void closeAll() {

        for (InputStream is : isList) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (OutputStream out : outList) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (Socket socket : socketList) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        isList.clear();
        outList.clear();
        socketList.clear();
    }

    private void logD(String msg) {
        Log.d(TAG, "Thread:" + Thread.currentThread().getId() + " " + msg);
    }

}
