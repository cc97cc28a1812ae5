/*
 * Turns the grouped photos held in the ClearLikePicData singleton into ListView rows: each
 * day-and-type group that has at least two pictures and is not ignored becomes one title row
 * followed by rows of three pictures, and the highest-scoring picture of each group is flagged.
 * setObjects builds the full flat list in objects, setCurrentObjects copies the first maxLength
 * groups into currentObjects, and getView renders from that copy. Selection state lives in the
 * singleton's selectClearLikeAlbums (single pictures) and selectClearLikeDay (whole groups); every
 * change to it ends by passing the new count to setChoiceSize. Ignoring a group records it in
 * mapIgnoreClearLikePic and rebuilds the list.
 */
package com.obsavio.clearlike;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.OPOTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClearLikeAdapter extends BaseAdapter {
    /**
     * View type codes returned by getItemViewType; getViewTypeCount reports two so ListView
     * recycles title rows and picture rows separately.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_PICS = 1;
    /**
     * Number of title entries seen by the last setCurrentObjects pass; when the list is cut off it
     * ends at maxLength + 1, otherwise it equals the group count.
     */
    public int currentLength;
    public static final int BASE_LENGTH = 10;
    private Context context;
    /**
     * Side length in pixels of each square thumbnail, computed once in the constructor.
     */
    private int pictureHeight;
    /**
     * Must not exceed the number of rows in IDS, since each picture row holds column slots and the
     * holder only binds IDS.length of them.
     */
    private int column = 3;  //一行显示多少张图片
    public int maxLength;  //设置最多能显示的组数
    /**
     * Total pictures in all groups built by setObjects, including groups later cut off by
     * maxLength.
     */
    public int picCount;

    /**
     * Entries are either a List<Integer> title of [time, identifyType] or an AlbumDoc[column] row
     * padded with nulls.
     */
    public List<Object> objects;  //所有数据
    public List<Object> currentObjects;  //当前显示的数据

    /**
     * The inner map is used as a set; setObjects skips any group found here.
     */
    public Map<Integer, Map<Integer, Integer>> mapIgnoreClearLikePic; //map<"day",map<"分类","分类">>  忽略掉的数据
    /**
     * Maps day to identify type to the url of the group's highest-scoring picture; filled once per
     * group by dealBestAlbumList and then kept, it excludes that picture from bulk selection and
     * shows its marker frame.
     */
    public Map<Integer, Map<Integer, String>> bestAlbumList;

    /**
     * One row per picture slot of a row layout: image view, best-marker frame, selection icon and
     * slot container, in the order ClearLikePicHolder reads them.
     */
    private static final int[][] IDS = {
            {R.id.item_pic_1, R.id.item_fl_1, R.id.item_pic_state_1, R.id.item_parent_1},
            {R.id.item_pic_2, R.id.item_fl_2, R.id.item_pic_state_2, R.id.item_parent_2},
            {R.id.item_pic_3, R.id.item_fl_3, R.id.item_pic_state_3, R.id.item_parent_3},
    };

    public ClearLikeAdapter(Context context) {
        this.context = context;
        maxLength = BASE_LENGTH;
        picCount = 0;
        // context must be assigned before this call because getPictureHeight reads a dimension
        // through it; column already holds 3 since field initialisers run before the constructor
        // body.
        pictureHeight = getPictureHeight();
        objects = new ArrayList<>();
        currentObjects = new ArrayList<>();
        mapIgnoreClearLikePic = new HashMap<>();
        bestAlbumList = new HashMap<>();
    }

    /**
     * With type 0, clears the group flags and adds every shown picture except each group's best
     * one to selectClearLikeAlbums, keeping selections already there; any other type empties both
     * selection maps. Only pictures in currentObjects are touched, so groups beyond maxLength keep
     * their state.
     */
    public void setToSelectType(int type) {
        if (type == 0) {
            ClearLikePicData.get().selectClearLikeDay.clear();
            for (Object currentObject : currentObjects) {
                if (currentObject instanceof AlbumDoc[]) {
                    AlbumDoc[] albumDocs = (AlbumDoc[]) currentObject;
                    for (AlbumDoc albumDoc : albumDocs) {
                        if (albumDoc != null) {
                            Integer aboutTime = albumDoc.aboutTime;
                            Integer identifyType = albumDoc.identifyType;
                            // urlCheck is true only for the picture whose url matches the recorded
                            // best url of its day and type; the containsKey checks guard the
                            // nested get against missing keys.
                            boolean urlCheck = (bestAlbumList.containsKey(aboutTime) && bestAlbumList.get(aboutTime).containsKey(identifyType)) && bestAlbumList.get(aboutTime).get(identifyType).equals(albumDoc.detailPic.url);
                            if (!urlCheck) {
                                // Creates the day map and the type map on demand so the docId ends
                                // up under selectClearLikeAlbums[time][type]; a docId already
                                // present is simply overwritten.
                                if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(aboutTime)) {
                                    if (ClearLikePicData.get().selectClearLikeAlbums.get(aboutTime).containsKey(identifyType)) {
                                        ClearLikePicData.get().selectClearLikeAlbums.get(aboutTime).get(identifyType).put(albumDoc.docId, albumDoc);
                                    } else {
                                        Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                                        albumDocMap.put(albumDoc.docId, albumDoc);
                                        ClearLikePicData.get().selectClearLikeAlbums.get(aboutTime).put(identifyType, albumDocMap);
                                    }
                                } else {
                                    Map<Integer, Map<String, AlbumDoc>> map = new HashMap<>();
                                    Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                                    albumDocMap.put(albumDoc.docId, albumDoc);
                                    map.put(albumDoc.identifyType, albumDocMap);
                                    ClearLikePicData.get().selectClearLikeAlbums.put(aboutTime, map);
                                }
                            }
                        }

                    }
                }
            }
        } else {
            ClearLikePicData.get().selectClearLikeDay.clear();
            ClearLikePicData.get().selectClearLikeAlbums.clear();
        }
        notifyDataSetChanged();
        setChoiceSize(getChoiceSize());
    }

    /**
     * Same bulk add as type 0 in setToSelectType but without clearing selectClearLikeDay first;
     * any other type only refreshes the list and the count.
     */
    public void addSelectType(int type) {
        if (type == 0) {
            for (Object currentObject : currentObjects) {
                if (currentObject instanceof AlbumDoc[]) {
                    AlbumDoc[] albumDocs = (AlbumDoc[]) currentObject;
                    for (AlbumDoc albumDoc : albumDocs) {
                        if (albumDoc != null) {
                            Integer aboutTime = albumDoc.aboutTime;
                            Integer identifyType = albumDoc.identifyType;
                            boolean urlCheck = (bestAlbumList.containsKey(aboutTime) && bestAlbumList.get(aboutTime).containsKey(identifyType)) && bestAlbumList.get(aboutTime).get(identifyType).equals(albumDoc.detailPic.url);
                            if (!urlCheck) {
                                if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(aboutTime)) {
                                    if (ClearLikePicData.get().selectClearLikeAlbums.get(aboutTime).containsKey(identifyType)) {
                                        ClearLikePicData.get().selectClearLikeAlbums.get(aboutTime).get(identifyType).put(albumDoc.docId, albumDoc);
                                    } else {
                                        Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                                        albumDocMap.put(albumDoc.docId, albumDoc);
                                        ClearLikePicData.get().selectClearLikeAlbums.get(aboutTime).put(identifyType, albumDocMap);
                                    }
                                } else {
                                    Map<Integer, Map<String, AlbumDoc>> map = new HashMap<>();
                                    Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                                    albumDocMap.put(albumDoc.docId, albumDoc);
                                    map.put(albumDoc.identifyType, albumDocMap);
                                    ClearLikePicData.get().selectClearLikeAlbums.put(aboutTime, map);
                                }
                            }
                        }

                    }
                }
            }
        }
        notifyDataSetChanged();
        setChoiceSize(getChoiceSize());
    }

    /**
     * Rebuilds objects and currentObjects from scratch and resets picCount. Groups are visited in
     * the order of listClearPicTimeIdentifyTime, and a group is kept only if it holds more than
     * one picture and is not ignored.
     */
    public void setObjects() {
        picCount = 0;
        objects = new ArrayList<>();
        currentObjects = new ArrayList<>();
        for (Integer time : ClearLikePicData.get().listClearPicTimeIdentifyTime) {
            if (ClearLikePicData.get().mapClearedPicIdentify.containsKey(time)) {
                for (Map.Entry<Integer, List<AlbumDoc>> identifyEntry : ClearLikePicData.get().mapClearedPicIdentify.get(time).entrySet()) {
                    if (identifyEntry.getValue().size() > 1 && !(mapIgnoreClearLikePic.containsKey(time) && mapIgnoreClearLikePic.get(time).containsKey(identifyEntry.getKey()))) {
                        final List<Integer> title = new ArrayList<>();
                        title.add(time);
                        title.add(identifyEntry.getKey());
                        objects.add(title);
                        // Runs before the time sort because it sorts the same list by score to
                        // pick the best picture; the sort below then reorders the list newest
                        // first, so only the recorded url keeps the score order.
                        dealBestAlbumList(time, identifyEntry);
                        Collections.sort(identifyEntry.getValue(), new Comparator<AlbumDoc>() {
                            @Override
                            public int compare(AlbumDoc album, AlbumDoc newAlbum) {
                                // Descending by time, so the newest picture comes first; equal
                                // times compare as 0.
                                return (album.time > newAlbum.time) ? -1 : ((album.time < newAlbum.time) ? 1 : 0);
                            }
                        });
                        final int size = identifyEntry.getValue().size();
                        picCount += size;
                        // Example: 7 pictures give ceil(7 / 3) = 3 rows, the last holding the
                        // seventh picture and two nulls that getChildView hides.
                        final int totalRow = (int) Math.ceil((float) size / column);  //每行显示3张
                        for (int r = 0; r < totalRow; r++) {
                            AlbumDoc[] docRow = new AlbumDoc[column];
                            for (int c = 0; c < column; c++) {
                                final int index = column * r + c;
                                AlbumDoc doc = null;
                                if (index < size) {
                                    doc = identifyEntry.getValue().get(index);
                                }
                                docRow[c] = doc;
                            }
                            objects.add(docRow);
                        }
                    }
                }
            }
        }
        setCurrentObjects();
    }

    /**
     * The condition holds only when no url is recorded yet for this day and type, so the first
     * best picture found stays fixed on later rebuilds. The list must be non-empty for get(0);
     * setObjects only calls this for groups of two or more.
     */
    private void dealBestAlbumList(final Integer aboutTime, Map.Entry<Integer, List<AlbumDoc>> identifyEntry) {
        if ((bestAlbumList.containsKey(aboutTime) && !bestAlbumList.get(aboutTime).containsKey(identifyEntry.getKey())) || !bestAlbumList.containsKey(aboutTime)) {
            Collections.sort(identifyEntry.getValue(), new Comparator<AlbumDoc>() {
                @Override
                public int compare(AlbumDoc album, AlbumDoc newAlbum) {
                    // Descending by score, so index 0 is the highest-scoring picture.
                    return (album.score > newAlbum.score) ? -1 : ((album.score < newAlbum.score) ? 1 : 0);
                }
            });
            if (bestAlbumList.containsKey(aboutTime)) {
                bestAlbumList.get(aboutTime).put(identifyEntry.getKey(), identifyEntry.getValue().get(0).detailPic.url);
            } else {
                Map<Integer, String> map = new HashMap<>();
                map.put(identifyEntry.getKey(), identifyEntry.getValue().get(0).detailPic.url);
                bestAlbumList.put(aboutTime, map);
            }
        }
    }

    /**
     * Takes effect on the next setCurrentObjects call.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Appends to whatever currentObjects holds; setObjects hands it a fresh empty list first.
     * Example with maxLength 10: the eleventh title raises currentLength to 11 and the loop stops
     * before adding it, so ten whole groups with all their picture rows are shown.
     */
    public void setCurrentObjects() {
        currentLength = 0;
        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.get(i);
            if (object instanceof List) {
                currentLength++;
            }
            if (currentLength > maxLength) {
                break;
            }
            currentObjects.add(object);
        }
        notifyDataSetChanged();
    }

    /**
     * Empty hook called with the selection count after every selection change; a subclass can
     * override it to show the count.
     */
    protected void setChoiceSize(int size) {

    }

    /**
     * Counts every docId in selectClearLikeAlbums over all days and types, including groups not in
     * currentObjects.
     */
    public int getChoiceSize() {
        int totalCount = 0;
        for (Map.Entry<Integer, Map<Integer, Map<String, AlbumDoc>>> dayEntry : ClearLikePicData.get().selectClearLikeAlbums.entrySet()) {
            for (Map.Entry<Integer, Map<String, AlbumDoc>> mapEntry : dayEntry.getValue().entrySet()) {
                for (Map.Entry<String, AlbumDoc> entry : mapEntry.getValue().entrySet()) {
                    totalCount++;
                }
            }
        }
        return totalCount;
    }

    @Override
    public int getCount() {
        return currentObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Title entries are the only List instances in currentObjects; everything else is an
        // AlbumDoc[] row.
        return currentObjects.get(position) instanceof List ? TYPE_TITLE : TYPE_PICS;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View itemView;
        switch (type) {
            case TYPE_PICS:   //照片
                itemView = getChildView(convertView, position);
                break;
            case TYPE_TITLE: //标语
                itemView = getGroupView(convertView, position);
                break;
            default:
                itemView = getGroupView(convertView, position);
                break;
        }
        return itemView;
    }

    /**
     * Binds a title row; the click listeners are replaced on every bind so they capture this row's
     * day and type even when the view is recycled.
     */
    private View getGroupView(View convertView, int pos) {
        ClearLikeTitleHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.clear_like_pic_item_1, null);
            holder = new ClearLikeTitleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClearLikeTitleHolder) convertView.getTag();
        }
        final List<Integer> titles = (List<Integer>) currentObjects.get(pos);
        final Integer time = titles.get(0);
        final Integer identifyType = titles.get(1);
        holder.timeTv.setText(OPOTools.convertTimeStamp2TimeStr(time, "yyyy-MM-dd"));
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItemChoice(time, identifyType);
            }
        });
        holder.ignoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreItemChoice(time, identifyType);
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the group icon calls dealChoiceDay to deselect the group when its flag
                // is set and to select it otherwise.
                if (ClearLikePicData.get().selectClearLikeDay.containsKey(time) && ClearLikePicData.get().selectClearLikeDay.get(time).containsKey(identifyType)) {
                    dealChoiceDay(titles, false);
                } else {
                    dealChoiceDay(titles, true);
                }
                notifyDataSetChanged();
            }
        });
        // The icon reflects selectClearLikeDay, which setChoice keeps in step when single pictures
        // change.
        if (ClearLikePicData.get().selectClearLikeDay.containsKey(time) && ClearLikePicData.get().selectClearLikeDay.get(time).containsKey(identifyType)) {
            holder.imageView.setImageResource(R.drawable.ic_pic_select);
        } else {
            holder.imageView.setImageResource(R.drawable.ic_pic_un_select);
        }
        return convertView;
    }

    /**
     * Binds one row of up to three pictures; convertView is a picture row here because
     * getViewTypeCount keeps the two layouts apart. Slot i of the array maps to slot i of the
     * holder, so the array length must match IDS.length.
     */
    private View getChildView(View convertView, int pos) {
        ClearLikePicHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.clear_like_pic_item_2, null);
            holder = new ClearLikePicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClearLikePicHolder) convertView.getTag();
        }
        final AlbumDoc[] albumDocs = (AlbumDoc[]) currentObjects.get(pos);
        for (int i = 0; i < albumDocs.length; i++) {
            final AlbumDoc albumDoc = albumDocs[i];
            if (albumDoc != null) {
                // The marker frame shows only on the group's best picture as recorded in
                // bestAlbumList.
                if (bestAlbumList.containsKey(albumDoc.aboutTime) && bestAlbumList.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType) && albumDoc.detailPic.url.equals(bestAlbumList.get(albumDoc.aboutTime).get(albumDoc.identifyType))) {
                    holder.frameLayouts[i].setVisibility(View.VISIBLE);
                } else {
                    holder.frameLayouts[i].setVisibility(View.GONE);
                }
                // Needed on every bind because a recycled view may have had this slot hidden for a
                // trailing null, and the holder starts slots as INVISIBLE.
                holder.parentRl[i].setVisibility(View.VISIBLE);
                holder.imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toClearLikeHDActivity(albumDoc.docId);
                    }
                });
                if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime) && ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType) && ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)) {
                    holder.stateIvs[i].setImageResource(R.drawable.ic_pic_select);
                } else {
                    holder.stateIvs[i].setImageResource(R.drawable.ic_pic_un_select);
                }
                holder.stateIvs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this docId in selectClearLikeAlbums, building the day and type
                        // maps when missing, so setChoice below finds them in place.
                        if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(albumDoc.aboutTime)) {
                            if (ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).containsKey(albumDoc.identifyType)) {
                                if (ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).containsKey(albumDoc.docId)) {
                                    ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).remove(albumDoc.docId);
                                } else {
                                    ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).get(albumDoc.identifyType).put(albumDoc.docId, albumDoc);
                                }
                            } else {
                                Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                                albumDocMap.put(albumDoc.docId, albumDoc);
                                ClearLikePicData.get().selectClearLikeAlbums.get(albumDoc.aboutTime).put(albumDoc.identifyType, albumDocMap);
                            }
                        } else {
                            Map<Integer, Map<String, AlbumDoc>> map = new HashMap<>();
                            Map<String, AlbumDoc> albumDocMap = new HashMap<>();
                            albumDocMap.put(albumDoc.docId, albumDoc);
                            map.put(albumDoc.identifyType, albumDocMap);
                            ClearLikePicData.get().selectClearLikeAlbums.put(albumDoc.aboutTime, map);
                        }
                        // Recomputes the group flag: selecting the last unselected picture marks
                        // the whole group, deselecting one clears it.
                        setChoice(albumDoc.aboutTime, albumDoc.identifyType);
                        notifyDataSetChanged();
                    }
                });
                // Loads the picture as a pictureHeight square, passing albumDoc.degree along with
                // the url.
                FrescoUtil.loadFile(albumDoc.detailPic.url, albumDoc.degree, holder.imageViews[i], pictureHeight, pictureHeight, new BaseControllerListener());
            } else {
                // Trailing nulls from the padding in setObjects hide their slot.
                holder.parentRl[i].setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Marks the group as ignored, rebuilds the singleton's clearLikeAlbumDocs from every group not
     * ignored, and passes each url of ignored groups still present in mapClearedPicIdentify to
     * updateClearPicData. Groups ignored earlier were already removed from that map, so their
     * pictures are not reported again.
     */
    private void ignoreItemChoice(final int time, int identifyType) {
        if (mapIgnoreClearLikePic.containsKey(time)) {
            mapIgnoreClearLikePic.get(time).put(identifyType, identifyType);
        } else {
            Map<Integer, Integer> map = new HashMap<>();
            map.put(identifyType, identifyType);
            mapIgnoreClearLikePic.put(time, map);
        }
        ClearLikePicData.get().clearLikeAlbumDocs.clear();
        for (Integer aboutTime : ClearLikePicData.get().listClearPicTimeIdentifyTime) {
            for (Map.Entry<Integer, List<AlbumDoc>> identifyEntry : ClearLikePicData.get().mapClearedPicIdentify.get(aboutTime).entrySet()) {
                if (mapIgnoreClearLikePic.containsKey(aboutTime)) {
                    if (!mapIgnoreClearLikePic.get(aboutTime).containsKey(identifyEntry.getKey())) {
                        for (AlbumDoc albumDoc : identifyEntry.getValue()) {
                            ClearLikePicData.get().clearLikeAlbumDocs.add(albumDoc);
                        }
                    } else {
                        for (AlbumDoc albumDoc : identifyEntry.getValue()) {
                            ClearLikePicData.get().updateClearPicData(albumDoc.detailPic.url);
                        }
                    }
                } else {
                    for (AlbumDoc albumDoc : identifyEntry.getValue()) {
                        ClearLikePicData.get().clearLikeAlbumDocs.add(albumDoc);
                    }
                }
            }
        }
        // Removed only after the loop so the just-ignored group's pictures are still visited
        // above.
        ClearLikePicData.get().mapClearedPicIdentify.get(time).remove(identifyType);
        setIgnore(time, identifyType);
        // The rebuild skips the ignored group both through this removal and through the
        // mapIgnoreClearLikePic check.
        setObjects();
    }

    /**
     * Drops the ignored group from both selection maps and removes any day entry left empty, so
     * getChoiceSize stops counting its pictures.
     */
    private void setIgnore(int time, int identifyType) {
        if (ClearLikePicData.get().selectClearLikeDay.containsKey(time) && ClearLikePicData.get().selectClearLikeDay.get(time).containsKey(identifyType)) {
            ClearLikePicData.get().selectClearLikeDay.get(time).remove(identifyType);
            if (ClearLikePicData.get().selectClearLikeDay.get(time).size() == 0) {
                ClearLikePicData.get().selectClearLikeDay.remove(time);
            }
        }
        if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(time) && ClearLikePicData.get().selectClearLikeAlbums.get(time).containsKey(identifyType)) {
            ClearLikePicData.get().selectClearLikeAlbums.get(time).remove(identifyType);
            if (ClearLikePicData.get().selectClearLikeAlbums.get(time).size() == 0) {
                ClearLikePicData.get().selectClearLikeAlbums.remove(time);
            }
        }
        setChoiceSize(getChoiceSize());
    }

    /**
     * Precondition: selectClearLikeAlbums must hold a map for this day and type, as the picture
     * click handler ensures, or the nested get fails. Example: a group of 4 with all 4 selected
     * gets its flag set; deselecting one gives 3 versus 4, so the flag is removed and an emptied
     * day entry is dropped.
     */
    public void setChoice(int time, int identifyType) {
        if (ClearLikePicData.get().selectClearLikeDay.containsKey(time)) {
            if (ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(time).get(identifyType).size()) {
                ClearLikePicData.get().selectClearLikeDay.get(time).put(identifyType, identifyType);
            } else if (ClearLikePicData.get().selectClearLikeDay.containsKey(time)) {
                ClearLikePicData.get().selectClearLikeDay.get(time).remove(identifyType);
                if (ClearLikePicData.get().selectClearLikeDay.get(time).size() == 0) {
                    ClearLikePicData.get().selectClearLikeDay.remove(time);
                }
            }
        } else {
            if (ClearLikePicData.get().selectClearLikeAlbums.get(time).get(identifyType).size() == ClearLikePicData.get().mapClearedPicIdentify.get(time).get(identifyType).size()) {
                Map<Integer, Integer> map = new HashMap<>();
                map.put(identifyType, identifyType);
                ClearLikePicData.get().selectClearLikeDay.put(time, map);
            }
        }
        setChoiceSize(getChoiceSize());
    }

    /**
     * With isChoice true, replaces any partial selection of the group with a fresh map of the
     * pictures found for it in mapClearedPicIdentify, the best one included, and sets the group
     * flag; with false, removes the group from both maps without dropping an emptied day entry.
     */
    private void dealChoiceDay(List<Integer> title, boolean isChoice) {
        Integer time = title.get(0);
        Integer identifyType = title.get(1);
        if (isChoice) {
            if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)) {
                ClearLikePicData.get().selectClearLikeAlbums.get(time).remove(identifyType);
            }
            Map<String, AlbumDoc> map = new HashMap<>();
            for (Map.Entry<Integer, List<AlbumDoc>> identifyEntry : ClearLikePicData.get().mapClearedPicIdentify.get(time).entrySet()) {
                if (identifyEntry.getKey() == identifyType) {
                    for (AlbumDoc albumDoc : identifyEntry.getValue()) {
                        map.put(albumDoc.docId, albumDoc);
                    }
                }
            }
            if (ClearLikePicData.get().selectClearLikeDay.containsKey(time)) {
                ClearLikePicData.get().selectClearLikeDay.get(time).put(identifyType, identifyType);
            } else {
                Map<Integer, Integer> dayMap = new HashMap<>();
                dayMap.put(identifyType, identifyType);
                ClearLikePicData.get().selectClearLikeDay.put(time, dayMap);
            }

            if (ClearLikePicData.get().selectClearLikeAlbums.containsKey(time)) {
                ClearLikePicData.get().selectClearLikeAlbums.get(time).put(identifyType, map);
            } else {
                Map<Integer, Map<String, AlbumDoc>> typeMap = new HashMap<>();
                typeMap.put(identifyType, map);
                ClearLikePicData.get().selectClearLikeAlbums.put(time, typeMap);
            }
        } else {
            ClearLikePicData.get().selectClearLikeAlbums.get(time).remove(identifyType);
            ClearLikePicData.get().selectClearLikeDay.get(time).remove(identifyType);
        }
        setChoiceSize(getChoiceSize());
    }

    /**
     * Empty hook for a tap on a thumbnail, given that picture's docId; a subclass can override it.
     */
    protected void toClearLikeHDActivity(String docId) {

    }

    /**
     * Empty hook for the delete button of a title row, given the row's day and type.
     */
    protected void deleteItemChoice(int time, int identifyType) {
    }

    /**
     * Splits the screen width into column squares with column + 1 gaps. Example: a width of 1080
     * and a padding of 12 give (1080 - 48) / 3 = 344; integer division drops any remainder.
     */
    protected final int getPictureHeight() {
        int screenWidth = AppInfoMgr.get().screenWidth;
        int columnSpace = context.getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding) * (column + 1);
        return (screenWidth - columnSpace) / column;
    }


    /**
     * Caches the views of the column slots of one picture row, indexed like IDS.
     */
    class ClearLikePicHolder {
        SimpleDraweeView[] imageViews = new SimpleDraweeView[IDS.length];
        FrameLayout[] frameLayouts = new FrameLayout[IDS.length];
        ImageView[] stateIvs = new ImageView[IDS.length];
        RelativeLayout[] parentRl = new RelativeLayout[IDS.length];


        public ClearLikePicHolder(View itemView) {
            // One params object is shared by all slots: a pictureHeight square with left and top
            // margins of al_item_lr_padding and a bottom margin of al_item_padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pictureHeight, pictureHeight);
            params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding), context.getResources().getDimensionPixelSize(R.dimen.al_item_lr_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.al_item_padding));
            for (int i = 0; i < IDS.length; i++) {
                imageViews[i] = (SimpleDraweeView) itemView.findViewById(IDS[i][0]);
                frameLayouts[i] = (FrameLayout) itemView.findViewById(IDS[i][1]);
                stateIvs[i] = (ImageView) itemView.findViewById(IDS[i][2]);
                parentRl[i] = (RelativeLayout) itemView.findViewById(IDS[i][3]);
                // Slots start invisible until getChildView shows or hides each one.
                parentRl[i].setVisibility(View.INVISIBLE);
                parentRl[i].setLayoutParams(params);
            }
        }

    }

    /**
     * Caches the title row's group check icon, date text and the ignore and delete buttons.
     */
    class ClearLikeTitleHolder {
        ImageView imageView;
        TextView timeTv, ignoreTv, deleteTv;

        public ClearLikeTitleHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.iv);
            timeTv = (TextView) view.findViewById(R.id.timeTv);
            ignoreTv = (TextView) view.findViewById(R.id.ignoreTv);
            deleteTv = (TextView) view.findViewById(R.id.deleteTv);
        }
    }

}
