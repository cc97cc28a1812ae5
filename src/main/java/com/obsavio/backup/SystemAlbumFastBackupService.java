/*
 * Backs up system album photos and videos to a server. One producer thread (MakeThumb) builds an
 * upload entry for each document and passes it through a blocking queue to THREAD_COUNT worker
 * threads (BackupFile). Each entry holds the original file plus an 800 and a 200 thumbnail.
 * Workers upload over TCP when DS Wi-Fi is reported, otherwise over HTTP, and update counters
 * shared with the base service under the service's lock. A failed upload puts the entry back on
 * the queue and pauses the service, so resume() retries it with fresh workers; start() must run
 * before resume(), pause() or stop().
 */
package com.obsavio.backup;

import android.content.Context;
import android.util.Log;

import com.facebook.common.logging.FLog;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.backup.entry.BackupFileEntry;
import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.net.TcpUploadFile;
import com.obsavio.reactevnet.BackupBeginEndEvent;
import com.obsavio.reactevnet.BackupFinishEvent;
import com.obsavio.requestbuild.SystemBackupInfoRH;
import com.obsavio.requestbuild.SystemFastBackupInfoRH;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;
import com.obsavio.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import okhttp3.Response;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemAlbumFastBackupService extends BaseBackupOrRestoreService {
    private static final String TAG = "system-fast-backup";

    /**
     * Number of workers that each backupSystemAlbum() call submits.
     */
    private static final int THREAD_COUNT = 2;

    /**
     * MakeThumb acquires a permit after each put, and workers release one for each uploaded or
     * skipped entry, so with 2 × 3 = 6 permits the producer blocks after the sixth unfinished
     * entry until a worker completes one.
     */
    private Semaphore mSemaphore = new Semaphore(THREAD_COUNT * 3);

    /**
     * Fixed in start(); the worker loop stops once count + unBackupCount reaches it.
     */
    private int backupListSize = 0;
    // Workers change the counters under the service's lock.
    private volatile int unBackupCount = 0;

    /**
     * Own copy of the chosen global list, refilled in start(); MakeThumb iterates this copy, not
     * the global list.
     */
    private ArrayList<AlbumDoc> backupList = new ArrayList<>();
    private Future makeThumbFuture;
    /**
     * Holds every submitted worker future so pause(), stop() and finish() can cancel them; the
     * shown code never removes entries, so the list grows by THREAD_COUNT on each start or resume.
     */
    private List<Future> backupFileFutureList;
    /**
     * Producer-to-worker hand-off; an entry with a null doc marks a document that MakeThumb
     * skipped.
     */
    private BlockingQueue<BackupFileEntry> mBackupFileEntryQueue;

    private BackupDocDataHandler mBackupDocDataHandler;
    private String dsKey;

    /**
     * TCP uploader used only by fastBackup; it is started in start() and its connections are
     * closed on pause and stop.
     */
    private TcpUploadFile upload;

    public SystemAlbumFastBackupService(Context context) {
        super(context, 3);
        backupType = "router";
        backupAlbumType = "system";
        backupFileFutureList = Collections.synchronizedList(new LinkedList<Future>());
        mBackupFileEntryQueue = new LinkedBlockingQueue<>();
        upload = new TcpUploadFile();
    }


    /**
     * values[2] is taken as the dsKey and values[4] as the folder id; a null folder id selects the
     * whole-album list, otherwise the folder list is backed up.
     */
    @Override
    public void start(Object... values) {
        FLog.d(TAG, "start");
        super.start(values);
        dsKey = (String) values[2];
        folderId = (String) values[4];

        // The skip count restarts at zero because the worker loop adds it to count to decide when
        // all documents are handled.
        unBackupCount = 0;

        List<AlbumDoc> oriBackupList;

        if (folderId == null) {
            oriBackupList = SystemAlbumGlobalData.get().backupList;
        } else {
            oriBackupList = SystemAlbumGlobalData.get().folderBackUpList;
        }

        backupList.clear();
        // Drops entries left from an earlier run, including ones that backupFail put back, because
        // MakeThumb refills the queue from the start of the list.
        mBackupFileEntryQueue.clear();
        backupList.addAll(oriBackupList);

        // Taken from the source list at this moment; documents added to the global list later are
        // not waited for.
        backupListSize = oriBackupList.size();

        mBackupDocDataHandler = new BackupDocDataHandler(context);

        refreshInfo();

        // 启动制作缩略图线程
        makeThumbFuture = ThreadPoolUtil.submit(new MakeThumb());

        // Started before the workers so fastBackup can use it on the first entry.
        upload.start();
        // 启动 backup file
        backupSystemAlbum();
    }

    /**
     * Submits THREAD_COUNT new workers; MakeThumb is not resubmitted, so the workers go on from
     * what is still queued, including an entry that a failure put back.
     */
    @Override
    public void resume() {
        FLog.d(TAG, "resume");
        super.resume();
        backupSystemAlbum();
    }

    /**
     * Interrupts every worker, which wakes any worker blocked in take(), and closes the TCP
     * connections so blocked uploads end; MakeThumb is not cancelled here and waits on the
     * semaphore.
     */
    @Override
    public void pause() {
        FLog.d(TAG, "pause");
        // The flag is set first: a worker whose interrupt an HTTP request swallows still sees it.
        super.pause();
        // 取消文件备份线程
        for (Future future : backupFileFutureList) {
            // Futures that have already finished ignore cancel(true), so old entries in the list
            // have no effect.
            future.cancel(true);
        }

        upload.closeAll();
        FLog.d(TAG, "pause end");
    }

    @Override
    public void stop() {
        FLog.d(TAG, "stop");
        // As in pause(), the workers see the flag even if an HTTP request swallows their interrupt.
        isStop = true;
        // 取消文件备份线程
        for (Future future : backupFileFutureList) {
            future.cancel(true);
        }
        // 取消制作缩略图线程
        makeThumbFuture.cancel(true);

        upload.closeAll();
        super.stop();
        FLog.d(TAG, "stop end");
    }

    /**
     * Called by a worker that finds every document uploaded or skipped; it closes the record
     * handler and cancels the workers.
     */
    @Override
    protected void finish() {
        FLog.d(TAG, "finish");
        mBackupDocDataHandler.close();
        // The other worker may be blocked in take() waiting for entries that will never come;
        // cancelling interrupts it.
        for (Future future : backupFileFutureList) {
            future.cancel(true);
        }
        super.finish();
    }



    /**
     * 开启线程备份 system album
     */
    private void backupSystemAlbum() {
        // Each pass adds one worker, so every start or resume brings THREAD_COUNT more workers
        // onto the same queue.
        for (int i=0; i<THREAD_COUNT; i++) {
            FLog.d(TAG, "backupSystemAlbum");
            Future future = ThreadPoolUtil.submit(new BackupFile());
            backupFileFutureList.add(future);
        }
    }


    /**
     * 备份文件
     */
    private class BackupFile implements Runnable {

        @Override
        public void run() {
            FLog.d(TAG, "Backup File start");
            BackupFileEntry entry = null;
            try {
                // Workers stop once every document is either uploaded (count) or skipped
                // (unBackupCount). Both counters are compared against the size fixed in start().
                // isPause and isStop catch a pause or stop whose interrupt an HTTP request
                // swallowed.
                while (!Thread.currentThread().isInterrupted() && !isPause && !isStop
                        && (count + unBackupCount < backupListSize)) {
                    FLog.d(TAG, "before take");
                    // Blocks until MakeThumb, or backupFail putting an entry back, supplies an
                    // entry.
                    entry = mBackupFileEntryQueue.take();
                    FLog.d(TAG, "after take");
                    // A doc-less entry counts as skipped and gives back its semaphore permit,
                    // because there is nothing to upload.
                    if(entry.getDoc() == null) {
                        synchronized (SystemAlbumFastBackupService.this) {
                            unBackupCount++;
                        }
                        mSemaphore.release();
                        continue;
                    }
                    Log.d(TAG, entry.getDoc().getFilePath());
                    // Type 3 is handled as video and any other type as photo; the begin event sent
                    // here is paired with an end event in backupSuccess, backupFail or the
                    // interrupt handler.
                    if (entry.getDoc().type == 3) {
                        BackupBeginEndEvent.videoBegin(context);
                    } else if (entry.getDoc().type == 1) {
                        BackupBeginEndEvent.photoBegin(context);
                    }


                    // With DS Wi-Fi the file info goes over HTTP and the three files over raw TCP;
                    // otherwise all uploads are HTTP.
                    if (GlobalXUtil.get().getHasDsWifi()) {
                        if (!fastBackup(entry)) {
                            // A false result means backupFail already put the entry back and
                            // paused the service, so this worker exits without calling finish().
                            return;
                        }
                    } else {
                        if (entry.getDoc().type == 1) {
                            if (!backupPhoto(entry)) {
                                return;
                            }
                        } else {
                            if (!backupVideo(entry)) {
                                return;
                            }
                        }
                    }
                }
                FLog.d(TAG, "finish 1");
                // Only a worker that sees every document uploaded or skipped calls finish(); one
                // that pause() or stop() interrupted does not.
                if (!Thread.currentThread().isInterrupted() && !isPause && !isStop) {
                    finish();
                }
            } catch (InterruptedException e) {
                if (entry.getDoc().type == 3) {
                    BackupBeginEndEvent.videoEnd(context);
                } else {
                    BackupBeginEndEvent.photoEnd(context);
                }
                FLog.e(TAG, "BackupFile " + e.getClass().getSimpleName(), e);
            } catch (Exception e) {
                // Any other exception fails the current entry with code "404", which puts it back
                // on the queue and pauses the service.
                backupFail(entry, "404");
                FLog.e(TAG, "BackupFile Exception", e);
            }
        }

        /**
         * Posts the document metadata and the byte sizes of its three files with a 30000 ms
         * timeout, and returns null if the request throws IOException. Here fileId is the
         * URL-encoded file path, not doc.getFileId().
         */
        private Response uploadBackupInfo(BackupFileEntry entry) {
            Map<String, String> headers = new HashMap<>(2);
            headers.put("dsKey", dsKey);
            if (folderId != null) {
                headers.put("folderId", folderId);
            }

            AlbumDoc doc = entry.getDoc();
            String filePath = doc.getFilePath();
            String fileId = null;

            try {
                fileId = URLEncoder.encode(filePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            File f = new File(filePath);

            JSONObject value = new JSONObject();
            JSONObject albumDoc = new JSONObject();
            JSONObject info = new JSONObject();
            try {
                albumDoc.put("fileId", fileId);
                albumDoc.put("width", doc.width);
                albumDoc.put("height", doc.height);
                albumDoc.put("time", doc.time);
                albumDoc.put("degree", doc.degree);
                albumDoc.put("lat", "" + doc.address.lat);
                albumDoc.put("lng", "" + doc.address.lng);
                // Photos (type 1) are sent as 0 and everything else as 1.
                albumDoc.put("fileType", doc.type == 1 ? 0 : 1);
                albumDoc.put("fileSize", f.length());
                // Integer division truncates, e.g. a duration of 65400 becomes 65.
                albumDoc.put("duration", doc.duration / 1000L);

                // These sizes are the ones MakeThumb read from disk when it built the entry.
                info.put("original", entry.getOriginal().getSize());
                info.put("big", entry.getBig().getSize());
                info.put("small", entry.getSmall().getSize());

                value.put("doc", albumDoc);
                value.put("info", info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("TcpUploadFile", value.toString());
            SystemFastBackupInfoRH systemFastBackupInfoRH =
                    new SystemFastBackupInfoRH(context, value.toString(), headers);
            Response response = null;
            try {
                response = OkHttpUtils.getInstance().sendRequest(systemFastBackupInfoRH, 30000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        private Boolean fastBackup(BackupFileEntry entry) throws IOException, JSONException {
            String url = GlobalXUtil.get().getConnectIP(context);
            url = url.replace("http://", "").replace("https://", "");
            String IP = url.split(":")[0];
            Response response;
            // The info request is repeated, with no delay or limit, for as long as the server
            // answers 304.
            do {
                long st = System.currentTimeMillis();
                response = uploadBackupInfo(entry);
                Log.d("TcpUploadFile", "port" + (System.currentTimeMillis() - st));
            } while (response != null && response.code() == 304);
            if (response == null) {
                FLog.d(TAG, "upload-info:fail null");
                backupFail(entry, "404");
                return false;
            }

            if (!response.isSuccessful()) {
                FLog.d(TAG, "upload-info:fail " + response.code());
                FLog.d(TAG, "upload-info:fail " + response.body().string());
                backupFail(entry, "" + response.code());
                return false;
            }

            JSONObject jsonObject = new JSONObject(response.body().string());
            FLog.d(TAG, "upload-info:" + jsonObject.toString());
            // Because && short-circuits, a failed original upload means the big and small files
            // are not sent.
            if (upload.upload(IP, jsonObject.getInt("original"), entry.getOriginal().getFilePath())
                    && upload.upload(IP, jsonObject.getInt("big"), entry.getBig().getFilePath())
                    && upload.upload(IP, jsonObject.getInt("small"), entry.getSmall().getFilePath())) {
                FLog.d(TAG, "success");
                backupSuccess(entry);
                return true;
            } else {
                backupFail(entry, "404");
                return false;
            }
        }

        /**
         * Posts the info and, on a 201 reply, uploads the original with type "3". Only if that
         * also returns 201 does it send the big ("2") and small ("1") files, whose results are not
         * checked.
         */
        private Boolean backupPhoto(BackupFileEntry entry) throws JSONException, IOException {
            String IP = GlobalXUtil.get().getConnectIP(context);

            AlbumDoc doc = entry.getDoc();

            /**
             * system backup info
             */
            // system backup info header
            Map<String, String> headers = new HashMap<>();
            headers.put("dsKey", dsKey);
            if (folderId != null) {
                headers.put("folderId", folderId);
            }
            // system backup info content
            String filePath = doc.getFilePath();
            String fileId = doc.getFileId();

            File f = new File(filePath);

            JSONObject json = new JSONObject();
            json.put("fileId", fileId);
            json.put("width", doc.width);
            json.put("height", doc.height);
            json.put("time", doc.time);
            json.put("degree", doc.degree);
            json.put("lat", "" + doc.address.lat);
            json.put("lng", "" + doc.address.lng);
            json.put("fileType", 0);
            json.put("fileSize", f.length());
            json.put("duration", 0);

            SystemBackupInfoRH systemBackupInfoRH = new SystemBackupInfoRH(context, json.toString(), headers);
            Response response = OkHttpUtils.getInstance().sendRequest(systemBackupInfoRH);
            // Closing releases the body; the status code stays readable on the Response object
            // afterwards.
            response.close();

            if (response != null && response.code() == 201) {
                headers.remove("password");
                headers.put("type", "3");
                headers.put("fileId", json.getString("fileId"));

                // Unlike fastBackup, this path keeps the scheme and port of the connect address.
                String backupUrl = IP + "/ds-app-serv/system/backup-file";
                // upload original file
                Response r = OkHttpUtils.getInstance().uploadFile(backupUrl, headers, filePath);
                Util.closeQuietly(r);
                if (r != null && r.code() == 201) {
                    headers.put("type", "2");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getBig().getFilePath()));
                    headers.put("type", "1");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getSmall().getFilePath()));

                    backupSuccess(entry);
                    return true;
                } else {
                    backupFail(entry, r == null ? "404" : "" + r.code());
                    return false;
                }
            } else {
                FLog.d(TAG, "backupPhoto fail");
                backupFail(entry, "404");
                return false;
            }
        }

        /**
         * Same sequence as backupPhoto but sends fileType 1 and the truncated duration, and passes
         * the server's code to backupFail when the info request is rejected.
         */
        private Boolean backupVideo(BackupFileEntry entry) throws JSONException, IOException {
            String IP = GlobalXUtil.get().getConnectIP(context);
            AlbumDoc doc = entry.getDoc();

            Map<String, String> headers = new HashMap<>();
            headers.put("dsKey", dsKey);
            if (folderId != null) {
                headers.put("folderId", folderId);
            }

            File f = new File(doc.getFilePath());
            String fileId = doc.getFileId();

            JSONObject json = new JSONObject();
            json.put("fileId", fileId);
            json.put("width", doc.width);
            json.put("height", doc.height);
            json.put("time", doc.time);
            json.put("degree", doc.degree);
            json.put("lat", "" + doc.address.lat);
            json.put("lng", "" + doc.address.lng);
            json.put("fileType", 1);
            json.put("fileSize", f.length());
            json.put("duration", doc.duration / 1000L);

            SystemBackupInfoRH systemBackupInfoRH = new SystemBackupInfoRH(context, json.toString(), headers);
            Response response = OkHttpUtils.getInstance().sendRequest(systemBackupInfoRH);
            response.close();

            if (response != null && response.code() == 201) {
                headers.put("type", "3");
                headers.put("fileId", json.getString("fileId"));

                String backupUrl = IP + "/ds-app-serv/system/backup-file";
                // upload original file
                Response r = OkHttpUtils.getInstance().uploadFile(backupUrl, headers, doc.getFilePath());
                Util.closeQuietly(r);
                if (r != null && r.code() == 201) {
                    headers.put("type", "2");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getBig().getFilePath()));
                    headers.put("type", "1");
                    Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getSmall().getFilePath()));

                    backupSuccess(entry);
                    return true;
                } else {
                    backupFail(entry, r == null ? "404" : "" + r.code());
                    return false;
                }
            } else {
                FLog.d(TAG, "backupVideo fail");
                backupFail(entry, response == null ? "404" : "" + response.code());
                return false;
            }
        }


        /**
         * Records the file id with the ids from GlobalXUtil, updates the totals, sends the end
         * event and releases this entry's semaphore permit.
         */
        private void backupSuccess(BackupFileEntry entry) {
            mBackupDocDataHandler.insert(
                    GlobalXUtil.get().getDsMacId(context),
                    backupType,
                    GlobalXUtil.get().getUserId(context),
                    entry.getDoc().getFileId());

            // Locks on the service so the two workers' increments don't race; the worker loop
            // reads count without this lock.
            synchronized (SystemAlbumFastBackupService.this) {
                count++;

                if (entry.getDoc().type == 1) {
                    imageBackCount++;
                } else {
                    movieBackCount++;
                }

                // Only the original's size is added to the backed-up memory; the thumbnail sizes
                // are not counted.
                memory+=(entry.getOriginal().getSize());
            }
            refreshInfo(entry.getOriginal().getSize());
            if (entry.getDoc().type == 3) {
                BackupBeginEndEvent.videoEnd(context);
            } else {
                BackupBeginEndEvent.photoEnd(context);
            }
            mSemaphore.release();
        }

        /**
         * Does nothing once stop() is under way; otherwise it reports a break with the totals so
         * far, puts the entry back for resume() and pauses. The permit is not released, because
         * the entry is still unfinished.
         */
        private void backupFail(BackupFileEntry entry, String errorCode) {
            if (!isStop) {
                if (entry.getDoc().type == 3) {
                    BackupBeginEndEvent.videoEnd(context);
                } else {
                    BackupBeginEndEvent.photoEnd(context);
                }
                BackupFinishEvent.sendBreakEvent(context,
                        backupType, backupAlbumType,
                        errorCode, imageBackCount + movieBackCount, memory, null);
                mBackupFileEntryQueue.add(entry);

                // pause() also cancels this worker's own future; the caller then returns false,
                // which ends its loop.
                pause();
            }
        }
    }

    /**
     * 制作缩略图
     */
    private class MakeThumb implements Runnable {

        /**
         * For each document: a missing original gives an empty entry. A video whose detail picture
         * (doc.detailPic.url) is missing first gets one generated from its frames, and if that
         * still fails it also gives an empty entry. Otherwise the 800 and 200 thumbnails are made
         * from the detail picture, not the original.
         */
        @Override
        public void run() {
            FLog.d(TAG, "MakeThumb");
            try {
                for (AlbumDoc doc : backupList) {
                    String filePath = doc.detailPic.url;
                    File file = new File(doc.getFilePath());
                    // A missing original is queued as an entry without a doc, which a worker counts
                    // as skipped.
                    if (!file.exists()) {
                        // The put comes before the acquire, so the entry is visible to workers
                        // even while the producer blocks for a permit.
                        mBackupFileEntryQueue.put(new BackupFileEntry());
                        mSemaphore.acquire();
                        continue;
                    }
                    // 如果是视频类型文件且详情缩略图不存在时，先生成缩略图输出
                    if (doc.type == 3 && !new File(filePath).exists()) {
                        // 保存缩略图
                        OPOTools.saveBitmap(context,
                                OPOTools.getVideoThumbnail(doc.getFilePath()),
                                filePath);
                        if (!new File(filePath).exists()) {
                            mBackupFileEntryQueue.put(new BackupFileEntry());
                            mSemaphore.acquire();
                            continue;
                        }
                    }

                    // 创建 resize image
                    // 制作 detail 缩略图
                    filePath = OPOTools.makeThumb(context, filePath, 800);
                    // 制作 preview 缩略图
                    String filePath2 = OPOTools.makeThumb(context, filePath, 200);
                    // The 200 thumbnail is made from the 800 one, not from the detail picture.
                    BackupFileEntry entry = new BackupFileEntry();
                    entry.setDoc(doc);
                    entry.getOriginal().setFilePath(doc.getFilePath());
                    // Sizes are read from disk now and later sent as the info sizes in
                    // uploadBackupInfo.
                    entry.getOriginal().setSize(new File(doc.getFilePath()).length());
                    entry.getBig().setFilePath(filePath);
                    entry.getBig().setSize(new File(filePath).length());
                    entry.getSmall().setFilePath(filePath2);
                    entry.getSmall().setSize(new File(filePath2).length());

                    mBackupFileEntryQueue.put(entry);
                    mSemaphore.acquire();
                } //end for
            } catch (InterruptedException e) {
                // An interrupt from stop() ends the producer at any put or acquire.
                e.printStackTrace();
            }
        }
    }
}
