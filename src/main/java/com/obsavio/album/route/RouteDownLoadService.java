/*
 * Downloads every album entry selected in the shared RouteGlobalData map, through either the
 * uid-based request handlers or the SD-card request handlers, depending on which constructor runs.
 * An entry is skipped when its target file or its local copy already exists; otherwise one OkHttp
 * request is sent for it. Skips and successful requests both bump a shared counter and call
 * checkDownEnd, which shows the success toast once the counter equals the selection size. A
 * request error shows the failure toast instead. Both outcomes clear the selection maps and send
 * CancelLoadingReactEvent.
 */
package com.obsavio.album.route;

import android.content.Context;

import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.CancelLoadingReactEvent;
import com.obsavio.requestbuild.RouteUidDownPicRH;
import com.obsavio.requestbuild.RouteUidDownVideoRH;
import com.obsavio.requestbuild.SdCardDownPicRH;
import com.obsavio.requestbuild.SdCardDownVideoRH;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.util.LogUtils;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RouteDownLoadService {

    /**
     * Held for the toast strings and for the loading-cancel event sent when a batch ends.
     */
    Context context;

    /**
     * Starts the SD-card download of the whole selection at once, so creating the object is the
     * only call a caller needs.
     */
    public RouteDownLoadService(Context context, boolean isVideo, String dskey, String boxkey, String tag) {
        this.context = context;
        downLoadSdService(context, isVideo, dskey, boxkey, tag);
    }

    /**
     * Works like the other constructor, but the extra Uid argument sends every request through the
     * RouteUid handlers.
     */
    public RouteDownLoadService(Context context, boolean isVideo, String dskey, String boxkey, String Uid, String tag) {
        this.context = context;
        downLoadService(context, isVideo, dskey, boxkey, Uid, tag);
    }

    /**
     * Per-batch progress: totalCount is the selection size captured at the start, and currentCount
     * counts items that finished or were skipped; checkDownEnd compares the two and resets both to
     * zero once they match.
     */
    int currentCount = 0;
    int totalCount = 0;

    public void downLoadService(Context context, final boolean isVideo, final String dskey, final String boxkey, final String Uid, final String tag) {
        // Captured before any request is sent, so the target stays fixed even if the map changes
        // later. With an empty selection the loop never runs, checkDownEnd is never called, and no
        // toast or event is produced.
        totalCount = RouteGlobalData.get().mapLocalPicSelect.size();
        Iterator<?> iterator = RouteGlobalData.get().mapLocalPicSelect.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AlbumDoc> entry = (Map.Entry<String, AlbumDoc>) iterator.next();
            AlbumDoc albumDoc = entry.getValue();
            // A copy already at the local path derived from the detail picture URL counts as done,
            // just like one at the handler's own target path.
            final File localFile = new File(OPOTools.getLocalPath(albumDoc.detailPic.url));

            // With isVideo false, the handler is chosen per entry: type 3 goes to the video
            // handler and any other type to the picture handler. With isVideo true, every entry
            // uses the video handler.
            if (!isVideo) {//照片
                if (albumDoc.type == 3) {//视频

                    RouteUidDownVideoRH httpdown = new RouteUidDownVideoRH(context, albumDoc, dskey, boxkey, Uid);
                    File file = new File(httpdown.getPath(), httpdown.getFileName());
                    // Existing files are counted right away inside the loop, so if every file
                    // already exists, checkDownEnd reaches the total before the loop ends.
                    if (file.exists() || localFile.exists()) {
                        currentCount++;
                        checkDownEnd();
                    } else {
                        OkHttpUtils.getInstance().sendRequest(httpdown, new OkHttpRequestListener() {
                            @Override
                            public void onError(Call call, IOException e) {
                                // An error leaves currentCount unchanged and at once shows the
                                // failure toast and clears the selection maps.
                                downFailure();
                            }

                            @Override
                            public void onSuccess(Call call, Response response) {
                                // Each successful response adds one and checks again whether the
                                // batch is complete.
                                currentCount++;
                                checkDownEnd();
                            }

                        }, false, tag, false);
                    }
                } else {//图片
                    RouteUidDownPicRH httpdown = new RouteUidDownPicRH(context, albumDoc, dskey, boxkey, Uid);
                    File file = new File(httpdown.getPath(), httpdown.getFileName());
                    if (file.exists() || localFile.exists()) {
                        currentCount++;
                        checkDownEnd();
                    } else {
                        OkHttpUtils.getInstance().sendRequest(httpdown, new OkHttpRequestListener() {
                            @Override
                            public void onError(Call call, IOException e) {
                                downFailure();
                            }

                            @Override
                            public void onSuccess(Call call, Response response) {
                                currentCount++;
                                checkDownEnd();
                            }

                        }, false, tag, false);
                    }
                }
            } else {//视频
                RouteUidDownVideoRH httpdown = new RouteUidDownVideoRH(context, albumDoc, dskey, boxkey, Uid);
                File file = new File(httpdown.getPath(), httpdown.getFileName());
                if (file.exists() || localFile.exists()) {
                    currentCount++;
                    checkDownEnd();
                } else {
                    OkHttpUtils.getInstance().sendRequest(httpdown, new OkHttpRequestListener() {
                        @Override
                        public void onError(Call call, IOException e) {
                            downFailure();
                        }

                        @Override
                        public void onSuccess(Call call, Response response) {
                            currentCount++;
                            checkDownEnd();
                        }

                    }, false, tag, false);
                }
            }

        }
    }

    /**
     * Mirrors downLoadService for the SD-card path, with the same counting and skip rules, but its
     * requests use the SdCardDown handlers, which take no Uid.
     */
    public void downLoadSdService(Context context, final boolean isVideo, final String dskey, final String boxkey, final String tag) {
        totalCount = RouteGlobalData.get().mapLocalPicSelect.size();
        Iterator<?> iterator = RouteGlobalData.get().mapLocalPicSelect.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AlbumDoc> entry = (Map.Entry<String, AlbumDoc>) iterator.next();
            AlbumDoc albumDoc = entry.getValue();
            final File localFile = new File(OPOTools.getLocalPath(albumDoc.detailPic.url));

            if (!isVideo) {//照片
                // Entries of type 3 take the video handler even in a picture batch.
                if (albumDoc.type == 3) {//视频

                    SdCardDownVideoRH httpdown = new SdCardDownVideoRH(context, albumDoc, dskey, boxkey);
                    File file = new File(httpdown.getPath(), httpdown.getFileName());
                    // Skipped when either the handler's target file or the local copy exists; the
                    // skip still counts toward totalCount.
                    if (file.exists() || localFile.exists()) {
                        currentCount++;
                        checkDownEnd();
                    } else {
                        OkHttpUtils.getInstance().sendRequest(httpdown, new OkHttpRequestListener() {
                            @Override
                            public void onError(Call call, IOException e) {
                                downFailure();
                            }

                            @Override
                            public void onSuccess(Call call, Response response) {
                                currentCount++;
                                checkDownEnd();
                            }

                        }, false, tag, false);
                    }
                } else {//图片
                    SdCardDownPicRH httpdown = new SdCardDownPicRH(context, albumDoc, dskey, boxkey);
                    File file = new File(httpdown.getPath(), httpdown.getFileName());
                    if (file.exists() || localFile.exists()) {
                        currentCount++;
                        checkDownEnd();
                    } else {
                        OkHttpUtils.getInstance().sendRequest(httpdown, new OkHttpRequestListener() {
                            @Override
                            public void onError(Call call, IOException e) {
                                downFailure();
                            }

                            @Override
                            public void onSuccess(Call call, Response response) {
                                currentCount++;
                                checkDownEnd();
                            }

                        }, false, tag, false);
                    }
                }
            } else {//视频
                SdCardDownVideoRH httpdown = new SdCardDownVideoRH(context, albumDoc, dskey, boxkey);
                File file = new File(httpdown.getPath(), httpdown.getFileName());
                if (file.exists() || localFile.exists()) {
                    currentCount++;
                    checkDownEnd();
                } else {
                    OkHttpUtils.getInstance().sendRequest(httpdown, new OkHttpRequestListener() {
                        @Override
                        public void onError(Call call, IOException e) {
                            downFailure();
                        }

                        @Override
                        public void onSuccess(Call call, Response response) {
                            currentCount++;
                            checkDownEnd();
                        }

                    }, false, tag, false);
                }
            }

        }
    }

    /**
     * Reached only from checkDownEnd. It clears both selection maps so the next batch starts
     * empty, then sends CancelLoadingReactEvent with the held context.
     */
    protected void downSuccess() {
        OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
        RouteGlobalData.get().mapLocalPicSelect.clear();
        RouteGlobalData.get().mapSelectTime.clear();
        CancelLoadingReactEvent.sendEventContext(context);
    }

    /**
     * Does the same cleanup as downSuccess and differs only in the toast string; it can run once
     * for each failed request.
     */
    protected void downFailure() {
        OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_failure));
        RouteGlobalData.get().mapLocalPicSelect.clear();
        RouteGlobalData.get().mapSelectTime.clear();
        CancelLoadingReactEvent.sendEventContext(context);
    }

    /**
     * Called after every finished or skipped item; it logs progress and fires success only when
     * the two counts are exactly equal.
     */
    protected void checkDownEnd() {
        LogUtils.d("size===== " + RouteGlobalData.get().mapLocalPicSelect.size());
        LogUtils.d("count=== " + currentCount);
        // Example: with three entries selected and one already on disk, currentCount is 1 during
        // the loop; two later successes raise it to 3, which equals totalCount, so both counters
        // reset to 0 and downSuccess runs.
        if (currentCount == totalCount) {
            currentCount = 0;
            totalCount=0;
            downSuccess();
        }
    }
}
