/*
 * Renders day-list rows of album pictures for the share picker and toggles their selection. Each
 * selection change is written to two global maps from RouteGlobalData: mapLocalPicSelect, which
 * the row flags read, and shareLocalPicSelect, which holds the docs to share. The code here adds
 * or removes a doc in both at once. While isUploading() is true, the adapter refuses changes that
 * would take the selection past 20 entries. After a change through a row flag,
 * notifyDataSetChanged redraws the list and refreshOtherView lets the owner update its counters.
 */
package com.obsavio.album.share;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.SystemAlbumDayListAdapterV2;
import com.obsavio.album.route.RouteDayAdapter;
import com.obsavio.album.route.RouteGlobalData;
import com.obsavio.album.route.RouteGroup;
import com.obsavio.util.OPOTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDayAdapter extends RouteDayAdapter {

    /**
     * Global share-selection map, kept in step with mapLocalPicSelect by every add and remove in
     * this adapter.
     */
    private Map<String, AlbumDoc> localMap;

    public ShareDayAdapter(Context context, List<Object> mLstData) {
        super(context,mLstData);
        // Both maps are global objects, so selections survive across adapter instances and are
        // visible to the list-data class.
        mapLocalPicSelect = RouteGlobalData.get().mapLocalPicSelect;
        localMap = RouteGlobalData.get().shareLocalPicSelect;
        mapLatLngAddr = new HashMap<>();
    }


    @Override
    protected View getChildView(View convertView, int pos) {
        SystemAlbumDayListAdapterV2.ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.system_album_day_list_child, null);
            holder = new SystemAlbumDayListAdapterV2.ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SystemAlbumDayListAdapterV2.ChildViewHolder) convertView.getTag();
        }

        // Each list item is a row array; a null slot hides its cell in the else branch below.
        final AlbumDoc[] rowDoc = (AlbumDoc[]) getItem(pos);
        for (int i = 0; i < rowDoc.length; i++) {
            final AlbumDoc doc = rowDoc[i];
            if (doc != null) {
                holder.parents[i].setVisibility(View.VISIBLE);
                holder.flags[i].setVisibility(View.GONE);
                String fileId = doc.detailPic.url;
                final String path = getPath(doc);
                final SimpleDraweeView iv = holder.pictures[i];
                // Type 3 docs also show a player overlay with their duration, which is converted
                // from seconds to milliseconds first. Both branches load the image the same way.
                if (doc.type == 3) {
                    holder.player[i].setVisibility(View.VISIBLE);
                    holder.playerTxt[i].setText(OPOTools.getPlayerTime(doc.duration * 1000L));
                    setImg(path, doc.degree, iv, fileId, pos);
                } else {
                    holder.player[i].setVisibility(View.GONE);
                    setImg(path, doc.degree, iv, fileId, pos);
                }
                holder.pictures[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDoc(doc, pos);
                    }
                });

                // In single-pick mode the flag is always hidden, so no selection toggle is
                // attached.
                if (isSelectOnePic) {
                    holder.flags[i].setVisibility(View.INVISIBLE);
                } else {
                    if (isSelecting) {
                        holder.flags[i].setVisibility(View.VISIBLE);
                        if (mapLocalPicSelect.containsKey(doc.docId)) {
                            holder.flags[i].setImageResource(R.drawable.ic_pic_select);
                        } else {
                            holder.flags[i].setImageResource(R.drawable.ic_pic_un_select);
                        }

                        if (isShowBackupFlag(doc)) {
                            holder.backupFlags[i].setVisibility(View.VISIBLE);
                        } else {
                            holder.backupFlags[i].setVisibility(View.INVISIBLE);
                        }

                        // Toggle handler. A doc that is already selected is removed from both
                        // maps. Otherwise it is added, unless uploading is active and the new size
                        // would exceed 20. For example, with 20 selected, 20 + 1 > 20, so the tap
                        // is ignored without any message.
                        holder.flags[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mapLocalPicSelect.containsKey(doc.docId)) {
                                    mapLocalPicSelect.remove(doc.docId);
                                    localMap.remove(doc.docId);
                                } else {
                                    boolean canAdd = true;
                                    if (isUploading()
                                            && (mapLocalPicSelect.size() + 1) > 20) {
                                        canAdd = false;
                                    }

                                    if (canAdd) {
                                        mapLocalPicSelect.put(doc.docId, doc);
                                        localMap.put(doc.docId, doc);
                                    }
                                }
                                // Redraw the rows so the flag icons reflect the new state, then
                                // let the owner refresh its count and select-all state.
                                notifyDataSetChanged();
                                refreshOtherView();
                            }
                        });
                        // While uploading, type 3 docs show no flag, so they cannot be toggled
                        // from the row.
                        if (isUploading() && doc.type == 3)
                            holder.flags[i].setVisibility(View.INVISIBLE);
                    } else {
                        holder.flags[i].setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.parents[i].setVisibility(View.GONE);
            }
        }
        // Stores the row's docs on the view so other code can read them back from the view alone.
        convertView.setTag(R.id.adapter_data, rowDoc);
        return convertView;
    }

    @Override
    protected void selectOrUnSelectGroup(int pos, boolean isSel) {
        List<AlbumDoc> needShowToastList = new ArrayList<>();

        out:
        for (int i = pos + 1; i < getCount(); i++) {
            Object o = getItem(i);
            if (o instanceof RouteGroup) {
                break out;
            } else {
                AlbumDoc[] rowDoc = (AlbumDoc[]) o;
                for (int j = 0; j < rowDoc.length; j++) {
                    AlbumDoc doc = rowDoc[j];
                    if (doc == null) {
                        // Scanning of the row stops at its first null slot.
                        break;
                    }
                    if (isSel) {
                        // While uploading, type 3 docs are skipped and new docs are only
                        // collected. They are added together below, so the group is taken whole or
                        // not at all.
                        if (isUploading()) {
                            if (doc.type != 3 && !mapLocalPicSelect.containsKey(doc.docId)) {
                                needShowToastList.add(doc);
                            }
                        } else {
                            mapLocalPicSelect.put(doc.docId, doc);
                            localMap.put(doc.docId, doc);
                        }
                    } else {
                        mapLocalPicSelect.remove(doc.docId);
                        localMap.remove(doc.docId);
                    }
                }
            }
        }

        if (needShowToastList.size() > 0) {
            // All-or-nothing cap. For example, with 15 already selected and 6 collected, 15 + 6 =
            // 21 > 20, so a toast is shown and none are added. With 14 selected, all 6 are added.
            if (mapLocalPicSelect.size() + needShowToastList.size() > 20) {
                Toast.makeText(context, context.getString(R.string.upload_pic_max_desc, 1), Toast.LENGTH_SHORT).show();
            } else {
                for (AlbumDoc iDoc : needShowToastList) {
                    mapLocalPicSelect.put(iDoc.docId, iDoc);
                    localMap.put(iDoc.docId, iDoc);
                }
            }
        }
    }

}
