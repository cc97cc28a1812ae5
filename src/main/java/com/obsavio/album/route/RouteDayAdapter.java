/*
 * Binds the route view's day list: headers are RouteGroup items showing only the time, and rows
 * are AlbumDoc[] arrays whose images load by URL from OPOTools.getImg. Selections live in the
 * shared mapLocalPicSelect from RouteGlobalData, so they outlast this adapter, and the header
 * switch also records the day's time string in mapSelectTime. Group select and the group count
 * walk the rows after a header up to the next RouteGroup. While uploading, selection is capped at
 * 20 and type 3 docs are left out.
 */
package com.obsavio.album.route;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumGroup;
import com.obsavio.album.SystemAlbumDayListAdapterV2;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.util.OPOTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 轨迹视图day适配器
 */
public class RouteDayAdapter extends SystemAlbumDayListAdapterV2 {

    /**
     * Decides whether headers show the select switch and pictures show tick flags.
     */
    protected boolean isSelecting;//是否在选择状态

    public RouteDayAdapter(Context context, List<Object> datas) {
        super(context, datas);
        // Uses the global selection map instead of a new one, so every reader of RouteGlobalData
        // sees the same picks.
        mapLocalPicSelect = RouteGlobalData.get().mapLocalPicSelect;
        mapLatLngAddr = new HashMap<>();
    }

    /**
     * Only rebinds; unlike the private album, existing picks in the shared map are kept.
     */
    public void setSelecting(boolean isSelecting) {
        this.isSelecting = isSelecting;
        notifyDataSetChanged();
    }

    /**
     * 0 marks a header and 1 a row; getGroupView casts to RouteGroup and getChildView to
     * AlbumDoc[].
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
        RouteGroup group = (RouteGroup) getItem(pos);
        final String strTime = group.getFinalTime(context, currYear);

        if (pos == 0)
            holder.view_line.setVisibility(View.GONE);
        else
            holder.view_line.setVisibility(View.VISIBLE);

        // Headers here carry no address, so the city line is hidden and only the time is shown.
        holder.cityAndDistr.setVisibility(View.GONE);
        holder.timeAndStreet.setText(strTime);
        if (isSelectOnePic) {
            holder.switchTV.setVisibility(View.INVISIBLE);
            holder.switchTV.setOnClickListener(null);
        } else {
            if (isSelecting) {
                holder.switchTV.setVisibility(View.VISIBLE);

                // Label and click direction come from the selected count taken at bind time: all
                // selected means cancel.
                final int count = getSelectCount(pos);
                if (count == group.count)
                    holder.switchTV.setText(R.string.choice_cancel);
                else
                    holder.switchTV.setText(R.string.system_album_choice);

                holder.switchTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The day's time string is stored as both key and value in mapSelectTime
                        // when the day is selected, and removed when it is cancelled.
                        if (count == group.count) {
                            RouteGlobalData.get().mapSelectTime.remove(strTime);
                            selectOrUnSelectGroup(pos, false);
                        } else {
                            RouteGlobalData.get().mapSelectTime.put(strTime, strTime);
                            selectOrUnSelectGroup(pos, true);
                        }
                        refreshOtherView();
                    }
                });

            } else {
                holder.switchTV.setVisibility(View.INVISIBLE);
            }
        }

        // Stores the bound group under its own tag key so the holder tag set above is not
        // replaced.
        convertView.setTag(R.id.adapter_data, group);
        return convertView;
    }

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
                holder.flags[i].setVisibility(View.GONE);
                // Here the cache key is the detail URL itself, and the path comes from getPath
                // rather than a parent directory.
                String fileKey = doc.detailPic.url;
                final String path = getPath(doc);
                final SimpleDraweeView iv = holder.pictures[i];
                if (doc.type == 3) {
                    holder.player[i].setVisibility(View.VISIBLE);
                    // The duration is multiplied by 1000 as a long before formatting, so large
                    // values do not overflow int.
                    holder.playerTxt[i].setText(OPOTools.getPlayerTime(doc.duration * 1000L));
                    // No thumbnail is generated for videos; the image loads from its URL like any
                    // other doc.
                    setImg(path, doc.degree, iv, fileKey, pos);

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
                                // Toggles the doc; while uploading, an add that would pass 20
                                // picks is dropped silently, e.g. 20 + 1 > 20 refuses a 21st. The
                                // list is then rebound so the tick updates at once.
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
                                notifyDataSetChanged();
                                refreshOtherView();
                            }
                        });

                        // While uploading, type 3 flags are hidden so those docs cannot be ticked
                        // for upload.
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

        // Tags the row's docs under their own key next to the holder.
        convertView.setTag(R.id.adapter_data, rowDoc);
        return convertView;
    }

    /**
     * Loads the image by URL into a square of pictureHeight on each side.
     */
    @Override
    protected void setImg(String path, int degree, SimpleDraweeView iv, String fileKey, int pos) {
        FrescoUtil.loadUrl(path, degree, iv,pictureHeight,pictureHeight,new BaseControllerListener());
    }

    /**
     * Picks the image source through OPOTools.getImg, passing 1, then 1 for type 3 docs and 0 for
     * the rest.
     */
    protected String getPath(AlbumDoc path){
        return OPOTools.getImg(context, 1, path.type == 3 ? 1 : 0, path);
    }

    /**
     * Walks the rows after the header at pos until the next RouteGroup or the list end, stopping
     * each row at its first null. Cancelling removes every doc; selecting adds every doc, except
     * while uploading, when only non-type-3 docs not yet picked are gathered and added together
     * only if the total stays within 20. With 15 picked and 6 gathered, 21 > 20 shows a toast and
     * adds none; with 5 gathered, 20 fits and all are added.
     */
    @Override
    protected void selectOrUnSelectGroup(int pos, boolean isSelect) {
        List<AlbumDoc> selectDocs = new ArrayList<>();
        for (int i = pos + 1; i < getCount(); i++) {
            Object object = getItem(i);
            if (object instanceof RouteGroup)
                break;
            AlbumDoc[] rowDoc = (AlbumDoc[]) object;
            for (int j = 0; j < rowDoc.length; j++) {
                AlbumDoc doc = rowDoc[j];
                // A null ends the row, so no slot after it is checked.
                if (doc == null)
                    break;
                else {
                    if (isSelect) {
                        if (isUploading()) {
                            if (doc.type != 3 && !mapLocalPicSelect.containsKey(doc.docId)) {
                                selectDocs.add(doc);
                            }
                        } else {
                            mapLocalPicSelect.put(doc.docId, doc);
                        }
                    }
                    else
                        mapLocalPicSelect.remove(doc.docId);
                }
            }
        }
        if(selectDocs.size()>0){
            if(mapLocalPicSelect.size()+selectDocs.size()>20){
                Toast.makeText(context, context.getString(R.string.upload_pic_max_desc, 1), Toast.LENGTH_SHORT)
                        .show();
            }else {
                for(AlbumDoc doc:selectDocs){
                    mapLocalPicSelect.put(doc.docId, doc);
                }
            }
        }
    }

    /**
     * Counts picked docs in the rows between this header and the next RouteGroup, stopping each
     * row at its first null; getGroupView compares the result with group.count to choose the
     * switch label.
     */
    @Override
    protected int getSelectCount(int pos) {
        int result = 0;
        for (int i = pos + 1; i < getCount(); i++) {
            Object object = getItem(i);
            if(object instanceof RouteGroup)//到了下一组
                break;
            if(object instanceof AlbumDoc[]){//是一个AlbumDoc数组
                AlbumDoc[] rowDoc = (AlbumDoc[]) object;
                for (int j = 0; j < rowDoc.length; j++) {
                    AlbumDoc doc = rowDoc[j];
                    if (doc == null)
                        break;
                    else {
                        if (mapLocalPicSelect.containsKey(doc.docId))
                            result++;
                    }
                }
            }
        }
        return result;
    }
}
