/*
 * Scans the device's JPEG and PNG pictures and its videos off the main thread and sorts each one
 * into folder groups, city groups and per-tag day and month indexes, then publishes the results to
 * SystemAlbumGlobalData on the main thread and sends a refresh broadcast. doInBackground runs
 * scanVideoData first, then walks the picture cursor newest first and, through setVideoGroup,
 * slots in each video newer than the current picture; setLastVideoGroup adds the videos left over.
 * Every item goes through addGroup, grouping under "all" and under its folder name, and addCity,
 * which also calls grouping under its city. The mapLocalPic and mapLatLngAddr caches are only read
 * here.
 */
package com.obsavio.album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixraro.kangaroo.R;
import com.obsavio.util.FileMgr;
import com.obsavio.util.LogUtils;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 扫描手机系统相册全部图片
 **/
public class SystemAlbumScanAllTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Folder groups, with the "all" entry added before any folder group when a picture is seen.
     * Only the copy in SystemAlbumGlobalData is replaced, in onPostExecute.
     */
    public List<GroupImage> lstGroup;
    /**
     * Maps a folder name to its index in lstGroup. The indices stay valid only because lstGroup is
     * not sorted until the scan ends.
     */
    private Map<String, Integer> mapPathPos;
    private Context context;

    // ===============地理位置=====================================================================================================================
    public List<GroupImage> lstAddress;
    private static final String TAG = SystemAlbumScanAllTask.class.getSimpleName();
    private long startTime;
    /**
     * Maps a tag (the "all" label, a folder name or a city) to a four-element array: day group
     * keys in insertion order, day group to docs, month group keys in insertion order, and month
     * group to month docs.
     */
    public Map<String, Object[]> mapTagDocs;// 保存所有数据
    private Map<String, AlbumDoc> mapLocalPic;//保存所有的本地图片信息
    /**
     * 缓存
     */
    private Map<String, Address> mapLatLngAddr;
    /**
     * 记录时间
     */
    private long endTime;
    /**
     * 以下为视频
     */
    private Map<String, List<AlbumDoc>> videoDataMap;
    /**
     * One entry per video day, holding the time of that day's newest video. Because the video
     * cursor is newest first, this list is in descending order, which setVideoGroup relies on to
     * stop early.
     */
    private List<Integer> videoTimeList;
    private ContentResolver cr;
    /**
     * Reused by grouping for every doc. This is only possible because all grouping runs on the
     * single background thread.
     */
    private Calendar c;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public SystemAlbumScanAllTask(Context context) {
        this.context = context;
        mapPathPos = new HashMap<>();
        // The scan fills lists of its own, and onPostExecute puts their contents into the shared
        // ones, so readers never see them emptied or half-built. mapLocalPic and mapLatLngAddr are
        // shared caches.
        lstGroup = new ArrayList<>();
        lstAddress = new ArrayList<>();
        mapTagDocs = new HashMap<>();
        mapLocalPic = SystemAlbumGlobalData.get().mapLocalPic;
        mapLatLngAddr = SystemAlbumGlobalData.get().mapLatLngAddr;
        videoDataMap = new HashMap<>();
        mapCityExist = new HashMap<>();
        videoTimeList = new ArrayList<>();
        c = Calendar.getInstance();
        cr = context.getContentResolver();
    }

    /**
     * The month doc starts with count 1 and points to the same picture and topPic objects as the
     * day doc, so it does not copy them.
     */
    private AlbumMonthDoc convertDayDoc2MonthDoc(AlbumDoc dayDoc) {
        AlbumMonthDoc monthDoc = new AlbumMonthDoc();
        monthDoc.time = dayDoc.picTime;
        monthDoc.count = 1;
        monthDoc.degree = dayDoc.degree;
        monthDoc.id = dayDoc.docId;
        monthDoc.picture = dayDoc.detailPic;
        monthDoc.type = dayDoc.type;
        monthDoc.topPic = dayDoc.topPic;
        return monthDoc;
    }

    /**
     * 按照标签，时间分组 。
     *
     * @param albumDoc
     * @param tag
     */
    private void grouping(String tag, AlbumDoc albumDoc) {

        // The seconds value is widened to long before multiplying. For example, 1,700,000,000 ×
        // 1000 would overflow an int.
        c.setTimeInMillis(albumDoc.time * 1000L);
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, so March, stored as 2, becomes 3.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);

        List<SystemAlbumGroup> dayOutLstKey;//key
        List<AlbumMonthGroup> monthOutLstKey;
        Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc;//value
        Map<AlbumMonthGroup, List<AlbumMonthDoc>> monthOutMapDoc;

        // The first doc for a tag creates all four containers, and later docs reuse them through
        // the unchecked casts in the order listed for mapTagDocs.
        if (!mapTagDocs.containsKey(tag)) {
            dayOutLstKey = new ArrayList<>();
            monthOutLstKey = new ArrayList<>();
            dayOutMapDoc = new HashMap<>();
            monthOutMapDoc = new HashMap<>();
            mapTagDocs.put(
                    tag,
                    new Object[]{dayOutLstKey, dayOutMapDoc, monthOutLstKey,
                            monthOutMapDoc});
        } else {
            Object[] values = mapTagDocs.get(tag);
            dayOutLstKey = (List<SystemAlbumGroup>) values[0];
            dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) values[1];
            monthOutLstKey = (List<AlbumMonthGroup>) values[2];
            monthOutMapDoc = (Map<AlbumMonthGroup, List<AlbumMonthDoc>>) values[3];
        }

        SystemAlbumGroup dayGroup = new SystemAlbumGroup();
        // Parts are not zero-padded, so 7 March 2023 gives "2023-3-7".
        dayGroup.time = String.format("%d-%d-%d", year, month, day);
        if (!dayOutMapDoc.containsKey(dayGroup)) {
            dayGroup.address = albumDoc.address;
            // Only the first doc of a day sets the day's address. If the cache already resolved
            // its coordinates, for example key "31.2,121.5", that cached address is used instead.
            String key = dayGroup.address.lat + "," + dayGroup.address.lng;
            if (mapLatLngAddr.containsKey(key)) {
                dayGroup.address = mapLatLngAddr.get(key);
            }
            dayOutLstKey.add(dayGroup);
            dayOutMapDoc.put(dayGroup, new ArrayList<>());
        }
        dayOutMapDoc.get(dayGroup).add(albumDoc);

        AlbumMonthDoc monthDoc = convertDayDoc2MonthDoc(albumDoc);
        AlbumMonthGroup monGroup = new AlbumMonthGroup();
        monGroup.time = String.format("%d-%d", year, month);
        if (!monthOutMapDoc.containsKey(monGroup)) {
            monthOutLstKey.add(monGroup);
            monthOutMapDoc.put(monGroup, new ArrayList<>());
        }
        // The month list holds one entry per calendar day. For two docs from the same day in a
        // row, the first adds an entry with count 1 and the second raises it to 2 and adds
        // nothing.
        List<AlbumMonthDoc> lstDoc = monthOutMapDoc.get(monGroup);
        int size = lstDoc.size();
        if (size > 0) {
            // Days are those of the local calendar. Only the last entry is compared, so this merge
            // relies on docs arriving newest first.
            String yesterDay = OPOTools.convertTimeStamp2TimeStr(lstDoc.get(size - 1).time, "yyyy-MM-dd");
            String today = OPOTools.convertTimeStamp2TimeStr(albumDoc.time, "yyyy-MM-dd");
            if (yesterDay.equals(today)) {
                lstDoc.get(size - 1).count++;
                return;
            }
        }
        monthOutMapDoc.get(monGroup).add(monthDoc);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (FileMgr.isExistSDCard()) {
            if (mapTagDocs.size() != 0) {
                mapTagDocs.clear();
            }
            // Only JPEG and PNG rows are read, newest taken first. Both grouping's day merge and
            // setVideoGroup's early stop depend on that order.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
                            MediaStore.Images.Media.ORIENTATION},
                    "mime_type=? or mime_type=?",
                    new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            /**
             * 此处开始搞视频
             */
            scanVideoData();

            while (cursor.moveToNext()) {

                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                // Rows whose file is gone from storage are skipped and counted nowhere.
                if (new File(path).exists()) {
                    String tag = new File(path).getParentFile().getName();//path的父级目录的名称
                    // The id is derived from the path alone, so the same file maps to the same
                    // cache key in mapLocalPic on every scan.
                    String fileId = String.valueOf(path.hashCode());

                    AlbumDoc doc = null;
                    // A cached doc is reused as it is, and the cursor's date, orientation and
                    // location for that row are not read.
                    if (mapLocalPic.containsKey(fileId)) {
                        doc = mapLocalPic.get(fileId);
                    } else {
                        doc = new AlbumDoc();
                        long takenTime = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                        doc.degree = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                        doc.docId = fileId;

                        // DATE_TAKEN is in milliseconds and docs keep whole seconds.
                        doc.time = (int) (takenTime / 1000);
                        doc.picTime = doc.time;
                        doc.address.lng = cursor.getDouble(cursor
                                .getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                        doc.address.lat = cursor.getDouble(cursor
                                .getColumnIndex(MediaStore.Images.Media.LATITUDE));
                        doc.detailPic.url = path;
                        doc.detailPic.fileId = fileId;
                    }

                    // The "all" entry is made once, from the first picture still on storage. Its
                    // count grows by one per such picture and per added video.
                    if (lstGroup.isEmpty()) {
                        GroupImage group = new GroupImage();
                        group.folderName = context.getString(R.string.all);
                        group.picture.url = doc.detailPic.url;
                        // The "all" cover shares the picture's URL but gets its id with "0"
                        // appended, so it differs from the folder cover's id.
                        group.picture.fileId = doc.detailPic.fileId + "0";
                        lstGroup.add(group);
                    }
                    lstGroup.get(0).imageCounts++;
                    addGroup(tag, doc);
                    // Before this picture is grouped, every pending video taken strictly later is
                    // added, which keeps the combined order newest first.
                    setVideoGroup(doc.time, cursor.getPosition());
                    grouping(context.getString(R.string.all), doc);
                    grouping(tag, doc);
                    addCity(doc);
                }
            }
            cursor.close();
            // Adds the videos older than every picture, or all of them when no picture was found.
            setLastVideoGroup();
            Collections.sort(lstGroup);
            // Moves the "other" city group, used for docs without a city, to the end of
            // lstAddress. The other cities keep the order in which they were first seen.
            int removeIndex = -1;
            for (int i = 0; i < lstAddress.size(); i++) {
                if (lstAddress.get(i).folderName.equals(context.getString(R.string.other))) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex != -1) {
                GroupImage groupImage = lstAddress.remove(removeIndex);
                lstAddress.add(groupImage);
            }
            LogUtils.d("ScanTaskSize====" + lstGroup.size());
        }

        // Returns true in every case. Without an SD card the lists stay empty, so onPostExecute
        // empties the shared lists and drops every tag.
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        endTime =  System.currentTimeMillis();
        Log.d(TAG, "扫描耗时," + (endTime - startTime));
        SystemAlbumGlobalData data = SystemAlbumGlobalData.get();
        data.lstGroup.clear();
        data.lstGroup.addAll(lstGroup);
        data.lstAddress.clear();
        data.lstAddress.addAll(lstAddress);
        // Tags absent from this scan are removed, and the rest are replaced with the new arrays.
        data.mapTagDocs.keySet().retainAll(mapTagDocs.keySet());
        data.mapTagDocs.putAll(mapTagDocs);
        // The city grid and the open city lists read the new lists again.
        context.sendBroadcast(new Intent("act.system.album.addr_sort.refresh"));
    }

    /**
     * Walks the days from newest down and stops at the first day whose newest video is older than
     * the picture. For example, with picTime 1000 and same-day videos at 1200 and 900, the 1200
     * video is added and removed, and the 900 video waits for a later picture or
     * setLastVideoGroup.
     */
    private void setVideoGroup(int picTime, int position) {
        Iterator<Integer> it = videoTimeList.iterator();
        while (it.hasNext()) {
            int strTime = it.next();
            if (strTime >= picTime) {
                String key = OPOTools.convertTimeStamp2TimeStr(strTime, "yyyyMMdd");
                // An emptied day list is removed together with its time entry only on a later
                // call, so the two structures stay in step.
                if (videoDataMap.get(key).size() == 0){
                    videoDataMap.remove(key);
                    it.remove();
                    continue;
                }
                Iterator<AlbumDoc> itDoc = videoDataMap.get(key).iterator();
                while (itDoc.hasNext()){
                    AlbumDoc doc = itDoc.next();
                    String tag = new File(doc.topPic.topUrl).getParentFile().getName();
                    // The comparison is strict, so a video with the same second as the picture is
                    // placed after it.
                    if (doc.time > picTime){
                        addVideoGroup(tag, doc);
                        itDoc.remove();
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Applies the same steps a picture gets, including raising the count of lstGroup's first
     * entry.
     */
    private void addVideoGroup(String tag, AlbumDoc doc) {
        addGroup(tag, doc);
        grouping(context.getString(R.string.all), doc);
        grouping(tag, doc);
        lstGroup.get(0).imageCounts++;
        addCity(doc);
    }

    /**
     * The first doc of a folder becomes that folder's cover with count 1, and its list index is
     * stored so later docs only increase the count.
     */
    private void addGroup(String tag, AlbumDoc albumDoc) {
        if (!mapPathPos.containsKey(tag)) {
            mapPathPos.put(tag, lstGroup.size());

            GroupImage group = new GroupImage();

            group.folderName = tag;
            group.picture = albumDoc.detailPic;
            group.imageCounts = 1;

            lstGroup.add(group);
        } else {
            int tagPos = mapPathPos.get(tag);
            lstGroup.get(tagPos).imageCounts++;
        }
    }

    private Map<String, GroupImage> mapCityExist;

    /**
     * Docs without a city name are counted under the localized "other" label. The first doc of
     * each city becomes that city's cover, and the doc is also indexed by grouping under the city
     * name.
     */
    private void addCity(AlbumDoc albumDoc) {
        String city = albumDoc.address.city;
        if (TextUtils.isEmpty(city)) {
            city = context.getString(R.string.other);
        }
        //把图片和城市名绑定在一起
        if (!mapCityExist.containsKey(city)) {

            GroupImage groupImage = new GroupImage();
            groupImage.picture = albumDoc.detailPic;
            groupImage.folderName = city;
            groupImage.imageCounts = 1;
            lstAddress.add(groupImage);
            mapCityExist.put(city, groupImage);
        } else {
            mapCityExist.get(city).imageCounts++;
        }
        grouping(city, albumDoc);
    }

    /**
     * Everything setVideoGroup did not consume is added in day order, newest first. Both video
     * structures are then cleared.
     */
    private void setLastVideoGroup() {
        for (Integer str : videoTimeList) {
            String key = OPOTools.convertTimeStamp2TimeStr(str, "yyyyMMdd");
            for (AlbumDoc doc : videoDataMap.get(key)) {
                String tag = new File(doc.topPic.topUrl).getParentFile().getName();
                addGroup(tag, doc);
                grouping(context.getString(R.string.all), doc);
                grouping(tag, doc);
                lstGroup.get(0).imageCounts++;
                addCity(doc);
            }
        }
        videoDataMap.clear();
        videoTimeList.clear();
    }

    /**
     * 获取视频文件
     */
    private void scanVideoData() {

        // Reads every video row, newest first. Only files still on storage are kept.
        Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        while (videoCursor.moveToNext()) {
            String topUrl = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            if (new File(topUrl).exists()) {
                String mimeType = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String id = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                long duration = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                long modifyDate = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                long size = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                AlbumDoc albumDoc = null;
                // Videos are looked up in the shared cache by their media id, while pictures use
                // their path hash.
                if (mapLocalPic.containsKey(id)) {
                    albumDoc = mapLocalPic.get(id);
                } else {
                    albumDoc = new AlbumDoc();
                    albumDoc.type = 3;
                    albumDoc.topPic.topUrl = topUrl;
                    albumDoc.time = (int) (modifyDate / 1000);
                    albumDoc.mimeType = mimeType;
                    albumDoc.duration = duration;
                    // The size is whole kilobytes plus one, so 2048 bytes gives 3 and 0 bytes
                    // gives 1.
                    albumDoc.videoSize = (int) (size / 1024) + 1;
                    albumDoc.picTime = albumDoc.time;
                    albumDoc.address.lng = videoCursor.getDouble(videoCursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                    albumDoc.address.lat = videoCursor.getDouble(videoCursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                    String tempUrl = albumDoc.topPic.topUrl + albumDoc.time;
                    // detailPic points to a thumbnail file in the cache directory, named by the
                    // hash of the video path plus its time. SystemAlbumMonthListAdapterV2 creates
                    // that file when it does not exist yet.
                    String path = FileMgr.getDiskFileCacheDir(context, "video_img_cache") + File.separator + tempUrl.hashCode();
                    albumDoc.detailPic.url = path;
                    albumDoc.detailPic.fileId = id;
                    albumDoc.playTime = OPOTools.getPlayerTime(duration);
                    albumDoc.docId = id;
                }
                String key = OPOTools.convertTimeStamp2TimeStr(albumDoc.time, "yyyyMMdd");
                // Videos are bucketed per day as "yyyyMMdd", and the first video of a day records
                // the day's time in videoTimeList. Arriving newest first, each bucket is also in
                // descending order.
                if (videoDataMap.containsKey(key)) {
                    List<AlbumDoc> list = videoDataMap.get(key);
                    list.add(albumDoc);
                } else {
                    List<AlbumDoc> list = new ArrayList<>();
                    list.add(albumDoc);
                    videoDataMap.put(key, list);
                    videoTimeList.add(albumDoc.time);
                }
            }

        }
        if (videoCursor != null) {
            videoCursor.close();
        }
    }
}
