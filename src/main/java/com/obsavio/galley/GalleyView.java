/*
 * Pages through a list of AlbumDoc entries full screen and acts on the one being shown: it toggles
 * selection, deletes, downloads or restores, plays videos and shares. setIndexAndAdapter must run
 * first. It picks the list and builds the adapter by dataType, and nearly every action then
 * switches on that same dataType to choose a shared selection store, a request helper or a file
 * path. Network work goes through OkHttpUtils, whose callbacks update lstDoc and send broadcasts
 * or React events. A local restore copies on a worker thread and reports through mHandler, while
 * isRemoving keeps deletes and play-downloads from overlapping.
 */
package com.obsavio.galley;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumDeleteDocTask;
import com.obsavio.album.SystemAlbumGlobalData;
import com.obsavio.album.backup.BackUpGlobalData;
import com.obsavio.album.privacy.PrivacyAlbumDataHandler;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.backup.SystemAlbumPhotoBackup;
import com.obsavio.backup.SystemAlbumVideoBackup;
import com.obsavio.clearlike.ClearLikePicData;
import com.obsavio.listener.OnChangeItemListener;
import com.obsavio.listener.OnClickHelpListener;
import com.obsavio.listener.OnSelectCountListener;
import com.obsavio.net.OkHttpRequestListener;
import com.obsavio.net.OkHttpUtils;
import com.obsavio.reactevnet.CancelLoadingReactEvent;
import com.obsavio.reactevnet.DownLoadProgressEvent;
import com.obsavio.reactevnet.RefreshDiskEvent;
import com.obsavio.reactevnet.RefreshFolderEvent;
import com.obsavio.reactevnet.SendBackUpCountEvent;
import com.obsavio.reactevnet.ShareToFolderFinishEvent;
import com.obsavio.reactevnet.ShowLoadingReactEvent;
import com.obsavio.requestbuild.FileTypeRH;
import com.obsavio.requestbuild.RouteDeletePicRH;
import com.obsavio.requestbuild.RouteDeletePrivacyRH;
import com.obsavio.requestbuild.RouteDownLoadPicRH;
import com.obsavio.requestbuild.RouteDownLoadVideoRH;
import com.obsavio.requestbuild.RouteShareToFolderRH;
import com.obsavio.requestbuild.RouteUidDownPicRH;
import com.obsavio.requestbuild.RouteUidDownVideoRH;
import com.obsavio.requestbuild.SdCardDeleteRH;
import com.obsavio.requestbuild.SdCardDownPicRH;
import com.obsavio.requestbuild.SdCardDownVideoRH;
import com.obsavio.requestbuild.ShareRouteDeleteRH;
import com.obsavio.ui.dialog.OPOConfirmDialog;
import com.obsavio.ui.dialog.OPOProgressDialog;
import com.obsavio.ui.dialog.OPOToast;
import com.obsavio.ui.photoview.HackyViewPager;
import com.obsavio.util.AnalyticsUtil;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.LogUtils;
import com.obsavio.util.OPOTools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

public class GalleyView extends HackyViewPager {


    /**
     * Request tag for downloads and play-downloads, so that onDetachedFromWindow can cancel them
     * as a group.
     */
    private static final String DOWNLOAD_TAG = "download";
    /**
     * Also serves as the request tag for deletes and for the route share-to-folder request, which
     * are cancelled on detach together with DOWNLOAD_TAG.
     */
    private static final String TAG = GalleyView.class.getSimpleName();
    /**
     * Message code the copy thread posts to mHandler when a copy finishes. Being negative, it
     * cannot collide with the 0 to 99 percentage codes the same handler receives.
     */
    private static final int SUCCESS = -1;
    /**
     * Docs the pager shows, assigned in setIndexAndAdapter from a source chosen by dataType and
     * handed to the adapter. Delete paths remove from this list and then call
     * adapter.notifyDataSetChanged so the pager follows.
     */
    protected List<AlbumDoc> lstDoc;
    private Context context;
    /**
     * Start index only; later code reads the live page with getCurrentItem.
     */
    protected int currPos;
    private ViewPageAdapter adapter;
    private boolean showToggleMenu = true;
    /**
     * Receives the current doc's selection state from onPageSelected and setSelect;
     * displayListener receives the menu flag toggled by the adapter.
     */
    OnChangeItemListener listener;
    OnChangeItemListener displayListener;
    /**
     * Chooses the data source and behaviour in almost every method; branches here cover values 0
     * to 11.
     */
    private int dataType;
    /**
     * Created only for dataType 2 and used only by deletePrivacyPic, so it stays null for other
     * types.
     */
    private PrivacyAlbumDataHandler dataHandler;
    /**
     * Passed to request helpers, path lookups and the adapter; setIndexAndAdapter forces it to ""
     * for types 10 and 11.
     */
    public String password;
    /**
     * Busy flag, set before a delete or a play-download starts and cleared by its completion
     * paths, so a second tap while one is running is ignored.
     */
    private boolean isRemoving = false;
    private OPOConfirmDialog confirmDialog;
    private OPOConfirmDialog copyConfirmDialog;
    private OPOProgressDialog copyDialog;
    /**
     * Copy-in-progress flag. It is cleared by the stop dialog, a missing source or an I/O error,
     * and it is read by copyFile before each block and by the copy thread before it posts SUCCESS.
     */
    private boolean isCopy = false;
    /**
     * Byte counters for restore progress. currentCopySize is the destination length of the file
     * being copied, copySuccessSize the bytes of files already finished, and totalCopySize the sum
     * of source sizes; download resets the last two before each restore.
     */
    private long currentCopySize = 0;
    private long totalCopySize = 0;
    private long copySuccessSize = 0;
    /**
     * Destination of the latest restore copy. It is set on the copy thread and read by the SUCCESS
     * branch of mHandler (media scan) and by the stop button of copyConfirmDialog.
     */
    String destPath;
    /**
     * Last percentage written into the stop-copy dialog message.
     */
    private int progress = 0;
    OnClickHelpListener deleteListener;
    OnSelectCountListener onSelectCountListener;
    /**
     * uid and folderId come from setIndexAndAdapter: uid goes to the uid-based download helpers
     * and the adapter, folderId to deleteShare.
     */
    private String uid;
    private String folderId;


    /**
     * A Handler built without a Looper argument binds to the thread that constructs the view, so
     * messages posted from the copy thread are handled there and may touch the dialogs. msg.what
     * is either SUCCESS or a percentage from copyFile; values of 100 and above are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what < 100) {
                // On completion both copy dialogs close, the progress state is reset and destPath
                // goes to the media scanner. The refresh broadcast and the toast wait until the
                // scan reports done, so receivers see the new file.
                if (msg.what == SUCCESS) {
                    copyConfirmDialog.dismiss();
                    copyDialog.setTxtContentGone();
                    copyDialog.dismiss();
                    progress = 0;
                    isCopy = false;
                    MediaScannerConnection.scanFile(context, new String[]{destPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    CancelLoadingReactEvent.sendEventContext(context);
                                    context.sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
                                    OPOToast.show(R.drawable.ic_warning, "还原成功");
                                }
                            }
                    );


                } else {
                    // Any other value below 100 is a percentage, for example 37, which is
                    // formatted into the stop_copy_desc string shown by copyConfirmDialog.
                    progress = msg.what;
                    copyConfirmDialog.setMessage(context.getString(R.string.stop_copy_desc, progress));
                    progress = msg.what;
                }
            }
        }
    };


    /**
     * Both constructors keep the Context for dialogs, broadcasts and requests, and build
     * confirmDialog through init.
     */
    public GalleyView(Context context) {
        super(context);
        this.context = context;
        init();

    }


    public GalleyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Builds only confirmDialog, the prompt that playSlide shows when a video has no copy on disk.
     * Everything else is set up in setIndexAndAdapter.
     */
    public void init() {
        confirmDialog = new OPOConfirmDialog(context);
        confirmDialog.setMessage(R.string.download_play);
        confirmDialog.setButton(R.string.cancel, R.string.ensure, new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                confirmDialog.dismiss();
            }

            // Repeats the choice playSlide makes when getHasDsWifi is true. With the player flag
            // off it goes straight to clickPlay(false), which plays a local copy or downloads;
            // with it on, the server is first asked for the file type so that clickPlay can stream
            // an MP4.
            @Override
            public void onRightBtnClick() {
                if (!GlobalXUtil.get().getVideoPlayer()) {
                    clickPlay(false);
                } else {
                    checkFileTypeAndPlay();
                }
            }
        });
    }


    /**
     * Must be called before any action method, because it assigns lstDoc, builds the adapter and
     * creates copyConfirmDialog, which mHandler and the restore path use. Types 0 and 2 to 11 read
     * the "albumDocList" cache and type 1 reads the clear-like list; any other value leaves lstDoc
     * unassigned.
     */
    public void setIndexAndAdapter(int index, int dataType, String password, String uid, String folderId) {
        this.currPos = index;
        this.password = password;
        this.dataType = dataType;
        this.uid = uid;
        this.folderId = folderId;
        switch (dataType) {
            case 0:
                lstDoc = GlobalXUtil.get().getAlbumDocCache("albumDocList");
                break;
            case 1:
                lstDoc = ClearLikePicData.get().clearLikeAlbumDocs;
                break;
            case 2:
                dataHandler = new PrivacyAlbumDataHandler(context, GlobalXUtil.get().getUserId(context));
                lstDoc = GlobalXUtil.get().getAlbumDocCache("albumDocList");
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                lstDoc = GlobalXUtil.get().getAlbumDocCache("albumDocList");
                break;
            case 10:
            case 11:
                // For types 10 and 11 the password is blanked before anything reads it, so the
                // adapter and the request helpers receive "".
                this.password = "";
                lstDoc = GlobalXUtil.get().getAlbumDocCache("albumDocList");
                break;
            default:
                break;
        }
        // Keeps up to four pages on each side of the current one alive, so swiping back and forth
        // over nearby docs does not rebuild them.
        setOffscreenPageLimit(4);
        setPageMargin(this.getResources().getDimensionPixelSize(R.dimen.gallery_page_padding));
        adapter = newAdapter();
        setAdapter(adapter);
        // On each page change, the new doc's selection state is looked up in the store that
        // matches dataType and pushed to listener, so an outside checkbox follows the pager.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // An empty list would make lstDoc.get(position) throw, so the lookup is skipped.
                if (lstDoc.size() == 0) {
                    return;
                }
                boolean isSelect = false;
                switch (dataType) {
                    case 0:
                        isSelect = SystemAlbumGlobalData.get().mapLocalPicSelect.containsKey(lstDoc.get(position).docId);
                        break;
                    case 1:
                        AlbumDoc albumDoc = lstDoc.get(position);
                        // Clear-like selections are nested maps keyed by aboutTime, then
                        // identifyType, then docId, and all three levels must contain the doc.
                        // Type 2, and any value without a case, reports false.
                        if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime) &&
                                ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType) &&
                                ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)) {
                            isSelect = true;
                        } else {
                            isSelect = false;
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        isSelect = RouteGlobalData.get().mapLocalPicSelect.containsKey(lstDoc.get(position).docId);
                        break;
                    case 6:
                        isSelect = BackUpGlobalData.get().mapLocalPicSelect.containsKey(lstDoc.get(position).docId);
                        break;
                }
                if (listener != null) {
                    listener.setSelect(isSelect);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after setAdapter, because ViewPager needs an adapter before it can move to an
        // index.
        setCurrentItem(currPos);

        // Dialog tied to a restore copy: mHandler rewrites its message with the percentage and
        // dismisses it on success.
        copyConfirmDialog = new OPOConfirmDialog(context);
        copyConfirmDialog.setButton(context.getString(R.string.cancel), context.getString(R.string.stop_restore_desc), new OPOConfirmDialog.OnBtnClickListener() {
            @Override
            public void onLeftBtnClick() {

            }

            // Stopping clears isCopy, which makes copyFile return at its next block and keeps the
            // copy thread from posting SUCCESS. When the dialog is not showing, nothing is deleted
            // or dismissed.
            @Override
            public void onRightBtnClick() {
                isCopy = false;
                if (!copyConfirmDialog.isShowing()) {
                    return;
                }
                // The partial copy is the target the copy thread set.
                String dirPath = destPath;
                if (dirPath != null && new File(dirPath).exists()) {
                    new File(dirPath).delete();
                }
                copyDialog.dismiss();
            }
        });
    }

    /**
     * Toggles the current doc in the selection store for dataType and broadcasts
     * "act.album.choice.refresh". It then reports the new state to listener and the store's total
     * to onSelectCountListener. Type 2 has no store here and reports false with a count of 0.
     */
    public void setSelect() {

        if (lstDoc.size() == 0) {
            return;
        }
        AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        boolean isSelect = false;
        int count = 0;
        switch (dataType) {
            case 0:
                if (SystemAlbumGlobalData.get().mapLocalPicSelect.containsKey(albumDoc.docId)) {
                    SystemAlbumGlobalData.get().mapLocalPicSelect.remove(albumDoc.docId);
                    isSelect = false;
                } else {
                    SystemAlbumGlobalData.get().mapLocalPicSelect.put(albumDoc.docId, albumDoc);
                    isSelect = true;
                }
                count = SystemAlbumGlobalData.get().mapLocalPicSelect.size();
                break;
            case 1:

                // Adds or removes the doc in the three-level map. A missing aboutTime or
                // identifyType level is created with this doc as its only entry.
                if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime)) {
                    if (ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType)) {
                        if (ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)) {
                            ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).remove(albumDoc.docId);
                            isSelect = false;
                        } else {
                            ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).put(albumDoc.docId, albumDoc);
                            isSelect = true;
                        }
                    } else {
                        Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                        albumDocMap.put(albumDoc.docId, albumDoc);
                        ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).put(albumDoc.identifyType, albumDocMap);
                        isSelect = true;
                    }
                } else {
                    Map<Integer, Map<String, AlbumDoc>> map = new HashMap<>();
                    Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                    albumDocMap.put(albumDoc.docId, albumDoc);
                    map.put(albumDoc.identifyType, albumDocMap);
                    isSelect = true;
                    ClearLikePicData.get().selectClearLikeAlbums.put(albumDoc.aboutTime, map);
                }


                // selectClearLikeDay marks each (aboutTime, identifyType) group whose selected
                // count equals its count in mapClearedPicIdentify. For example, a group with 3
                // cleared pictures is marked when its third picture is selected, and unmarked
                // again when one is deselected, since 2 is not 3.
                if (ClearLikePicData.get().selectClearLikeDay.containsKey(albumDoc.aboutTime)) {
                    if (ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(albumDoc.aboutTime).get(albumDoc.identifyType).size()) {
                        //全部选中
                        ClearLikePicData.get().selectClearLikeDay.get(albumDoc.aboutTime).put(albumDoc.identifyType, albumDoc.identifyType);
                    } else {
                        //未全部选中
                        ClearLikePicData.get().selectClearLikeDay.get(albumDoc.aboutTime).remove(albumDoc.identifyType);
                    }
                } else {
                    // When this aboutTime has no day entry yet, a day map is created only if the
                    // group is now fully selected; a partly selected group adds nothing.
                    if (ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(albumDoc.aboutTime).get(albumDoc.identifyType).size()) {
                        Map<Integer, Integer> map = new HashMap<>();
                        map.put(albumDoc.identifyType, albumDoc.identifyType);
                        ClearLikePicData.get().selectClearLikeDay.put(albumDoc.aboutTime, map);
                    }
                }
                // For clear-like data the reported count spans every day and group, not just the
                // group of the current doc.
                count = getChoiceSize();
                break;
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                if (RouteGlobalData.get().mapLocalPicSelect.containsKey(albumDoc.docId)) {
                    RouteGlobalData.get().mapLocalPicSelect.remove(albumDoc.docId);
                    isSelect = false;
                } else {
                    RouteGlobalData.get().mapLocalPicSelect.put(albumDoc.docId, albumDoc);
                    isSelect = true;
                }
                count = RouteGlobalData.get().mapLocalPicSelect.size();
                break;
            case 6:
                if (BackUpGlobalData.get().mapLocalPicSelect.containsKey(albumDoc.docId)) {
                    BackUpGlobalData.get().mapLocalPicSelect.remove(albumDoc.docId);
                    isSelect = false;
                } else {
                    BackUpGlobalData.get().mapLocalPicSelect.put(albumDoc.docId, albumDoc);
                    isSelect = true;
                }
                count = BackUpGlobalData.get().mapLocalPicSelect.size();
                break;
        }
        context.sendBroadcast(new Intent("act.album.choice.refresh"));
        if (listener != null) {
            listener.setSelect(isSelect);
        }
        if (onSelectCountListener != null) {
            onSelectCountListener.onSelect(count);
        }
    }

    /**
     * Counts docs at the innermost level of selectClearLikeAlbums. For example, day A holding
     * groups with 2 and 1 selected docs plus day B with one group of 4 gives 7; empty maps count
     * 0.
     */
    public int getChoiceSize() {
        int totalCount = 0;
        Iterator<Map.Entry<Integer, Map<Integer, Map<String, AlbumDoc>>>> entries = ClearLikePicData.get().selectClearLikeAlbums.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, Map<Integer, Map<String, AlbumDoc>>> entry1 = entries.next();
            Iterator<Map.Entry<Integer, Map<String, AlbumDoc>>> itor = entry1.getValue().entrySet().iterator();
            while (itor.hasNext()) {
                Map.Entry<Integer, Map<String, AlbumDoc>> entry2 = itor.next();
                totalCount += entry2.getValue().entrySet().size();
            }
        }
        return totalCount;
    }


    /**
     * Saves the current doc. Type 2 copies a local privacy file into the download folder on a
     * thread, and only when FileMgr reports an SD card. Types 3, 9 and 10 choose video or picture
     * by doc type 3, type 4 uses the password-based helpers, types 5 and 11 always take the video
     * path, and types 7 and 8 use the SD card helpers. Other types do nothing.
     */
    public void download() {
        if (lstDoc.size() == 0) {
            return;
        }
        switch (dataType) {
            case 2:
                AnalyticsUtil.onEventValue(context, "10006", new HashMap(), 1);
                if (FileMgr.isExistSDCard()) {
                    // The counters restart at zero so the percentage covers only this restore.
                    totalCopySize = 0;
                    copySuccessSize = 0;
                    AlbumDoc child = lstDoc.get(getCurrentItem());
                    if (child != null) {
                        copyAllFile();
                    }
                }
                break;
            case 3:
            case 10:
                if (lstDoc.get(getCurrentItem()).type == 3) {
                    downloadRouteVideo();
                } else {
                    downLoadRoutePic();
                }
                break;
            case 4:
                downLoadSECRET();
                break;
            case 5:
            case 11:
                downloadRouteVideo();
                break;
            case 7:
                downSdPic();
                break;
            case 8:
                downSdVideo();
                break;
            case 9:
                if (lstDoc.get(getCurrentItem()).type == 3) {
                    downloadRouteVideo();
                } else {
                    downLoadRoutePic();
                }
                break;
        }
    }

    /**
     * Downloads into getPictureDownPath; the saved file is rh.getPath() joined with
     * rh.getFileName() and is registered through notifyPicChange. A failure shows nothing.
     */
    public void downSdPic() {
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        final SdCardDownPicRH rh = new SdCardDownPicRH(context, albumDoc, FileMgr.getPictureDownPath(), password);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                notifyPicChange(new File(rh.getPath() + File.separator + rh.getFileName()));
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        }, true, DOWNLOAD_TAG, false);
    }

    /**
     * Video counterpart of downSdPic that also forwards progress. On error it sends 100 as the
     * last progress value and shows the failure toast.
     */
    public void downSdVideo() {
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        final SdCardDownVideoRH rh = new SdCardDownVideoRH(context, albumDoc, FileMgr.getPictureDownPath(), password);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
                notifyVideoChange(new File(rh.getPath() + File.separator + rh.getFileName()));
            }

            @Override
            public void onError(Call call, IOException e) {
                sendProgress(100);
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_failure));
            }

            @Override
            public void onProgress(int progress) {
                sendProgress(progress);
            }
        }, true, DOWNLOAD_TAG, false);
    }

    /**
     * Uses the password-based route helpers. Type 3 docs take the video helper, with progress and
     * a failure toast; other docs take the picture helper, which has no progress or error
     * handling. Both success paths call notifyPicChange.
     */
    public void downLoadSECRET() {
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        if (albumDoc.type == 3) {
            final RouteDownLoadVideoRH rh = new RouteDownLoadVideoRH(context, albumDoc, FileMgr.getPictureDownPath(), password);
            OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
                @Override
                public void onSuccess(Call call, Response response) {
                    OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
                    notifyPicChange(new File(rh.getPath() + File.separator + rh.getFileName()));
                }

                @Override
                public void onError(Call call, IOException e) {
                    sendProgress(100);
                    OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_failure));
                }

                @Override
                public void onProgress(int progress) {
                    sendProgress(progress);
                }
            }, true, DOWNLOAD_TAG, false);
        } else {
            final RouteDownLoadPicRH rh = new RouteDownLoadPicRH(context, albumDoc, FileMgr.getPictureDownPath(), password);
            OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
                @Override
                public void onSuccess(Call call, Response response) {
                    OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
                    notifyPicChange(new File(rh.getPath() + File.separator + rh.getFileName()));
                }

                @Override
                public void onError(Call call, IOException e) {

                }

                @Override
                public void onProgress(int progress) {

                }
            }, true, DOWNLOAD_TAG, false);
        }

    }

    /**
     * Skips the request when a copy already exists. That copy is either the download-folder file
     * named from the URL's hashCode (a hashCode of -1084 gives "-1084.jpg") or the path
     * OPOTools.getLocalPath maps the URL to. It still shows the success toast and ends the loading
     * state.
     */
    public void downLoadRoutePic() {
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        final File file = new File(FileMgr.getPictureDownPath(), albumDoc.detailPic.url.hashCode() + ".jpg");
        final File localFile = new File(OPOTools.getLocalPath(albumDoc.detailPic.url));
        if (file.exists() || localFile.exists()) {
            OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
            CancelLoadingReactEvent.sendEventContext(context);
            return;
        }
        final RouteUidDownPicRH rh = new RouteUidDownPicRH(context, albumDoc, FileMgr.getPictureDownPath(), password, uid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                // Registers the precomputed hashCode file rather than a name reported by rh.
                notifyPicChange(file);
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        }, true, DOWNLOAD_TAG, false);
    }

    /**
     * Inserts the file into MediaStore images, then broadcasts a scan request for it and the album
     * refresh. Either exception from insertImage is only logged, so both broadcasts still go out.
     */
    public void notifyPicChange(File file) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
        context.sendBroadcast(new Intent("act.system.album.time_sort.refresh"));

    }

    /**
     * The refresh broadcast is sent from the scan-complete callback, so receivers query only after
     * the video has been indexed.
     */
    public void notifyVideoChange(final File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                context.sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
            }
        });
    }

    /**
     * Applies the same existence check as downLoadRoutePic, with ".mp4" as the suffix, and on
     * success scans the precomputed hashCode file. Unlike the other downloads here, the first flag
     * passed to sendRequest is false.
     */
    public void downloadRouteVideo() {
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        final File file = new File(FileMgr.getPictureDownPath(), albumDoc.detailPic.url.hashCode() + ".mp4");
        final File localFile = new File(OPOTools.getLocalPath(albumDoc.detailPic.url));
        if (file.exists() || localFile.exists()) {
            OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
            CancelLoadingReactEvent.sendEventContext(context);
            return;
        }
        final RouteUidDownVideoRH rh = new RouteUidDownVideoRH(context, albumDoc, FileMgr.getPictureDownPath(), password, uid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                notifyVideoChange(file);
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_success));
            }

            @Override
            public void onError(Call call, IOException e) {
                sendProgress(100);
                OPOToast.show(R.drawable.ic_warning, context.getString(R.string.download_failure));
            }

            @Override
            public void onProgress(int progress) {
                sendProgress(progress);
            }
        }, false, DOWNLOAD_TAG, false);

    }

    /**
     * Used by clickPlay when a video must be fetched before it can play. It looks for an existing
     * copy in three places and plays it if found; otherwise it downloads into the cache folder
     * with the helper matching dataType and plays on success. clickPlay sets isRemoving first, and
     * the found-copy path and each callback here clear it.
     */
    private void playAndDownloadRouteVideo() {
        LogUtils.d("isVideoPalyer ==== " + GlobalXUtil.get().getVideoPlayer());
        if (!GlobalXUtil.get().getVideoPlayer()) {
            // The loading indicator is shown only when the player flag is off. With the flag on,
            // progress goes out as DownLoadProgressEvent through sendProgress instead.
            ShowLoadingReactEvent.sendEventContext(context, DOWNLOAD_TAG);
        }
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        final String path = FileMgr.getPictureCachePath(context) + File.separator + albumDoc.detailPic.url.hashCode() + ".mp4";

        String routePath = FileMgr.getPictureDownPath() + File.separator + albumDoc.detailPic.url.hashCode() + ".mp4";

        String localPath = "";
        switch (dataType) {
            case 4:
                localPath = getParentPath() + File.separator + OPOTools.getLocalPath(albumDoc.detailPic.url);
                break;
            default:
                localPath = OPOTools.getLocalPath(albumDoc.detailPic.url);
                break;
        }

        // Play priority is the local path first, then the download-folder file, then the cache
        // file.
        if (new File(path).exists() || new File(localPath).exists() || new File(routePath).exists()) {
            CancelLoadingReactEvent.sendEventContext(context);
            isRemoving = false;
            if (new File(localPath).exists()) {
                startIntent(localPath);
            } else if (new File(routePath).exists()) {
                startIntent(routePath);
            } else {
                startIntent(path);
            }
            return;
        }
        switch (dataType) {
            case 4:
                // Type 4 passes the password. Types 5, 9, 10 and 11 pass "" together with uid, and
                // type 8 uses the SD card helper.
                final RouteDownLoadVideoRH routeVideoRH = new RouteDownLoadVideoRH(context, albumDoc, FileMgr.getPictureCachePath(context), password);
                OkHttpUtils.getInstance().sendRequest(routeVideoRH, new OkHttpRequestListener() {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        CancelLoadingReactEvent.sendEventContext(context);
                        startIntent(path);
                        isRemoving = false;
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // A failed download deletes the partial cache file; otherwise the
                        // existence check above would later treat it as complete and play a
                        // truncated video.
                        if (new File(path).exists()) {
                            new File(path).delete();
                        }
                        isRemoving = false;
                        CancelLoadingReactEvent.sendEventContext(context);
                        sendProgress(100);
                    }

                    @Override
                    public void onProgress(int progress) {
                        sendProgress(progress);
                    }
                }, true, DOWNLOAD_TAG, false);
                break;

            case 5:
            case 9:
            case 10:
            case 11:
                final RouteUidDownVideoRH rh = new RouteUidDownVideoRH(context, albumDoc, FileMgr.getPictureCachePath(context), "", uid);
                OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        startIntent(path);
                        isRemoving = false;
                        CancelLoadingReactEvent.sendEventContext(context);
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        if (new File(path).exists()) {
                            new File(path).delete();
                        }
                        isRemoving = false;
                        CancelLoadingReactEvent.sendEventContext(context);
                        sendProgress(100);
                    }

                    @Override
                    public void onProgress(int progress) {
                        sendProgress(progress);
                    }
                }, true, DOWNLOAD_TAG, false);
                break;

            case 8:
                final SdCardDownVideoRH sdCardVideoRH = new SdCardDownVideoRH(context, albumDoc, FileMgr.getPictureCachePath(context), password);
                OkHttpUtils.getInstance().sendRequest(sdCardVideoRH, new OkHttpRequestListener() {
                    @Override
                    public void onSuccess(Call call, Response response) {
                        CancelLoadingReactEvent.sendEventContext(context);
                        startIntent(path);
                        isRemoving = false;
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        if (new File(path).exists()) {
                            new File(path).delete();
                        }
                        isRemoving = false;
                        CancelLoadingReactEvent.sendEventContext(context);
                        sendProgress(100);
                    }

                    @Override
                    public void onProgress(int progress) {
                        sendProgress(progress);
                    }
                }, true, DOWNLOAD_TAG, false);
                break;
        }
    }


    /**
     * Deletes the current doc through the route that matches dataType. isRemoving blocks re-entry
     * until the asynchronous completion clears it; type 1 and unknown types clear it at once
     * because they delete nothing.
     */
    public void removePic() {
        if (isRemoving) {
            return;
        }
        if (lstDoc.size() == 0) {
            return;
        }
        isRemoving = true;
        switch (dataType) {
            case 0:
                AnalyticsUtil.onEventValue(context, "10013", new HashMap(), 1);
                deleteSystemPic();
                break;
            case 1:
                isRemoving = false;
                break;
            case 2:
                deletePrivacyPic();
                break;
            case 3:
            case 5:
                AnalyticsUtil.onEventValue(context, "10022", new HashMap(), 1);
                deleteRoutePic();
                break;
            case 4:
                AnalyticsUtil.onEventValue(context, "10022", new HashMap(), 1);
                deleteRoutePrivacyPic();
                break;
            case 6:
                deleteSystemBackUpPic();
                break;
            case 7:
            case 8:
                deleteSdCardPic();
                break;
            case 9:
            case 10:
            case 11:
                deleteShare();
                break;
            default:
                isRemoving = false;
                break;
        }
    }

    /**
     * Only the doc's owner may delete from a shared folder: doc.uid must equal the signed-in user
     * id, otherwise a toast is shown and no request is made. On success the doc is removed by
     * reference, because the visible page may have changed while the request was running.
     */
    public void deleteShare() {
        final AlbumDoc doc = lstDoc.get(getCurrentItem());
        if (!doc.uid.equals(GlobalXUtil.get().getUserId(context))) {
            OPOToast.show(R.drawable.ic_warning, context.getString(R.string.not_have_authority));
            isRemoving = false;
        } else {
            JSONArray array = new JSONArray();
            array.put(doc.detailPic.url);
            ShareRouteDeleteRH rh = new ShareRouteDeleteRH(context, array.toString(), folderId);
            OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
                @Override
                public void onSuccess(Call call, Response response) {
                    lstDoc.remove(doc);
                    adapter.notifyDataSetChanged();
                    // The removed doc is recorded in RouteGlobalData.mapLocalPicSelect under its
                    // docId.
                    RouteGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
                    context.sendBroadcast(new Intent("act.share.album.remove"));
                    RefreshFolderEvent.sendEvent(context);
                    isRemoving = false;
                    notifyRemoveAllBack();

                }

                @Override
                public void onError(Call call, IOException e) {
                    isRemoving = false;
                }
            }, TAG, true);
        }
    }

    /**
     * Sends the doc's URL as a one-element JSON array, together with its uid. On success it does
     * the same as deleteShare, except that it broadcasts "act.sd.album.remove".
     */
    public void deleteSdCardPic() {
        final AlbumDoc doc = lstDoc.get(getCurrentItem());
        JSONArray array = new JSONArray();
        array.put(doc.detailPic.url);
        SdCardDeleteRH rh = new SdCardDeleteRH(context, array.toString(), doc.uid);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                lstDoc.remove(doc);
                adapter.notifyDataSetChanged();
                RouteGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
                context.sendBroadcast(new Intent("act.sd.album.remove"));
                RefreshFolderEvent.sendEvent(context);
                isRemoving = false;
                notifyRemoveAllBack();

            }

            @Override
            public void onError(Call call, IOException e) {
                isRemoving = false;
            }
        }, TAG, true);
    }

    /**
     * The doc goes into SystemAlbumGlobalData.mapLocalPicSelect before SystemAlbumDeleteDocTask
     * runs. When the task ends, whatever its Boolean result, that map is cleared and isSelecting
     * is reset. Entries already in the map are not cleared first here.
     */
    public void deleteSystemPic() {
        ShowLoadingReactEvent.sendEventContext(context);
        final AlbumDoc doc = lstDoc.get(getCurrentItem());
        adapter.notifyDataSetChanged();
        SystemAlbumGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
        SystemAlbumDeleteDocTask task = new SystemAlbumDeleteDocTask(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                lstDoc.remove(doc);
                adapter.notifyDataSetChanged();
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                SystemAlbumGlobalData.get().isSelecting = false;
                CancelLoadingReactEvent.sendEventContext(context);
                context.sendBroadcast(new Intent("act.system.album.time_sort.refresh"));
                context.sendBroadcast(new Intent("act.system.album.addr_sort.refresh"));
                isRemoving = false;
                notifyRemoveAllBack();
            }
        };
        task.execute();
    }

    /**
     * Unlike deleteSystemPic, this clears the system selection map first so that it holds only
     * this doc. The analytics value is the size of the backup selection map at call time. On
     * completion the doc leaves the backup selection and a backup count event is sent.
     */
    public void deleteSystemBackUpPic() {
        ShowLoadingReactEvent.sendEventContext(context);
        final AlbumDoc doc = lstDoc.get(getCurrentItem());
        SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
        SystemAlbumGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
        AnalyticsUtil.onEventValue(context, "10009", new HashMap(), BackUpGlobalData.get().mapLocalPicSelect.size());
        SystemAlbumDeleteDocTask task = new SystemAlbumDeleteDocTask(context) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                lstDoc.remove(doc);
                adapter.notifyDataSetChanged();
                CancelLoadingReactEvent.sendEventContext(context);
                SystemAlbumGlobalData.get().mapLocalPicSelect.clear();
                BackUpGlobalData.get().mapLocalPicSelect.remove(doc.docId);
                SendBackUpCountEvent.sendEventContext(context);
                context.sendBroadcast(new Intent("act.backup.album.refresh"));
                isRemoving = false;
                notifyRemoveAllBack();
            }
        };
        task.execute();
    }

    /**
     * Runs synchronously. The doc is taken out of lstDoc by index and its record deleted through
     * dataHandler with the password, then its file under getDocDirPath is deleted, plus the cover
     * file topPic.topUrl for type 3. It needs dataType 2, the only case that creates dataHandler.
     */
    public void deletePrivacyPic() {
        ShowLoadingReactEvent.sendEventContext(context);
        final AlbumDoc doc = lstDoc.remove(getCurrentItem());
        dataHandler.delete(password, doc.detailPic.url);
        adapter.notifyDataSetChanged();
        new File(getDocDirPath() + File.separator + doc.detailPic.url).delete();
        if (doc.type == 3) {
            new File(getDocDirPath() + File.separator + doc.topPic.topUrl).delete();
        }
        context.sendBroadcast(new Intent("act.album.remove"));
        CancelLoadingReactEvent.sendEventContext(context);
        isRemoving = false;
        notifyRemoveAllBack();
    }

    /**
     * Sends the URL as a one-element JSON array. On success it removes the doc by reference,
     * broadcasts the route removal and sends RefreshDiskEvent.
     */
    public void deleteRoutePic() {
        final AlbumDoc doc = lstDoc.get(getCurrentItem());
        JSONArray array = new JSONArray();
        array.put(doc.detailPic.url);
        final RouteDeletePicRH rh = new RouteDeletePicRH(context, array.toString());
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                lstDoc.remove(doc);
                adapter.notifyDataSetChanged();
                RouteGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
                context.sendBroadcast(new Intent("act.route.album.remove"));
                RefreshDiskEvent.sendEvent(context);
                isRemoving = false;
                notifyRemoveAllBack();

            }

            @Override
            public void onError(Call call, IOException e) {
                isRemoving = false;
            }
        }, TAG, true);

    }

    /**
     * Password-based counterpart of deleteRoutePic; its success path sends no RefreshDiskEvent.
     */
    public void deleteRoutePrivacyPic() {
        final AlbumDoc doc = lstDoc.get(getCurrentItem());
        JSONArray array = new JSONArray();
        array.put(doc.detailPic.url);
        final RouteDeletePrivacyRH rh = new RouteDeletePrivacyRH(context, password, array.toString());
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                lstDoc.remove(doc);
                adapter.notifyDataSetChanged();
                RouteGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
                context.sendBroadcast(new Intent("act.route.album.remove"));
                isRemoving = false;
                notifyRemoveAllBack();
            }

            @Override
            public void onError(Call call, IOException e) {
                isRemoving = false;
            }
        }, "", true);

    }

    /**
     * Fires deleteListener only once the list is empty; a delete that leaves other docs behind
     * does nothing here.
     */
    public void notifyRemoveAllBack() {
        if (lstDoc.size() == 0 && deleteListener != null) {
            deleteListener.onClick();
        }
    }

    /**
     * Returns the private-album folder for the signed-in user and password. The private
     * getParentPath and the adapter's getParentPath compute the same path.
     */
    public String getDocDirPath() {
        return FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), password);
    }


    /**
     * Only adds the current doc to the system selection map; nothing else is done here.
     */
    public void addToPrivacy() {
        AlbumDoc doc = lstDoc.get(getCurrentItem());
        SystemAlbumGlobalData.get().mapLocalPicSelect.put(doc.docId, doc);
    }


    /**
     * Progress events go out only when the player flag is set; otherwise the call does nothing.
     */
    private void sendProgress(int progress) {
        if (GlobalXUtil.get().getVideoPlayer()) {
            DownLoadProgressEvent.sendEventContext(context, progress);
        }
    }

    /**
     * Protected factory, so a subclass can supply its own adapter. The default one routes taps
     * back into this view, and its getPhotoDetail does nothing.
     */
    protected ViewPageAdapter newAdapter() {
        return new ViewPageAdapter(context, lstDoc, null, dataType, password, uid) {
            @Override
            public void getPhotoDetail(final AlbumDoc data) {

            }

            @Override
            public void toggleMenu() {
                // Each tap flips the flag, which starts as true, and passes the new value to
                // displayListener.
                showToggleMenu = !showToggleMenu;
                if (displayListener != null) {
                    displayListener.setSelect(showToggleMenu);
                }
            }

            @Override
            public void playSlide(AlbumDoc doc) {
                switch (dataType) {
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                    case 10:
                    case 11:

                        // When getHasDsWifi is true, playback goes through clickPlay or
                        // checkFileTypeAndPlay, just as from confirmDialog. Otherwise only an
                        // existing file can play: the local, download-folder and cache copies are
                        // checked in that order and a later match overrides an earlier one, so the
                        // cache copy wins when several exist. If none is found, confirmDialog is
                        // shown.
                        if (GlobalXUtil.get().getHasDsWifi()) {
                            if (!GlobalXUtil.get().getVideoPlayer()) {
                                clickPlay(false);
                            } else {
                                checkFileTypeAndPlay();
                            }
                        } else {
                            String path = "";
                            String routePath = FileMgr.getPictureDownPath() + File.separator + doc.detailPic.url.hashCode() + ".mp4";
                            String cachePath = FileMgr.getPictureCachePath(context) + File.separator + doc.detailPic.url.hashCode() + ".mp4";
                            String localPath = "";
                            switch (dataType) {
                                case 4:
                                    localPath = getParentPath() + File.separator + OPOTools.getLocalPath(doc.detailPic.url);
                                    break;
                                default:
                                    localPath = OPOTools.getLocalPath(doc.detailPic.url);
                                    break;
                            }
                            if (new File(localPath).exists()) {
                                path = localPath;
                            }
                            if (new File(routePath).exists()) {
                                path = routePath;
                            }
                            if (new File(cachePath).exists()) {
                                path = cachePath;
                            }
                            if (TextUtils.isEmpty(path)) {
                                confirmDialog.show();
                            } else {
                                startIntent(path);
                            }
                        }
                        break;
                    default:
                        // Other types go through clickPlay(true), which plays topPic.topUrl, taken
                        // from the privacy folder for type 2.
                        clickPlay(true);
                        break;
                }

            }

            @Override
            public String getParentPath() {
                return FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), password);
            }
        };
    }

    /**
     * isMP4 comes from checkFileTypeAndPlay, or is fixed by the caller. Types 2 and the default play
     * topPic.topUrl, with type 2 taking it from the privacy folder. Types 4, 5, 8, 9, 10 and 11
     * prefer a file already on disk.
     */
    private void clickPlay(boolean isMP4) {
        String path = "";
        AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        String routePath = FileMgr.getPictureDownPath() + File.separator + albumDoc.detailPic.url.hashCode() + ".mp4";
        String localPath = "";
        switch (dataType) {
            case 4:
                localPath = getParentPath() + File.separator + OPOTools.getLocalPath(albumDoc.detailPic.url);
                break;
            default:
                localPath = OPOTools.getLocalPath(albumDoc.detailPic.url);
                break;
        }

        switch (dataType) {
            case 2:
                path = getParentPath() + File.separator + albumDoc.topPic.topUrl;
                break;
            case 4:
                // When both copies exist, routePath overrides localPath.
                if (new File(localPath).exists() || new File(routePath).exists()) {
                    if (new File(localPath).exists()) {
                        path = localPath;
                    }
                    if (new File(routePath).exists()) {
                        path = routePath;
                    }
                } else {
                    // Streams from the server only when the player flag, isMP4 and getHasDsWifi
                    // are all true. The URL is the connect IP plus the video-range path, with the
                    // MD5 key and dsKey. Otherwise the video is downloaded and then played by
                    // playAndDownloadRouteVideo, and path stays "", so the startIntent call below
                    // does nothing.
                    if (GlobalXUtil.get().getVideoPlayer() && isMP4 && GlobalXUtil.get().getHasDsWifi()) {
                        path = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/video-range?key=%s&dsKey=%s",
                                FileMgr.getPrivacyMD5Path(context, albumDoc.detailPic.url, password), GlobalXUtil.get().getDsKey(context));
                    } else {
                        // isRemoving is shared with removePic, so a delete in flight also blocks
                        // this download, and the other way round.
                        if (isRemoving) {
                            return;
                        }
                        isRemoving = true;
                        playAndDownloadRouteVideo();
                    }
                }
                break;

            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                if (new File(localPath).exists() || new File(routePath).exists()) {
                    if (new File(localPath).exists()) {
                        path = localPath;
                    }
                    if (new File(routePath).exists()) {
                        path = routePath;
                    }
                } else {
                    if (GlobalXUtil.get().getVideoPlayer() && isMP4 && GlobalXUtil.get().getHasDsWifi()) {
                        // Same as type 4, but the key comes from getUidMD5Path using the doc's
                        // uid, with no password.
                        path = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/video-range?key=%s&dsKey=%s",
                                FileMgr.getUidMD5Path(context, albumDoc.uid, albumDoc.detailPic.url), GlobalXUtil.get().getDsKey(context));
                    } else {
                        if (isRemoving) {
                            return;
                        }
                        isRemoving = true;
                        playAndDownloadRouteVideo();
                    }
                }
                break;
            default:
                path = albumDoc.topPic.topUrl;
                break;
        }
        startIntent(path);
    }

    /**
     * Launches AdvancedPlayActivity with the path under "path". An empty or null path is ignored,
     * which the download branches of clickPlay rely on.
     */
    public void startIntent(String path) {
        Intent intent = new Intent(context, AdvancedPlayActivity.class);
        if (!TextUtils.isEmpty(path)) {
            intent.putExtra("path", path);
            context.startActivity(intent);
        }
    }

    /**
     * listener is read in onPageSelected and setSelect.
     */
    public void setChange(OnChangeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selection total after each setSelect toggle.
     */
    public void setOnSelectCountListener(OnSelectCountListener onSelectCountListener) {
        this.onSelectCountListener = onSelectCountListener;
    }


    public void setToggleMenu(OnChangeItemListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * Read only by notifyRemoveAllBack.
     */
    public void setDeleteListener(OnClickHelpListener deleteListener) {
        this.deleteListener = deleteListener;
    }


    /**
     * Restores the current privacy doc. It adds the source size to totalCopySize on the calling
     * thread, then copies on a new thread and posts SUCCESS to mHandler if isCopy is still set
     * afterwards. Type 3 docs copy topPic.topUrl and others copy detailPic.url.
     */
    private void copyAllFile() {
        copyDialog = new OPOProgressDialog(context);
        isCopy = true;
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        File file;
        if (albumDoc.type == 3) {
            String srcPath = getDocDirPath() + File.separator + albumDoc.topPic.topUrl;
            file = new File(srcPath);
        } else {
            file = new File(getDocDirPath() + File.separator + albumDoc.detailPic.url);
        }


        if (file.exists()) {
            totalCopySize += file.length();
        } else {
            // A missing source sets the total to 1; copyFile then copies nothing and clears
            // isCopy, so no progress or success message follows.
            totalCopySize = 1;
        }


        Thread thread = new Thread() {
            @Override
            public void run() {
                String srcPath;
                if (albumDoc.type == 3) {
                    srcPath = getDocDirPath() + File.separator + albumDoc.topPic.topUrl;
                    // The target name is the epoch second, so 1234567890123 ms gives "1234567890".
                    // Videos take the mime subtype after "/", so "video/mp4" gives ".mp4", while a
                    // type without "/" keeps the whole string because indexOf returns -1 and the
                    // substring starts at 0.
                    destPath = FileMgr.getPictureDownPath() + File.separator + (int) (System.currentTimeMillis() / 1000) + "." + albumDoc.mimeType.substring(albumDoc.mimeType.indexOf("/") + 1, albumDoc.mimeType.length());
                } else {
                    srcPath = getDocDirPath() + File.separator + albumDoc.detailPic.url;
                    // Pictures always get ".jpg", whatever their mime type.
                    destPath = FileMgr.getPictureDownPath() + File.separator + (int) (System.currentTimeMillis() / 1000) + ".jpg";

                }

                copyFile(srcPath, destPath);

                // isCopy is false after a stop, a missing source or an I/O error, so only a copy
                // that ran to the end reaches SUCCESS.
                if (isCopy) {
                    if (albumDoc.type == 3) {

                    }
                    mHandler.sendEmptyMessage(SUCCESS);
                }
            }
        };
        thread.start();
    }


    /**
     * Maps the menu title to a SHARE_MEDIA platform and shares getShareImg through ShareAction. A
     * null image shows a toast and stops. Titles must match exactly; an unknown title leaves type
     * -1 and shares to the default SHARE_MEDIA.QQ. Type 5 returns without sharing, and type 6
     * hands off to systemShare.
     */
    public void handleShare(String title) {
        UMImage image = getShareImg();
        if (image == null) {
            Toast.makeText(context, "无法分享", Toast.LENGTH_SHORT).show();
        } else {
            SHARE_MEDIA share_media = SHARE_MEDIA.QQ;
            int type = -1;
            switch (title) {
                case "QQ好友":
                    type = 0;
                    break;
                case "微博":
                    type = 1;
                    break;
                case "微信好友":
                    type = 2;
                    break;
                case "朋友圈":
                    type = 3;
                    break;
                case "QQ空间":
                    type = 4;
                    break;
                case "共享文件夹":
                    type = 5;
                    break;
                case "更多":
                    type = 6;
                    break;
            }
            switch (type) {
                case 0:
                    share_media = SHARE_MEDIA.QQ;
                    break;
                case 1:
                    share_media = SHARE_MEDIA.SINA;
                    break;
                case 2:
                    share_media = SHARE_MEDIA.WEIXIN;
                    break;
                case 3:
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case 4:
                    share_media = SHARE_MEDIA.QZONE;
                    break;
                case 5:
                    return;
                case 6:
                    systemShare();
                    return;
            }
            // ShareAction needs an Activity, which is taken from the current React context; the
            // callback only logs errors.
            new ShareAction(((ReactApplication) context.getApplicationContext()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getCurrentActivity()).setPlatform(share_media)
                    .withText("")
                    .withMedia(image)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            Log.d("shareError", throwable.getMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    }).share();
        }
    }

    /**
     * Shares the current doc through the system chooser as an ACTION_SEND_MULTIPLE list holding
     * one file Uri built from detailPic.url. Types 2, 3, 4, 5, 7, 10 and 11 add no Uri, so the
     * not-shareable toast is shown instead.
     */
    public void systemShare() {
        final AlbumDoc doc = lstDoc.get(getCurrentItem());
        final List<AlbumDoc> imageList = new ArrayList<>();
        imageList.add(doc);

        final ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (int i = 0; i < imageList.size(); i++) {
            switch (dataType) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 10:
                case 11:
                    break;
                default:
                    uriList.add(Uri.fromFile(new File(imageList.get(i).detailPic.url)));
                    break;
            }
        }
        if (uriList.size() == 0) {
            OPOToast.show(R.drawable.ic_warning, R.string.not_system_can_not_share);
        } else {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            shareIntent.setType("image/*");
            context.startActivity(Intent.createChooser(shareIntent, "分享到"));
        }
    }


    /**
     * Copies in 1 KB blocks and checks isCopy before each write. When isCopy is cleared it returns
     * at once, without closing the files and without adding to copySuccessSize. A missing source
     * copies nothing and, like a failed read or write, clears isCopy, so no success follows.
     */
    public void copyFile(String srcFile, String destFile) {
        File old;
        old = new File(srcFile);
        if (old.exists()) {
            // Reset for each file, while copySuccessSize keeps the bytes of earlier files.
            currentCopySize = 0;
            File copy = new File(destFile);
            RandomAccessFile rafRead;
            RandomAccessFile rafWrite;
            long startTime = System.currentTimeMillis();
            try {

                rafRead = new RandomAccessFile(old, "r");
                rafWrite = new RandomAccessFile(copy, "rw");
                byte[] bytes = new byte[1024];
                int len;
                // read fills up to 1024 bytes and returns -1 at end of file; only len bytes are
                // written, so the last short block is not padded.
                while ((len = rafRead.read(bytes)) != -1) {
                    if (isCopy) {
                        rafWrite.write(bytes, 0, len);
                        // Progress is measured by the destination file's current length.
                        currentCopySize = rafWrite.length();
                        // report progress at most every 1.5 seconds
                        if (System.currentTimeMillis() - startTime > 1500) {
                            startTime = System.currentTimeMillis();
                            // The percentage over all files is (done + current) * 100 / total in
                            // long arithmetic; for example, 0 plus 300 KB of 1200 KB gives 25.
                            // Multiplying before dividing keeps small fractions from rounding to
                            // 0. The division runs only after a write, so a zero-length source
                            // never reaches it.
                            mHandler.sendEmptyMessage((int) ((copySuccessSize + currentCopySize) * 100 / totalCopySize));
                        }
                    } else {
                        return;
                    }
                }
                System.out.println("复制完成");
                // Only a file copied to the end is added to copySuccessSize.
                copySuccessSize += rafWrite.length();
                rafRead.close();
                rafWrite.close();
            } catch (IOException e) {
                isCopy = false;
                e.printStackTrace();
            }
        } else {
            isCopy = false;
        }
    }

    /**
     * Builds the share image by dataType. It returns null for type 3 docs in type 2, type 4 and
     * the default case, and always for types 5 and 11. Types 3, 7 and 10 ask OPOTools.getImg,
     * passing 1 for type 3 docs and 0 otherwise.
     */
    private UMImage getShareImg() {
        final AlbumDoc child = lstDoc.get(getCurrentItem());
        UMImage image = null;
        switch (dataType) {
            case 2:
                image = new UMImage(context, new File(getParentPath() + File.separator + child.detailPic.url));
                if (child.type == 3) {
                    image = null;
                }
                break;
            case 3:
            case 7:
            case 10:
                int time = child.type == 3 ? 1 : 0;
                image = new UMImage(context, OPOTools.getImg(context, 2, time, child));
                break;
            case 4:
                int thumbType = child.type == 3 ? 1 : 0;
                // Type 4 uses a server URL: the picture path with the MD5 key, picType 2, fileType
                // 1 for type 3 docs or 0 otherwise, and dsKey. Locale.getDefault is used to format
                // the integers.
                image = new UMImage(context, GlobalXUtil.get().getConnectIP(context) + String.format(Locale.getDefault(), "/ds-app-serv/get-file/picture?key=%s&picType=%d&fileType=%d&dsKey=%s",
                        FileMgr.getPrivacyMD5Path(context, child.detailPic.url, password), 2, thumbType, GlobalXUtil.get().getDsKey(context)));
                if (child.type == 3) {
                    image = null;
                }
                break;
            case 5:
            case 11:
                image = null;
                break;
            default:
                image = new UMImage(context, new File(child.detailPic.url));
                if (child.type == 3) {
                    image = null;
                }
                break;
        }
        return image;
    }


    /**
     * Same path as getDocDirPath; clickPlay, playAndDownloadRouteVideo and getShareImg call it.
     */
    private String getParentPath() {
        return FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), password);
    }

    /**
     * Copies the current doc into a shared folder and reports through ShareToFolderFinishEvent. A
     * missing connect IP or dsKey fails at once. Type 0 uploads with the photo backup (doc type 1)
     * or the video backup (doc type 3), and any other doc type sends no event. Route types send
     * the URL list through RouteShareToFolderRH; type 2 and all other types fail. The folderId
     * parameter shadows the field.
     */
    public void shareToFolder(String folderId) {
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        String ip = GlobalXUtil.get().getConnectIP(context);
        String connectDsKey = GlobalXUtil.get().getDsKey(context);
        if (TextUtils.isEmpty(ip)) {
            ShareToFolderFinishEvent.sendFail(context, "没有成功连接路由路由器，请检查网络状态");
        } else if (TextUtils.isEmpty(connectDsKey)) {
            ShareToFolderFinishEvent.sendFail(context, "请先登录");
        } else {
            SystemAlbumPhotoBackup photoBackup = new SystemAlbumPhotoBackup() {
                @Override
                protected void callback(boolean success, AlbumDoc doc, long length, int code, String fileId) {
                    if (success) {
                        ShareToFolderFinishEvent.sendSuccess(context);
                    } else {
                        ShareToFolderFinishEvent.sendFail(context, "分享失败");
                    }
                }
            };
            SystemAlbumVideoBackup videoBackup = new SystemAlbumVideoBackup() {
                @Override
                protected void callBack(boolean success, AlbumDoc doc, long length, int code, String fileId) {
                    if (success) {
                        ShareToFolderFinishEvent.sendSuccess(context);
                    } else {
                        ShareToFolderFinishEvent.sendFail(context, "分享失败");
                    }
                }
            };
            switch (dataType) {
                case 0:
                    switch (albumDoc.type) {
                        case 1:
                            photoBackup.backup(context, ip, albumDoc, connectDsKey, folderId);
                            break;
                        case 3:
                            videoBackup.backup(context, ip, albumDoc, connectDsKey, folderId);
                            break;
                    }
                    break;
                case 2:
                    ShareToFolderFinishEvent.sendFail(context, "私密相册不可共享");
                    break;
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    JSONArray array = new JSONArray();
                    array.put(albumDoc.detailPic.url);
                    RouteShareToFolderRH rh = new RouteShareToFolderRH(context, folderId, array.toString());
                    OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
                        @Override
                        public void onSuccess(Call call, Response response) {
                            // onSuccess means a response arrived; isSuccessful, meaning an HTTP
                            // 2xx code, decides whether it counts as success.
                            if (response.isSuccessful()) {
                                ShareToFolderFinishEvent.sendSuccess(context);
                            } else {
                                ShareToFolderFinishEvent.sendFail(context, "分享失败");
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            ShareToFolderFinishEvent.sendFail(context, "分享失败，请检查网络");
                        }
                    }, TAG, true);
                    break;
                default:
                    ShareToFolderFinishEvent.sendFail(context, "不可分享");
                    break;

            }
        }
    }


    /**
     * Asks the server whether the current video is MP4 and passes the answer to clickPlay. A
     * failed request passes false, which leads clickPlay to a local copy or a download. Types
     * other than 4, 5, 8, 9, 10 and 11 leave the URL empty.
     */
    public void checkFileTypeAndPlay() {
        if (lstDoc.size() == 0) {
            return;
        }
        final AlbumDoc albumDoc = lstDoc.get(getCurrentItem());
        String url = "";
        switch (dataType) {
            case 4:
                url = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/file-type?key=%s&dsKey=%s", FileMgr.getPrivacyMD5Path(context, albumDoc.detailPic.url, password), GlobalXUtil.get().getDsKey(context));
                break;
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                url = GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/file-type?key=%s&dsKey=%s", FileMgr.getUidMD5Path(context, albumDoc.uid, albumDoc.detailPic.url), GlobalXUtil.get().getDsKey(context));
                break;
        }
        final FileTypeRH rh = new FileTypeRH(context, url);
        OkHttpUtils.getInstance().sendRequest(rh, new OkHttpRequestListener() {
            @Override
            public void onSuccess(Call call, Response response) {
                clickPlay(rh.isMP4);
            }

            @Override
            public void onError(Call call, IOException e) {
                clickPlay(false);
            }
        }, "", true);
    }

    /**
     * Cancels requests tagged TAG or DOWNLOAD_TAG so their callbacks do not run on a detached
     * view. Requests sent with an empty tag (checkFileTypeAndPlay, deleteRoutePrivacyPic) are not cancelled
     * here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag(DOWNLOAD_TAG);
    }


}
