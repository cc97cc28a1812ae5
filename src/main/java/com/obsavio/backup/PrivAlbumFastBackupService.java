/*
 * Backs up the secret-album docs listed in SystemAlbumGlobalData to a router through a
 * producer–consumer pipeline. start() copies the list and submits one MakeThumb task. MakeThumb
 * turns each doc into a BackupFileEntry with the original plus 800 and 200 previews and puts it on
 * a shared blocking queue. start() also submits two BackupFile workers that take entries and
 * upload them. A semaphore lets the producer run only a bounded number of entries ahead of
 * finished work. Workers update the success and skip counters under the service's monitor and stop
 * once their sum reaches the list size, then call finish(); a failed upload requeues its entry and
 * pauses, and resume() submits a new worker.
 */
package com.obsavio.backup;

import android.content.Context;

import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.backup.entry.BackupFileEntry;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.net.TcpUploadFile;
import com.obsavio.reactevnet.BackupFinishEvent;
import com.obsavio.requestbuild.PrivaryBackupInfoRH;
import com.obsavio.requestbuild.PrivaryFastBackupInfoRH;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;
import com.obsavio.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import okhttp3.Response;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivAlbumFastBackupService extends BaseBackupOrRestoreService {

    private final static String TAG = "priv-fast-backup";

    /**
     * ip holds only the host part of the URL given to start(); dsKey is sent as a header and
     * userId selects the private album folders.
     */
    private String ip, dsKey, userId;
    private ArrayList<AlbumDoc> backupList;

    /**
     * Kept so stop() can cancel the producer; pause() leaves it running.
     */
    private Future makeThumbFuture;
    /**
     * Worker futures from start() and from every resume(); entries are never removed, so pause,
     * stop and finish cancel all of them.
     */
    private LinkedList<Future> backupFileFutureList;
    /**
     * Holds entries from MakeThumb plus entries that backupFail() puts back; an entry without a
     * doc marks a skipped doc.
     */
    private BlockingQueue<BackupFileEntry> mBackupFileEntryQueue;

    // 线程数
    private final static int THREAD_COUNT = 2;
    // 队列允许的最大等待数
    private Semaphore mSemaphore = new Semaphore(THREAD_COUNT * 3);

    // 备份数量统计. Workers change the counters under the service's lock.
    private int backupListSize = 0;
    /**
     * Counts docs MakeThumb skipped; together with the inherited count of uploaded docs it forms
     * the workers' end condition count + unBackupCount < backupListSize.
     */
    private volatile int unBackupCount = 0;

    /**
     * One TcpUploadFile shared by all workers on the fast path; pause() and stop() call closeAll()
     * on it to end transfers in progress.
     */
    private TcpUploadFile upload;

    public PrivAlbumFastBackupService(Context context) {
        super(context, 4);
        backupType = "router";
        backupAlbumType = "secret";
        upload = new TcpUploadFile();
    }

    @Override
    public void start(Object... obj) {
        super.start(obj);
        ip = ((String) obj[0]).replace("http://", "").replace("https://", "").split(":")[0];
        dsKey = (String) obj[2];
        userId = (String) obj[3];
        unBackupCount = 0;
        // MakeThumb iterates this copy, while the total is read from the shared list; both are
        // taken at start.
        backupList = new ArrayList<>(SystemAlbumGlobalData.get().backupList);
        backupFileFutureList = new LinkedList<>();
        mBackupFileEntryQueue = new LinkedBlockingQueue<>();
        backupListSize = SystemAlbumGlobalData.get().backupList.size();
        refreshInfo();

        // The producer is submitted before the workers, which block in take() until it queues
        // entries.
        makeThumbFuture = ThreadPoolUtil.submit(new MakeThumb());
        backupPrivAlbum();
    }

    @Override
    public void resume() {
        super.resume();
        // Submits a single worker, whereas start() submits THREAD_COUNT. An entry that
        // backupFail() put back is taken again when it reaches the head of the queue.
        backupFileFutureList.add(ThreadPoolUtil.submit(new BackupFile()));
    }

    @Override
    public void pause() {
        // The flag is set first: a worker whose interrupt an HTTP request swallows still sees it.
        super.pause();
        for (Future backupFileFuture : backupFileFutureList) {
            // cancel(true) interrupts a worker blocked in take() or in an upload; futures that are
            // already done ignore the call.
            backupFileFuture.cancel(true);
        }
        upload.closeAll();
    }

    @Override
    public void stop() {
        // As in pause(), the workers see the flag even if an HTTP request swallows their interrupt.
        isStop = true;
        // Unlike pause(), stop also cancels the producer, which may be blocked in acquire().
        makeThumbFuture.cancel(true);
        for (Future backupFileFuture : backupFileFutureList) {
            backupFileFuture.cancel(true);
        }
        upload.closeAll();
        // super.stop() runs last, after every task has been told to end.
        super.stop();
    }

    @Override
    protected void finish() {
        // A worker still waiting in take() gets no more entries, so it is woken here.
        for (Future backupFileFuture : backupFileFutureList) {
            backupFileFuture.cancel(true);
        }
        super.finish();
    }

    private void backupPrivAlbum() {
        // Starts THREAD_COUNT (2) consumers; each runs until the shared counters show every doc
        // handled or the service pauses or stops.
        for (int i = 0; i < THREAD_COUNT; i++) {
            backupFileFutureList.add(ThreadPoolUtil.submit(new BackupFile()));
        }
    }

    private String getParentPath(String pwd) {
        // The folder depends on the doc's desc, which is also sent as the password header, so the
        // path is rebuilt for each doc.
        return FileMgr.getPrivacyAlbumDocDir(context, userId, pwd) + File.separator;
    }

    /**
     * Builds one BackupFileEntry per doc. A doc whose original is missing, or whose preview cannot
     * be made, is queued as an entry without a doc, which a worker counts in unBackupCount. This
     * lets the workers' end condition still reach backupListSize, and wakes a worker in take().
     */
    private class MakeThumb implements Runnable {
        @Override
        public void run() {
            BackupFileEntry entry;
            String originalFilePath;
            String compressBigFilePath;
            String compressSmallFilePath;
            try {
                for (AlbumDoc doc : backupList) {
                    originalFilePath = getParentPath(doc.desc) + doc.getFilePath();

                    if (!new File(getParentPath(doc.desc) + doc.getFilePath()).exists()) {
                        mBackupFileEntryQueue.put(new BackupFileEntry());
                        // Acquiring after each put bounds how far the producer runs ahead: with
                        // THREAD_COUNT * 3 = 6 permits, six entries pass, and the seventh is put
                        // before acquire() blocks until a worker releases a permit on success or
                        // skip.
                        mSemaphore.acquire();
                        continue;
                    }

                    // 视频缺少预览图时先生成
                    if (doc.type == 3 && !new File(getParentPath(doc.desc) + doc.detailPic.url).exists()) {
                        // For a video (type 3) with no preview, one is saved from the original
                        // video file; if the file still doesn't exist afterwards, the doc is
                        // skipped like a missing original.
                        OPOTools.saveBitmap(context, OPOTools.getVideoThumbnail(originalFilePath), getParentPath(doc.desc) + doc.detailPic.url);
                        if (!new File(getParentPath(doc.desc) + doc.detailPic.url).exists()) {
                            mBackupFileEntryQueue.put(new BackupFileEntry());
                            mSemaphore.acquire();
                            continue;
                        }
                    }

                    // The 800 preview is made from the detail picture and the 200 one from the 800
                    // result, so the small thumbnail depends on the first.
                    compressBigFilePath = OPOTools.makeThumb(context, getParentPath(doc.desc) + doc.detailPic.url, 800);
                    compressSmallFilePath = OPOTools.makeThumb(context, compressBigFilePath, 200);

                    entry = new BackupFileEntry();
                    entry.setDoc(doc);
                    entry.getOriginal().setFilePath(originalFilePath);
                    // Sizes are stored now and later sent in the fast-path info request as
                    // original, big and small.
                    entry.getOriginal().setSize(new File(originalFilePath).length());
                    entry.getBig().setFilePath(compressBigFilePath);
                    entry.getBig().setSize(new File(compressBigFilePath).length());
                    entry.getSmall().setFilePath(compressSmallFilePath);
                    entry.getSmall().setSize(new File(compressSmallFilePath).length());
                    mBackupFileEntryQueue.put(entry);

                    mSemaphore.acquire();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Consumer that uses the TCP fast path when getHasDsWifi() is true and HTTP uploads by doc
     * type otherwise; any upload method returning false ends this worker after it has paused the
     * service.
     */
    private class BackupFile implements Runnable {
        @Override
        public void run() {
            BackupFileEntry entry = null;
            try {
                // isInterrupted() leaves the flag set, so the check after the loop still sees a
                // pause or stop; isPause and isStop catch one that an HTTP request swallowed. The
                // loop ends once every doc is either uploaded or skipped.
                while (!Thread.currentThread().isInterrupted() && !isPause && !isStop && count + unBackupCount < backupListSize) {
                    // take() blocks while the queue is empty; a worker can pass the loop check and
                    // then wait here after the other worker took the last entry, which is why
                    // finish() cancels all workers.
                    entry = mBackupFileEntryQueue.take();
                    if (entry.getDoc() == null) {
                        synchronized (PrivAlbumFastBackupService.this) {
                            unBackupCount++;
                        }
                        // A skipped doc frees its permit at once, as an uploaded one does in
                        // backupSuccess().
                        mSemaphore.release();
                        continue;
                    }
                    if (GlobalXUtil.get().getHasDsWifi()) {
                        if (!fastBackup(entry))
                            return;
                    } else {
                        // Type 1 goes through the photo path; any other type goes through the
                        // video path.
                        if (entry.getDoc().type == 1) {
                            if (!backupPhoto(entry))
                                return;
                        } else {
                            if (!backupVideo(entry))
                                return;
                        }
                    }
                }
                // A worker that left the loop because of a pause, stop or interrupt does not call
                // finish().
                if (!Thread.currentThread().isInterrupted() && !isPause && !isStop)
                    finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any other exception, such as a JSON parse error or an I/O error from a TCP
                // upload, is reported as code "404" and pauses the service.
                backupFail(entry, "404");
                e.printStackTrace();
            }
        }

        /**
         * Builds the fast-path info request. The headers carry dsKey and the doc's desc as
         * password. The body holds metadata under doc and the three stored sizes under info.
         * fileType is 0 for type 1 and 1 otherwise, and duration is divided by 1000. Returns null
         * if sending throws IOException.
         */
        private Response uploadBackupInfo(BackupFileEntry entry) {
            AlbumDoc doc = entry.getDoc();
            Map<String, String> headers = new HashMap<>(2);
            headers.put("dsKey", dsKey);
            headers.put("password", doc.desc);

            File file = new File(getParentPath(doc.desc) + doc.getFilePath());

            JSONObject value = new JSONObject();
            JSONObject jDoc = new JSONObject();
            JSONObject jInfo = new JSONObject();

            try {
                jDoc.put("fileId", doc.getFilePath());
                jDoc.put("width", doc.width);
                jDoc.put("height", doc.height);
                jDoc.put("time", doc.time);
                jDoc.put("degree", doc.degree);
                jDoc.put("picTime", doc.picTime);
                jDoc.put("lat", doc.address.lat + "");
                jDoc.put("lng", doc.address.lng + "");
                jDoc.put("fileType", doc.type == 1 ? 0 : 1);
                jDoc.put("fileSize", file.length());
                jDoc.put("duration", doc.duration / 1000L);
                jInfo.put("original", entry.getOriginal().getSize());
                jInfo.put("big", entry.getBig().getSize());
                jInfo.put("small", entry.getSmall().getSize());

                value.put("doc", jDoc);
                value.put("info", jInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PrivaryFastBackupInfoRH privaryBackupInfoRH = new PrivaryFastBackupInfoRH(context, value.toString(), headers);

            Response response = null;
            try {
                response = OkHttpUtils.getInstance().sendRequest(privaryBackupInfoRH, 30 * 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        private Boolean fastBackup(BackupFileEntry entry) throws IOException, JSONException {
            Response response;
            // A 304 reply makes the info request repeat at once, with no delay or limit, until
            // another code arrives or there is no response.
            do {
                response = uploadBackupInfo(entry);
            } while (response != null && response.code() == 304);

            if (response == null) {
                backupFail(entry, "404");
                return false;
            }
            if (!response.isSuccessful()) {
                backupFail(entry, response.code() + "");
                return false;
            }

            // The reply's JSON gives one int each for original, big and small, which are passed
            // with the host to upload.upload(). The && chain stops at the first failed file, so
            // later files are not sent.
            JSONObject jResult = new JSONObject(response.body().string());

            if (upload.upload(ip, jResult.getInt("original"), entry.getOriginal().getFilePath()) && upload.upload(ip, jResult.getInt("big"), entry.getBig().getFilePath()) && upload.upload(ip, jResult.getInt("small"), entry.getSmall().getFilePath())) {
                backupSuccess(entry);
                return true;
            } else {
                backupFail(entry, "404");
            }
            return false;
        }

        /**
         * HTTP path for photos. The info request uses the detail picture's name as fileId, and
         * that same file is uploaded as type 3, with the big and small previews as types 2 and 1.
         * Only the info reply and the type-3 reply are checked for 201; the preview uploads'
         * results are ignored.
         */
        private Boolean backupPhoto(BackupFileEntry entry) throws JSONException, IOException {
            String ip = GlobalXUtil.get().getConnectIP(context);
            AlbumDoc doc = entry.getDoc();

            String filePath = getParentPath(doc.desc) + doc.detailPic.url;

            File file = new File(filePath);

            Map<String, String> headers = new HashMap<>();
            headers.put("dsKey", dsKey);
            headers.put("password", doc.desc);
            JSONObject json = new JSONObject();
            json.put("fileId", doc.detailPic.url);
            json.put("width", doc.width);
            json.put("height", doc.height);
            json.put("time", doc.time);
            json.put("degree", doc.degree);
            json.put("picTime", doc.picTime);
            json.put("lat", doc.address.lat + "");
            json.put("lng", doc.address.lng + "");
            json.put("fileType", 0);
            json.put("fileSize", file.length());
            json.put("duration", 0);
            PrivaryBackupInfoRH privaryBackupInfoRH = new PrivaryBackupInfoRH(context, json.toString(), headers);
            Response response = OkHttpUtils.getInstance().sendRequest(privaryBackupInfoRH);
            response.close();

            if (response != null && response.code() == 201) {
                String backupUrl = ip + "/ds-app-serv/privary/backup-file";
                // The password header is sent only with the info request; each file upload reuses
                // fileId from the info body.
                headers.remove("password");

                headers.put("type", "3");
                headers.put("fileId", json.getString("fileId"));
                Response original = OkHttpUtils.getInstance().uploadFile(backupUrl, headers, filePath);
                Util.closeQuietly(original);

                if (original == null || original.code() != 201) {
                    backupFail(entry, (original == null) ? "404" : (original.code() + ""));
                    return false;
                }

                headers.put("type", "2");
                Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getBig().getFilePath()));
                headers.put("type", "1");
                Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getSmall().getFilePath()));

                backupSuccess(entry);
                return true;
            } else {
                backupFail(entry, (response == null) ? "404" : (response.code() + ""));
            }
            return false;

        }

        /**
         * HTTP path for videos. fileId is the doc's topPic.topUrl and the original video file is
         * uploaded as type 3. Unlike backupPhoto, this method keeps the password header on the
         * file uploads.
         */
        private Boolean backupVideo(BackupFileEntry entry) throws JSONException, IOException {
            String ip = GlobalXUtil.get().getConnectIP(context);
            AlbumDoc doc = entry.getDoc();

            String filePath = getParentPath(doc.desc) + doc.getFilePath();
            File file = new File(filePath);
            Map<String, String> headers = new HashMap<>(3);

            headers.put("dsKey", dsKey);
            headers.put("password", doc.desc);
            JSONObject json = new JSONObject();
            json.put("fileId", doc.topPic.topUrl);
            json.put("width", doc.width);
            json.put("height", doc.height);
            json.put("time", doc.time);
            json.put("degree", doc.degree);
            json.put("lat", doc.address.lat + "");
            json.put("lng", doc.address.lng + "");
            json.put("fileType", 1);
            json.put("fileSize", file.length());
            json.put("duration", doc.duration / 1000L);
            json.put("picTime", doc.picTime);
            PrivaryBackupInfoRH privaryBackupInfoRH = new PrivaryBackupInfoRH(context, json.toString(), headers);
            Response response = OkHttpUtils.getInstance().sendRequest(privaryBackupInfoRH);
            response.close();

            if (response != null && response.code() == 201) {
                // 上传相应的文件
                String backupUrl = ip + "/ds-app-serv/privary/backup-file";

                headers.put("type", "3");
                headers.put("fileId", json.getString("fileId"));
                Response original = OkHttpUtils.getInstance().uploadFile(backupUrl, headers, filePath);
                Util.closeQuietly(original);

                if (original == null || original.code() != 201) {
                    backupFail(entry, (original == null) ? "404" : (original.code() + ""));
                    return false;
                }
                if (!new File(doc.detailPic.url).exists()) {
                    OPOTools.saveBitmap(context, OPOTools.getVideoThumbnail(filePath), doc.detailPic.url);
                }
                headers.put("type", "2");
                Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getBig().getFilePath()));

                headers.put("type", "1");
                Util.closeQuietly(OkHttpUtils.getInstance().uploadFile(backupUrl, headers, entry.getSmall().getFilePath()));

                backupSuccess(entry);
                return true;
            } else {
                backupFail(entry, (response == null) ? "404" : (response.code() + ""));
            }
            return false;
        }


        /**
         * Counters change under the service's monitor, the same lock the skip counter uses, so two
         * workers cannot lose an increment. The permit is released last so MakeThumb can queue
         * another entry.
         */
        private void backupSuccess(BackupFileEntry entry) {
            synchronized (PrivAlbumFastBackupService.this) {
                count++;
                if (entry.getDoc().type == 1)
                    imageBackCount++;
                else
                    movieBackCount++;
                memory += entry.getOriginal().getSize();
            }
            refreshInfo(entry.getOriginal().getSize());
            mSemaphore.release();
        }

        /**
         * Sends a break event with the photo and video success counts and the bytes so far. It
         * then puts the entry back on the queue for a later resume() to retry and pauses, which
         * cancels every worker, including this one.
         */
        private void backupFail(BackupFileEntry entry, String code) {
            // 暂停后的操作不需要执行了
            if (isStop)
                return;
            BackupFinishEvent.sendBreakEvent(context, backupType, backupAlbumType, code, imageBackCount + movieBackCount, memory, null);
            mBackupFileEntryQueue.add(entry);
            pause();
        }
    }

}
