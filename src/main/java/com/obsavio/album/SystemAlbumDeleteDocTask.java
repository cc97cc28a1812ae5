/*
 * Deletes the album docs selected in SystemAlbumGlobalData, both the files and their MediaStore
 * rows, then rebuilds the day and month groupings of every tag those docs belonged to.
 * doInBackground first copies all docs of the "all" tag, then deletes each selected doc while
 * collecting its folder and city tags. reset clears those tags' groupings and regroups the
 * remaining docs through grouping. It then updates counts and cover pictures in the shared folder
 * and address lists. After the work ends, onPostExecute hands off to ClearLikePicData.
 */
package com.obsavio.album;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixraro.kangaroo.R;
import com.obsavio.clearlike.ClearLikePicData;
import com.obsavio.clearlike.ClearLikePicDeleteUtils;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemAlbumDeleteDocTask extends AsyncTask<Void, Integer, Boolean> {
    private static final String TAG = SystemAlbumDeleteDocTask.class.getSimpleName();
    private Context context;
    private ContentResolver resolver;

    private List<AlbumDoc> lstAllDoc;
    /**
     * Same map object as the global selection, keyed by docId; reset reads its keys to skip
     * deleted docs, so it must still hold them when reset runs.
     */
    private Map<String, AlbumDoc> removeImages;
    /**
     * Cached addresses keyed by a "lat,lng" string; grouping uses it to replace the address of a
     * newly created day group.
     */
    private Map<String, Address> mapLatLngAddr;
    /**
     * One Calendar shared by every grouping call; each call resets it with setTimeInMillis before
     * reading fields.
     */
    private Calendar c;

    public SystemAlbumDeleteDocTask(Context context) {
        this.context = context;
        removeImages = SystemAlbumGlobalData.get().mapLocalPicSelect;
        lstAllDoc = new ArrayList<>();
        mapLatLngAddr = SystemAlbumGlobalData.get().mapLatLngAddr;
        c = Calendar.getInstance();
        this.resolver = context.getContentResolver();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        long s = System.currentTimeMillis();
        // Each mapTagDocs value is an Object[] of four containers: day keys, day key to docs,
        // month keys, month key to month docs.
        Object[] objs = SystemAlbumGlobalData.get().mapTagDocs.get(context.getString(R.string.all));
        List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) objs[0];
        Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) objs[1];
        // The docs are copied into lstAllDoc before reset, because clear empties these same list
        // and map objects in place.
        for (SystemAlbumGroup key : dayOutLstKey) {
            lstAllDoc.addAll(dayOutMapDoc.get(key));
        }
        // Used as a set of tags to rebuild; "all" is always added because every doc is listed
        // under it.
        Map<String, Boolean> mapGroup = new HashMap<>();
        mapGroup.put(context.getString(R.string.all), true);

        for (AlbumDoc doc : removeImages.values()) {
            String tag;
            // docs of type 3 keep their file path in topPic
            if (doc.type == 3) {
                tag = new File(doc.topPic.topUrl).getParentFile().getName();
            } else {
                tag = new File(doc.detailPic.url).getParentFile().getName();
            }
            mapGroup.put(tag, true);
            // Empty cities fall back to the "other" string, the same rule reset uses, so the tags
            // match when it regroups.
            tag = doc.address.city;
            if (TextUtils.isEmpty(tag)) {
                tag = context.getString(R.string.other);
            }
            mapGroup.put(tag, true);
            // Same path choice as the folder tag above: topPic for type 3, detailPic otherwise.
            String url = doc.type == 3 ? (doc.topPic.topUrl) : (doc.detailPic.url);
            ClearLikePicDeleteUtils.deleteImg(doc);
            new File(url).delete();


            // Removes the index row (a video's from the video table) whose DATA column equals the
            // deleted file path, so the gallery stops listing it.
            resolver.delete(doc.type == 3 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                    new String[]{url});
        }

        reset(mapGroup);
        long e = System.currentTimeMillis();
        Log.d(TAG, "删除，消耗时间:" + (e - s));
        return true;
    }

    /**
     * Empties the four containers in place, so any holder of those objects sees them empty. A tag
     * with no entry in mapTagDocs makes objs null, and the NullPointerException skips that tag.
     */
    private void clear(Map<String, Boolean> mapGroup) {
        if (mapGroup != null) {
            for (String key : mapGroup.keySet()) {
                Object[] objs = SystemAlbumGlobalData.get().mapTagDocs.get(key);
                try {
                    ((List<SystemAlbumGroup>) (objs[0])).clear();
                    ((Map<SystemAlbumGroup, List<AlbumDoc>>) (objs[1])).clear();
                    ((List<AlbumMonthGroup>) (objs[2])).clear();
                    ((Map<AlbumMonthGroup, List<AlbumMonthDoc>>) (objs[3])).clear();
                } catch (NullPointerException e) {
                    continue;
                }
            }
        }

    }

    /**
     * count starts at 1; grouping raises the count of the month list's last entry instead of
     * adding a new one when the next doc falls on the same day.
     */
    private AlbumMonthDoc convertDayDoc2MonthDoc(AlbumDoc dayDoc) {
        AlbumMonthDoc monthDoc = new AlbumMonthDoc();
        monthDoc.time = dayDoc.picTime;
        monthDoc.count = 1;
        monthDoc.degree = dayDoc.degree;
        monthDoc.id = dayDoc.docId;
        monthDoc.type = dayDoc.type;
        monthDoc.picture = dayDoc.detailPic;
        return monthDoc;
    }

    /**
     * Adds one to the tag's tally in mapRefreshGroup, and the first doc seen for a tag gives it
     * its cover picture. The doc is then appended to the tag's day and month structures. A tag
     * missing from mapTagDocs is still counted but not grouped, because the NullPointerException
     * is swallowed.
     */
    private void grouping(String tag, AlbumDoc doc, Map<String, GroupImage> mapRefreshGroup) {
        if (!mapRefreshGroup.containsKey(tag)) {
            GroupImage g = new GroupImage();
            g.imageCounts = 1;
            g.picture = doc.detailPic;
            mapRefreshGroup.put(tag, g);
        } else {
            GroupImage g = mapRefreshGroup.get(tag);
            g.imageCounts = g.imageCounts + 1;
        }
        try {
            Object[] objs = SystemAlbumGlobalData.get().mapTagDocs.get(tag);
            List<SystemAlbumGroup> dayOutLstKey = (List<SystemAlbumGroup>) objs[0];
            Map<SystemAlbumGroup, List<AlbumDoc>> dayOutMapDoc = (Map<SystemAlbumGroup, List<AlbumDoc>>) objs[1];
            List<AlbumMonthGroup> monthOutLstKey = (List<AlbumMonthGroup>) objs[2];
            Map<AlbumMonthGroup, List<AlbumMonthDoc>> monthOutMapDoc
                    = (Map<AlbumMonthGroup, List<AlbumMonthDoc>>) objs[3];

            // doc.time is in seconds, hence the multiply by 1000L; the long literal keeps the
            // product from overflowing int.
            c.setTimeInMillis(doc.time * 1000L);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added; the keys are built without zero
            // padding.
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);

            SystemAlbumGroup dayGroup = new SystemAlbumGroup();
            dayGroup.time = String.format("%d-%d-%d", year, month, day);
            // Day keys are appended in the order docs arrive, which is the order of lstAllDoc.
            if (!dayOutMapDoc.containsKey(dayGroup)) {
                dayGroup.address = doc.address;
                String latLng = dayGroup.address.lat + "," + dayGroup.address.lng;
                if (mapLatLngAddr.containsKey(latLng)) {
                    dayGroup.address = mapLatLngAddr.get(latLng);
                }
                dayOutLstKey.add(dayGroup);
                dayOutMapDoc.put(dayGroup, new ArrayList<>());
            }
            List<AlbumDoc> dayList = dayOutMapDoc.get(dayGroup);
            dayList.add(doc);

            // Built before the merge check, so it is thrown away when the doc merges into the
            // previous entry.
            AlbumMonthDoc monthDoc = convertDayDoc2MonthDoc(doc);
            AlbumMonthGroup monthGroup = new AlbumMonthGroup();
            monthGroup.time = String.format("%d-%d", year, month);
            if (!monthOutMapDoc.containsKey(monthGroup)) {
                monthOutLstKey.add(monthGroup);
                monthOutMapDoc.put(monthGroup, new ArrayList<>());
            }
            List<AlbumMonthDoc> monthList = monthOutMapDoc.get(monthGroup);
            int size = monthList.size();
            if (size > 0) {
                // Days are those of the local calendar. Only the last entry is compared, so
                // same-day docs merge only when they are adjacent.
                String lastDay = OPOTools.convertTimeStamp2TimeStr(monthList.get(size - 1).time, "yyyy-MM-dd");
                String currDay = OPOTools.convertTimeStamp2TimeStr(doc.time, "yyyy-MM-dd");
                if (lastDay.equals(currDay)) {
                    monthList.get(size - 1).count = monthList.get(size - 1).count + 1;
                    return;
                }
            }
            // A doc on a new day, or the first doc of the month, becomes its own entry.
            monthOutMapDoc.get(monthGroup).add(monthDoc);
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * clear must run first, since grouping only appends. Docs still in the selection, or whose
     * file is gone, are skipped. Each remaining doc always goes under "all", and under its folder
     * or city tag only if that tag was touched by the deletion.
     */
    private void reset(Map<String, Boolean> mapGroup) {
        clear(mapGroup);
        String allTag = context.getString(R.string.all);
        Map<String, GroupImage> mapRefreshGroup = new HashMap<>();
        for (AlbumDoc doc : lstAllDoc) {
            if (removeImages.containsKey(doc.docId) || !new File(doc.getFilePath()).exists()) {
                continue;
            }
            String folderTag;
            if (doc.type == 3) {
                folderTag = new File(doc.topPic.topUrl).getParentFile().getName();
            } else {
                folderTag = new File(doc.detailPic.url).getParentFile().getName();
            }
            String cityTag = doc.address.city;
            if (TextUtils.isEmpty(cityTag)) {
                cityTag = context.getString(R.string.other);
            }
            grouping(allTag, doc, mapRefreshGroup);
            if (mapGroup.containsKey(folderTag)) {
                grouping(folderTag, doc, mapRefreshGroup);
            }
            if (mapGroup.containsKey(cityTag)) {
                grouping(cityTag, doc, mapRefreshGroup);
            }
        }
        // Both lists are updated from the same tally map, looked up by each entry's folderName.
        refreshGroupList(SystemAlbumGlobalData.get().lstGroup, mapRefreshGroup);
        refreshGroupList(SystemAlbumGlobalData.get().lstAddress, mapRefreshGroup);
    }

    /**
     * Entries without a tally keep their old count and picture. Any entry whose picture file no
     * longer exists is dropped through the iterator, which avoids ConcurrentModificationException.
     */
    private void refreshGroupList(List<GroupImage> lstGroup, Map<String, GroupImage> mapGroup) {
        for (Iterator<GroupImage> it = lstGroup.iterator(); it.hasNext(); ) {
            GroupImage g = it.next();
            String tag = g.folderName;

            if (mapGroup.containsKey(tag)) {
                g.imageCounts = mapGroup.get(tag).imageCounts;
                g.picture = mapGroup.get(tag).picture;
            }
            if (!new File(g.picture.url).exists()) {
                it.remove();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the main thread after doInBackground returns; the Boolean result is not read
        // here.
        ClearLikePicData.get().dealIdentifyData();
    }
}
