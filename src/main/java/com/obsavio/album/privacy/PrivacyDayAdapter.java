/*
 * Binds the private album's day list, where each item is either a SystemAlbumGroup header for one
 * day or an AlbumDoc[] row of pictures and videos. Headers show the time and, when coordinates
 * exist, a city, district and street line; an address that is not resolved yet is fetched through
 * BatchLocation and the list is redrawn on success. In selection mode, headers offer select-all or
 * cancel for their day and each picture gets a tick flag backed by mapLocalPicSelect, keyed by
 * docId. Subclasses supply the file directory through getDocParentPath and may override the empty
 * hooks to react to taps, selection changes and upload mode.
 */
package com.obsavio.album.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.Address;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumGroup;
import com.obsavio.album.BatchLocation;
import com.obsavio.album.MakeVideoThubnailTask;
import com.obsavio.album.SystemAlbumDayListAdapterV2;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 私密相册day list适配器
 */
public abstract  class PrivacyDayAdapter extends SystemAlbumDayListAdapterV2 {

    /**
     * Decides whether headers show the select switch and pictures show tick flags; it changes only
     * through setSelecting.
     */
    private boolean isSelecting;//是否在选择状态

    /**
     * Each instance builds its own empty selection and address maps, so picks are not shared with
     * other adapters.
     */
    public PrivacyDayAdapter(Context context, List<Object> datas) {
        super(context, datas);
        mapLocalPicSelect = new HashMap<>();
        mapLatLngAddr = new HashMap<>();
    }

    /**
     * Every toggle, on or off, drops all current selections before the whole list is rebound.
     */
    public void setSelecting(boolean isSelecting) {
        this.isSelecting = isSelecting;
        mapLocalPicSelect.clear();
        notifyDataSetChanged();
    }

    /**
     * Type 0 is a day header and type 1 a row of docs; getGroupView and getChildView rely on this
     * split to cast the item.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        return object instanceof AlbumGroup ? 0 : 1;
    }

    @Override
    protected View getGroupView(View convertView, final int pos) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.system_album_day_list_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (GroupViewHolder) convertView.getTag();
        // The item at a header position must be a SystemAlbumGroup for this cast to hold.
        SystemAlbumGroup group = (SystemAlbumGroup) getItem(pos);
        final Address addr = group.address;
        String strTime = group.getFinalTime(context, currYear);

        // The first header hides its divider since nothing sits above it.
        if (pos == 0)
            holder.view_line.setVisibility(View.GONE);
        else
            holder.view_line.setVisibility(View.VISIBLE);

        // A zero latitude or a zero longitude counts as no location, so only the time is shown.
        if (addr.lat == 0 || addr.lng == 0) {//没有坐标数据
            holder.cityAndDistr.setVisibility(View.GONE);
            holder.timeAndStreet.setText(strTime);
        }else{
            holder.cityAndDistr.setVisibility(View.VISIBLE);
            // Coordinates but no district and no street means the address is not resolved yet:
            // show the time now and start a lookup that redraws the list when it succeeds.
            if (TextUtils.isEmpty(addr.district) && TextUtils.isEmpty(addr.street)) {

                holder.timeAndStreet.setText(strTime);
                holder.cityAndDistr.setText("");
                final String key = group.address.lat + "," + group.address.lng;
                requestAddress(key, addr);
            } else {
                // For city A with district B the line reads A-B; with no district it reads just A.
                if (TextUtils.isEmpty(addr.district)) {
                    holder.cityAndDistr.setText(addr.city);
                } else
                    holder.cityAndDistr.setText(String.format("%s-%s", addr.city, addr.district));
                // A street holding the text null is treated the same as an empty one.
                if (TextUtils.isEmpty(addr.street) || addr.street.equals("null"))
                    holder.timeAndStreet.setText(strTime);
                else
                    holder.timeAndStreet.setText(String.format("%s  %s", strTime, addr.street));
            }
        }
        // Single-pick mode never offers the group switch, and its listener is cleared so a
        // recycled view cannot fire an old one.
        if (isSelectOnePic) {
            holder.switchTV.setVisibility(View.INVISIBLE);
            holder.switchTV.setOnClickListener(null);
        } else {
            if (isSelecting) {
                holder.switchTV.setVisibility(View.VISIBLE);

                // When every doc of the day is selected the switch reads cancel, otherwise choose;
                // the count is taken at bind time and the click uses that snapshot to pick its
                // direction.
                final int count = getSelectCount(pos);
                if (count == group.count)
                    holder.switchTV.setText(R.string.choice_cancel);
                else
                    holder.switchTV.setText(R.string.system_album_choice);

                holder.switchTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (count == group.count) {
                            selectOrUnSelectGroup(pos, false);
                        } else {
                            selectOrUnSelectGroup(pos, true);
                        }
                        // Lets a subclass update views outside the list after the selection
                        // changed.
                        refreshOtherView();
                    }
                });

            } else {
                holder.switchTV.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * This and the next three hooks do nothing here; subclasses override them for selection
     * changes, picture taps, upload mode and the backup marker.
     */
    protected void refreshOtherView() {

    }

    protected void onClickDoc(AlbumDoc doc,int pos){

    }

    protected boolean isUploading() {
        return false;
    }

    protected boolean isShowBackupFlag(AlbumDoc doc) {
        return false;
    }

    @Override
    protected void requestAddress(final String key, Address addr) {
            // The group's Address is wrapped in a throwaway AlbumDoc so BatchLocation can work on
            // it; on success the coordinates captured beforehand are written back and the list is
            // rebound, so getGroupView reads whatever the lookup stored in that Address.
            final AlbumDoc doc = new AlbumDoc();
            doc.address = addr;
            final double lng = addr.lng;
            final double lat = addr.lat;
            new BatchLocation(context, doc) {

                @Override
                protected void end() {
                    if (result) {
                        doc.address.lat = lat;
                        doc.address.lng = lng;
                        notifyDataSetChanged();
                    }
                }
            }.start();
    }

    /**
     * Each row item is an AlbumDoc[]; a null entry hides its slot, and a non-null one is filled
     * with its image, overlay, click handler and flag.
     */
    @Override
    protected View getChildView(View convertView, final int pos) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.system_album_day_list_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ChildViewHolder) convertView.getTag();

        AlbumDoc[] rowDoc = (AlbumDoc[]) getItem(pos);
        for (int i = 0; i < rowDoc.length; i++) {
            final AlbumDoc doc = rowDoc[i];
            if (doc != null) {
                holder.parents[i].setVisibility(View.VISIBLE);
                // The flag is reset first so a recycled view never shows a stale tick; the
                // selection block below sets its final state.
                holder.flags[i].setVisibility(View.GONE);
                // The thumbnail cache key is the file id with a _thumb suffix, and the image file
                // lives under getDocParentPath.
                String fileKey = String.format("%s_%s", doc.detailPic.fileId, "thumb");
                final String path = getDocParentPath() + File.separator+doc.detailPic.url;
                final SimpleDraweeView iv = holder.pictures[i];
                // Type 3 (video) docs show a play overlay with their duration; if the thumbnail
                // file is missing, it is built from topPic.topUrl into that same path and loaded
                // only after the task reports success.
                if (doc.type == 3) {
                    holder.player[i].setVisibility(View.VISIBLE);
                    holder.playerTxt[i].setText(OPOTools.getPlayerTime(doc.duration));
                    if(!new File(getDocParentPath()+File.separator+doc.detailPic.url).exists()){

                        MakeVideoThubnailTask vt = new MakeVideoThubnailTask(context,doc.topPic.topUrl,getDocParentPath()+File.separator+doc.detailPic.url){
                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                if(aBoolean)
                                    setImg(path, doc.degree, iv, fileKey, pos);
                            }
                        };
                        vt.execute();
                    }else {
                        setImg(path, doc.degree, iv, fileKey, pos);
                    }

                } else {
                    holder.player[i].setVisibility(View.GONE);
                    setImg(path, doc.degree, iv, fileKey, pos);
                }
                holder.pictures[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onClickDoc(doc,pos);
                    }
                });
                // Single-pick mode never shows flags, and outside selection mode they stay hidden
                // too.
                if (isSelectOnePic) {
                    holder.flags[i].setVisibility(View.INVISIBLE);
                } else {
                    if (isSelecting) {
                        holder.flags[i].setVisibility(View.VISIBLE);
                        if (mapLocalPicSelect.containsKey(doc.docId))
                            holder.flags[i].setImageResource(R.drawable.ic_pic_select);
                        else
                            holder.flags[i].setImageResource(R.drawable.ic_pic_un_select);

                        if (isShowBackupFlag(doc)) {
                            holder.backupFlags[i].setVisibility(View.VISIBLE);
                        } else {
                            holder.backupFlags[i].setVisibility(View.INVISIBLE);
                        }
                        holder.flags[i].setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Tapping a flag toggles the doc in mapLocalPicSelect; while
                                // uploading, an add that would pass 20 picks is dropped silently,
                                // e.g. with 20 picked, 20 + 1 > 20 refuses the 21st.
                                if (mapLocalPicSelect.containsKey(doc.docId))
                                    mapLocalPicSelect.remove(doc.docId);
                                else {
                                    boolean isAddDoc = true;
                                    if (isUploading()) {
                                        if (mapLocalPicSelect.size() + 1 > 20)
                                            isAddDoc = false;
                                    }

                                    if (isAddDoc) {
                                        mapLocalPicSelect.put(doc.docId, doc);
                                    }
                                }
                                refreshOtherView();
                            }
                        });

                        // While uploading, type 3 flags are hidden so those docs cannot be tapped
                        // into the selection.
                        if (isUploading())
                            if (doc.type == 3) {
                                holder.flags[i].setVisibility(View.INVISIBLE);
                            }
                    } else {
                        holder.flags[i].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.parents[i].setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Directory that each doc's detailPic.url is resolved against, for loaded images and generated
     * video thumbnails alike.
     */
    public abstract String getDocParentPath();
}
