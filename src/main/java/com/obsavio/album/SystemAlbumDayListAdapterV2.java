/*
 * Adapts a flat list of SystemAlbumGroup day headers and AlbumDoc[] rows into a two-type list, so
 * a photo grid appears as a header followed by rows of up to four square cells. getView sends each
 * position to getGroupView or getChildView by getItemViewType, and each of these reuses a holder
 * stored as the recycled view's tag. Selection lives in mapLocalPicSelect, the map object read
 * from SystemAlbumGlobalData in the constructor, so picks made here land in that shared map.
 * Headers with coordinates but no district or street start a background address lookup, which is
 * marked in mapLatLngAddr while pending, appended to a disk cache on success, and then redrawn.
 * Subclasses decide upload mode, backup marks, cell clicks and what refreshes after a selection
 * change.
 */
package com.obsavio.album;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.FileMgr;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows belonging to a header run from the position after it up to the next header or the end
 * of data. Within a row, filled cells come first: the group walks stop at the first null.
 */
public abstract class SystemAlbumDayListAdapterV2 extends BaseAdapter {
    /**
     * These are the values getItemViewType returns, and BaseAdapter needs them in the range 0 to
     * getViewTypeCount() minus one, so a new type means raising that count too.
     */
    protected final int GROUP = 0;
    protected final int CHILD = 1;

    /**
     * The six id arrays are aligned by index, so slot i of a child row uses entry i of each. This
     * array's length sets column, and ChildViewHolder reads index 0 to column minus one of every
     * array, so none may be shorter.
     */
    private static final int[] PARENT_LAYOUT_IDS = {
            R.id.item_parent_1, R.id.item_parent_2,
            R.id.item_parent_3, R.id.item_parent_4,
    };
    private static final int[] PICTURE_IV_IDS = {
            R.id.item_pic_1, R.id.item_pic_2,
            R.id.item_pic_3, R.id.item_pic_4
    };
    private static final int[] FLAG_IV_IDS = {
            R.id.item_pic_state_1,
            R.id.item_pic_state_2,
            R.id.item_pic_state_3,
            R.id.item_pic_state_4
    };// 选择标志
    private static final int[] BACKUP_FLAG_IDS = {
            R.id.item_pic_backup_flag_1,
            R.id.item_pic_backup_flag_2,
            R.id.item_pic_backup_flag_3,
            R.id.item_pic_backup_flag_4
    };// 备份标志
    private static final int[] PLAYER = {
            R.id.item_player_1,
            R.id.item_player_2,
            R.id.item_player_3,
            R.id.item_player_4
    };// 视频播放
    private static final int[] PLAYER_TEXT = {
            R.id.item_player_text_1,
            R.id.item_player_text_2,
            R.id.item_player_text_3,
            R.id.item_player_text_4
    };// 视频时长

    /**
     * File that getCacheAddress rewrites with the full list of looked-up addresses.
     */
    private String addressCachePath; // 缓存地址的路径
    public Context context;
    public List<Object> data; //SystemAlbumGroup or AlbumDoc[]
    public int column;
    public int pictureHeight;
    public boolean isSelectOnePic;
    /**
     * Keyed by docId, and shared through SystemAlbumGlobalData, so it holds picks from every group
     * and not only the ones on screen.
     */
    public Map<String, AlbumDoc> mapLocalPicSelect;
    /**
     * Keyed by "lat,lng". An entry is put in before a lookup starts, which marks the lookup as in
     * flight.
     */
    public Map<String, Address> mapLatLngAddr;
    public int currYear;

    public SystemAlbumDayListAdapterV2(Context context, List<Object> data) {
        this.addressCachePath = FileMgr.getSystemAlbumAddressConfig(context);
        this.context = context;
        this.data = data;
        this.column = PARENT_LAYOUT_IDS.length;
        this.currYear = OPOTools.getCurrYear();
        // getPictureHeight reads context and column, so it must run after both are assigned above.
        this.pictureHeight = getPictureHeight();
        this.isSelectOnePic = SystemAlbumGlobalData.get().isSelectOnePic;
        this.mapLocalPicSelect = SystemAlbumGlobalData.get().mapLocalPicSelect;
        this.mapLatLngAddr = SystemAlbumGlobalData.get().mapLatLngAddr;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Returns the side of a square cell. Example: screen width 1080, upload_grid_space 5 px
     * (doubled to 10) and padding 12: (1080 - 24 - 3*10) / 4 = 1026 / 4 = 256 after integer
     * division.
     */
    protected final int getPictureHeight() {
        int w = AppInfoMgr.get().screenWidth;
        int space = context.getResources().getDimensionPixelSize(R.dimen.upload_grid_space) * 2;
        int lr_padding = context.getResources().getDimensionPixelSize(R.dimen.item_1_lr_padding);
        int h = (w - lr_padding * 2 - (column - 1) * space) / column;
        return h;
    }

    /**
     * The argument must be a different list from data, because passing data itself would clear it
     * before the copy and leave it empty. No notifyDataSetChanged is called here, so the caller
     * must redraw.
     */
    public void resetData(List<Object> data) {
        this.data.clear();
        this.data.addAll(data);
    }

    /**
     * 返回包含该docId的行的index位置
     */
    public int getSelectionFromDocId(String docId) {
        // Returns 0 both when docId is in no row and when data is empty, which cannot be told
        // apart from a match in row 0. The inner break only leaves the current row, so the last
        // matching row wins.
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            Object obj = data.get(i);
            if (obj instanceof AlbumDoc[]) {
                AlbumDoc[] a = (AlbumDoc[]) obj;
                for (int j = 0; j < a.length; j++) {
                    if (a[j] != null && a[j].docId.equals(docId)) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a header is treated as a row and cast to AlbumDoc[] in
        // getChildView.
        return getItem(position) instanceof SystemAlbumGroup ? GROUP : CHILD;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item gets id 0. That only works because BaseAdapter's hasStableIds stays false.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case GROUP:
                convertView = getGroupView(convertView, position);
                break;
            case CHILD:
                convertView = getChildView(convertView, position);
                break;
            // Unreachable while getItemViewType returns only GROUP or CHILD.
            default:
                convertView = getGroupView(convertView, position);
                break;
        }
        return convertView;
    }

    protected View getGroupView(View convertView, final int pos) {
        final GroupViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.system_album_day_list_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final SystemAlbumGroup group = (SystemAlbumGroup) getItem(pos);
        Address addr = group.address;
        String strTime = group.getFinalTime(context, currYear);
        // The divider above a header is hidden only for the first position, and is set again on
        // every bind so a recycled view gets the right state.
        if(pos==0){
            holder.view_line.setVisibility(View.GONE);
        }else{
            holder.view_line.setVisibility(View.VISIBLE);
        }
        // A coordinate of exactly 0 on either axis counts as no location, and the header then
        // shows the time alone.
        if (addr.lat == 0 || addr.lng == 0) {
            holder.cityAndDistr.setVisibility(View.GONE);
            holder.timeAndStreet.setText(strTime);
        } else {
            holder.cityAndDistr.setVisibility(View.VISIBLE);
            // Coordinates are known but not yet resolved. The time is shown, the city text is
            // cleared, and a lookup starts once per key until it fails.
            if (TextUtils.isEmpty(addr.district) && TextUtils.isEmpty(addr.street)) {
                holder.timeAndStreet.setText(strTime);
                holder.cityAndDistr.setText("");
                // Built from Java's double-to-string forms, for example lat 31.2 and lng 121.5
                // give "31.2,121.5". It must match the key requestAddress is given.
                final String key = group.address.lat + "," + group.address.lng;
                if (!mapLatLngAddr.containsKey(key)) {
                    requestAddress(key, addr);
                }
            } else {
                if (TextUtils.isEmpty(addr.district)) {
                    holder.cityAndDistr.setText(addr.city);
                } else {
                    holder.cityAndDistr.setText(String.format("%s-%s", addr.city, addr.district));
                }
                // The literal text "null" is treated the same as an empty street.
                if (TextUtils.isEmpty(addr.street) || addr.street.equals("null")) {
                    holder.timeAndStreet.setText(strTime);
                } else {
                    holder.timeAndStreet.setText(String.format("%s  %s", strTime, addr.street));
                }
            }
        }
        // The listener is dropped as well as hidden, so a recycled header keeps no click handler
        // from a multi-select bind.
        if (isSelectOnePic) {//如果是选择一张图片
            holder.switchTV.setVisibility(View.INVISIBLE);
            holder.switchTV.setOnClickListener(null);
        } else {//多选
            if (!SystemAlbumGlobalData.get().isSelecting) {
                holder.switchTV.setVisibility(View.INVISIBLE);
            } else {
                holder.switchTV.setVisibility(View.VISIBLE);
                // Counts the selected docs under this header. When it equals group.count, for
                // example 6 of 6, the toggle reads as cancel and a click deselects the whole
                // group. The click uses this value from the last bind.
                final int count = getSelectCount(pos);
                if (count == group.count) {
                    holder.switchTV.setText(R.string.choice_cancel);
                } else {
                    holder.switchTV.setText(R.string.system_album_choice);
                }
                holder.switchTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (count == group.count) {
                            selectOrUnSelectGroup(pos, false);
                        } else {
                            selectOrUnSelectGroup(pos, true);
                        }
                        // The group walk changes only the map. Redrawing is left to the subclass
                        // hook.
                        refreshOtherView();
                    }
                });
            }
        }
        // Stored under a separate key so the holder tag set above is not replaced.
        convertView.setTag(R.id.adapter_data, group);
        return convertView;
    }
    /**
     * Walks the rows after header pos until the next header. Deselecting removes every doc.
     * Selecting outside upload mode adds every doc. In upload mode it collects unselected
     * non-video docs and adds them only if the total stays at most 20. Example: 18 selected plus 3
     * new gives 21, so the message is shown and none are added.
     */
    protected void selectOrUnSelectGroup(int pos, boolean isSelect) {
        List<AlbumDoc> selectDocs = new ArrayList<AlbumDoc>();
        for (int i = pos + 1; i < getCount(); i++) {
            Object obj = getItem(i);
            if (obj instanceof SystemAlbumGroup) {
                break;
            } else {
                AlbumDoc[] rowDoc = (AlbumDoc[]) obj;
                for (int j = 0; j < rowDoc.length; j++) {
                    AlbumDoc doc = rowDoc[j];
                    if (doc == null) {
                        // The first null slot ends the row, because filled cells come first.
                        break;
                    } else {
                        if (isSelect) {
                            if (!isUploading()) {
                                mapLocalPicSelect.put(doc.docId, doc);
                            } else {
                                // Type 3 is video (see getChildView). Already selected docs are
                                // skipped so they do not count twice against the limit.
                                if(doc.type!=3 && !mapLocalPicSelect.containsKey(doc.docId)) {
                                    selectDocs.add(doc);
                                }
                            }
                        } else {
                            mapLocalPicSelect.remove(doc.docId);
                        }
                    }
                }
            }
        }
        if(selectDocs.size()>0){
            if(mapLocalPicSelect.size()+selectDocs.size()>20) {
                Toast.makeText(context,context.getString(R.string.upload_pic_max_desc, 1),Toast.LENGTH_SHORT).show();
            } else {
                for(final AlbumDoc doc : selectDocs) {
                    mapLocalPicSelect.put(doc.docId, doc);
                }
            }
        }
    }
    protected int getSelectCount(int pos) {
        int count = 0;
        for (int i = pos + 1; i < getCount(); i++) {
            Object obj = getItem(i);
            if (obj instanceof SystemAlbumGroup) {
                break;
            } else if (obj instanceof AlbumDoc[]){
                AlbumDoc[] rowDoc = (AlbumDoc[]) obj;
                for (int j = 0; j < rowDoc.length; j++) {
                    AlbumDoc doc = rowDoc[j];
                    if (doc == null) {
                        break;
                    } else {
                        if (mapLocalPicSelect.containsKey(doc.docId)) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * lat and lng are copied before the lookup so end() can write them back onto doc.address. The
     * key goes into the map before start(), so later binds of this header do not start a second
     * lookup.
     */
    protected void requestAddress(final String key, final Address address) {
        final AlbumDoc doc = new AlbumDoc();
        doc.address = address;
        final double lng = address.lng;
        final double lat = address.lat;
        Log.d("adapter", "requestAddress: put");
        // The value stored is the header's own Address object.
        mapLatLngAddr.put(key, address);
        BatchLocation batchLocation = new BatchLocation(context, doc) {
            @Override
            protected void end() {
                if (result) {
                    doc.address.lat = lat;
                    doc.address.lng = lng;
                    getCacheAddress(doc.address);
                    notifyDataSetChanged();
                } else {
                    // Dropping the key on failure lets a later bind of the header try again. On
                    // success the key stays, so there is no second lookup.
                    mapLatLngAddr.remove(key);
                }
            }
        };
        batchLocation.start();
    }
    /**
     * 将地址追加到磁盘缓存
     */
    private void getCacheAddress(Address address) {
        if(!TextUtils.isEmpty(address.city)) {
            List<Address> addressAlbum = new ArrayList<Address>();
            SystemAlbumGlobalData.get().readAddressAlbumDisk(addressAlbum);
            addressAlbum.add(address);
            OPOTools.writeOPONodeList2DiskCache(addressAlbum, addressCachePath);
        }
    }
    protected View getChildView(View convertView, int pos) {
        final ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.system_album_day_list_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Index i also addresses the holder arrays of length column, so a row may hold at most
        // column entries.
        final AlbumDoc[] rowDoc = (AlbumDoc[]) getItem(pos);
        for (int i = 0; i < rowDoc.length; i++) {
            final int position = pos;
            final AlbumDoc doc = rowDoc[i];
            if (doc != null) {
                holder.parents[i].setVisibility(View.VISIBLE);
                // The flags are hidden first so a recycled cell shows no stale mark before
                // visibility is set again below.
                holder.flags[i].setVisibility(View.GONE);
                holder.backupFlags[i].setVisibility(View.INVISIBLE);
                // For example, fileId "abc" gives "abc_thumb". The base setImg ignores it, and
                // overrides may use it.
                final String fileId = String.format("%s_%s", doc.detailPic.fileId, "thumb");
                final String path = doc.detailPic.url;
                final SimpleDraweeView iv = holder.pictures[i];
                // The cell's current path, so a late thumbnail is shown only if the cell was not
                // reused for another doc meanwhile.
                iv.setTag(path);
                if (doc.type == 3) {//视频
                    holder.player[i].setVisibility(View.VISIBLE);
                    holder.playerTxt[i].setText(doc.playTime);
                    File file = new File(doc.detailPic.url);
                    // When no thumbnail file exists at detailPic.url, the cell is cleared and one
                    // is made from topPic.topUrl in the background; the picture is set only if
                    // that succeeds.
                    if(!file.exists()) {//截图并保存
                        // Clears the cell so a thumbnail from the view's previous doc is not shown
                        // while the new one is made.
                        iv.setImageURI((String) null);
                        MakeVideoThubnailTask thumbnail = new MakeVideoThubnailTask(context, doc.topPic.topUrl, doc.detailPic.url) {
                            @Override
                            protected void onPostExecute(Boolean bool) {
                                if(bool && path.equals(iv.getTag())) {
                                    setImg(path, doc.degree, iv, fileId, position);
                                }
                            }
                        };
                        thumbnail.execute();
                    } else {
                        setImg(path, doc.degree, iv, fileId, position);
                    }
                } else {
                    holder.player[i].setVisibility(View.GONE);
                    setImg(path, doc.degree, iv, fileId, position);
                }
                // Rebound on every bind so a recycled cell reports its current doc and row.
                holder.pictures[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDoc(doc, position);
                    }
                });
                // The tick mark shows only in multi-select mode while selecting is on.
                if (isSelectOnePic) {
                    holder.flags[i].setVisibility(View.INVISIBLE);
                } else {
                    if (!SystemAlbumGlobalData.get().isSelecting) {
                        holder.flags[i].setVisibility(View.INVISIBLE);
                    } else {
                        holder.flags[i].setVisibility(View.VISIBLE);
                        if (mapLocalPicSelect.containsKey(doc.docId)) {
                            holder.flags[i].setImageResource(R.drawable.ic_pic_select);
                        } else {
                            holder.flags[i].setImageResource(R.drawable.ic_pic_un_select);
                        }
                        // Backup flags show only while selecting.
                        if(isShowBackupFlag(doc)){//显示备份标记
                            holder.backupFlags[i].setVisibility(View.VISIBLE);
                        } else {
                            holder.backupFlags[i].setVisibility(View.INVISIBLE);
                        }
                        holder.flags[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap toggles the doc. Outside upload mode there is no limit. In
                                // upload mode, with 20 already selected, 20 + 1 > 20 and the tap
                                // adds nothing, but refreshOtherView still runs.
                                if (mapLocalPicSelect.containsKey(doc.docId)) {
                                    mapLocalPicSelect.remove(doc.docId);
                                } else {
                                    boolean canAdd = true;
                                    if(isUploading()) {
                                        if(mapLocalPicSelect.size()+1>20) {
                                            canAdd = false;
                                        }
                                    }
                                    if(canAdd) {
                                        mapLocalPicSelect.put(doc.docId, doc);
                                    }
                                }
                                refreshOtherView();
                            }
                        });
                        // An invisible view gets no taps, so videos cannot be ticked here during
                        // upload, although any earlier selection of them is kept.
                        if(isUploading()) {//上传时不能选择视频
                            if(doc.type==3) {
                                holder.flags[i].setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            } else {
                // GONE removes the empty slot from layout. The filled cells keep their fixed width
                // from ChildViewHolder.
                holder.parents[i].setVisibility(View.GONE);
            }
        }
        // Lets code that holds only the view get back this row's docs.
        convertView.setTag(R.id.adapter_data, rowDoc);
        return convertView;
    }

    /**
     * Loads the picture into a square of pictureHeight, turned by degree. fileId and position are
     * not used here and are left for overrides.
     */
    protected void setImg(String path, int degree, SimpleDraweeView iv, String fileId, int position) {//设置封面
        FrescoUtil.loadFile(path, degree, iv, pictureHeight, pictureHeight, new BaseControllerListener());
    }
    protected abstract boolean isShowBackupFlag(AlbumDoc doc);
    /**
     * Called after each selection change made by this class, which itself calls no
     * notifyDataSetChanged for those changes.
     */
    protected abstract void refreshOtherView();
    protected abstract void onClickDoc(AlbumDoc doc, int pos);
    /**
     * True turns on the 20-item limit and the exclusion of videos, both for whole-group selection
     * and for single taps.
     */
    protected abstract boolean isUploading();
    public class GroupViewHolder {
        public TextView cityAndDistr;
        public TextView timeAndStreet;
        public TextView switchTV;
        public View view_line;
        public GroupViewHolder(View v) {
            cityAndDistr = (TextView) v.findViewById(R.id.city_and_distr);
            timeAndStreet = (TextView) v.findViewById(R.id.time_and_street);
            switchTV = (TextView) v.findViewById(R.id.selector_switch);
            view_line=v.findViewById(R.id.view_line);
        }
    }

    public class ChildViewHolder {
        /**
         * Sized from the outer adapter's column when the holder is built, so column must not
         * change while holders exist.
         */
        public RelativeLayout[] parents = new RelativeLayout[column];
        public SimpleDraweeView[] pictures = new SimpleDraweeView[column];
        public ImageView[] flags = new ImageView[column];
        public ImageView[] backupFlags = new ImageView[column];
        public RelativeLayout[] player = new RelativeLayout[column];
        public TextView[] playerTxt = new TextView[column];

        public ChildViewHolder(View v) {
            for (int i = 0; i < column; i++) {
                parents[i] = (RelativeLayout) v.findViewById(PARENT_LAYOUT_IDS[i]);
                // The cast requires each cell to be a child of a LinearLayout. Width and height
                // both become pictureHeight, which makes every cell square.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parents[i].getLayoutParams();
                layoutParams.width = pictureHeight;
                layoutParams.height = pictureHeight;
                pictures[i] = (SimpleDraweeView) v.findViewById(PICTURE_IV_IDS[i]);
                flags[i] = (ImageView) v.findViewById(FLAG_IV_IDS[i]);
                backupFlags[i] = (ImageView) v.findViewById(BACKUP_FLAG_IDS[i]);

                player[i] = (RelativeLayout) v.findViewById(PLAYER[i]);
                playerTxt[i] = (TextView) v.findViewById(PLAYER_TEXT[i]);
            }
        }
    }
}
