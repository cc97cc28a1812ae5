/*
 * Builds the rows of a day-grouped local album list for backup selection: header rows for each
 * AlbumGroup and child rows, each holding an array of AlbumDoc cells. Selection lives in the map
 * owned by BackUpGlobalData, so every tick made here is seen by any other code reading that map.
 * The global isSelecting flag decides whether the "select all" label and the per-picture select
 * flags are shown. When a header has coordinates but no district or street, it shows the time only
 * and asks requestAddress for the place.
 */
package com.obsavio.album.backup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.album.Address;
import com.obsavio.album.AlbumDoc;
import com.obsavio.album.AlbumGroup;
import com.obsavio.album.MakeVideoThubnailTask;
import com.obsavio.album.SystemAlbumDayListAdapterV2;
import com.obsavio.album.SystemAlbumGroup;
import com.obsavio.util.OPOTools;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BackUpDayAdapter extends SystemAlbumDayListAdapterV2
{
    public BackUpDayAdapter(Context ctx, List<Object> items)
    {
        super(ctx, items);
        // This takes the singleton's map itself, not a copy. BackUpGlobalData.init must have run
        // first, or get() returns null and the constructor throws a NullPointerException.
        mapLocalPicSelect = BackUpGlobalData.get().mapLocalPicSelect;
        this.mapLatLngAddr = new HashMap<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks group headers and type 1 marks everything else, which getChildView casts to
        // AlbumDoc[]. Recycled views are only reused within the same type, so the holder casts in
        // the get*View methods stay valid.
        Object obj = getItem(position);
        if (obj instanceof AlbumGroup) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Left empty, so in this adapter a tap on a picture and a selection refresh do nothing.
     */
    @Override
    protected void onClickDoc(AlbumDoc doc, int pos)
    {
    }

    @Override
    protected void refreshOtherView() {
    }


    @Override
    protected View getGroupView(View convertView, int pos)
    {
        final GroupViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.system_album_day_list_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }

        SystemAlbumGroup group = (SystemAlbumGroup) getItem(pos);
        final Address addr = group.address;
        String strTime = group.getFinalTime(context, currYear);

        // The divider is hidden above the first group only.
        if (pos == 0)
        {
            holder.view_line.setVisibility(View.GONE);
        } else
        {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        // A location counts as present only when both coordinates are nonzero, so a point lying
        // exactly on the equator or the prime meridian is treated as having none.
        if (addr.lat != 0 && addr.lng != 0)
        {
            holder.cityAndDistr.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(addr.district) || !TextUtils.isEmpty(addr.street))
            {
                if (TextUtils.isEmpty(addr.district))
                {
                    holder.cityAndDistr.setText(addr.city);
                } else
                {
                    holder.cityAndDistr.setText(String.format("%s-%s", addr.city, addr.district));
                }

                // A street stored as the literal text "null" is treated as empty.
                if (!TextUtils.isEmpty(addr.street) && !addr.street.equals("null"))
                {
                    holder.timeAndStreet.setText(String.format("%s  %s", strTime, addr.street));
                } else
                {
                    holder.timeAndStreet.setText(strTime);
                }
            } else
            {
                holder.timeAndStreet.setText(strTime);
                holder.cityAndDistr.setText("");
                // The key is the coordinates joined by a comma, for example lat 31.2 and lng 121.5
                // give "31.2,121.5".
                String key = group.address.lat + "," + group.address.lng;
                requestAddress(key, addr);
            }
        } else
        {
            holder.cityAndDistr.setVisibility(View.GONE);
            holder.timeAndStreet.setText(strTime);
        }

        if (isSelectOnePic)
        {
            holder.switchTV.setVisibility(View.INVISIBLE);
            holder.switchTV.setOnClickListener(null);
        } else
        {
            if (!BackUpGlobalData.get().isSelecting) //非编辑状态隐藏全选字样
            {
                holder.switchTV.setVisibility(View.INVISIBLE);
            } else
            {
                holder.switchTV.setVisibility(View.VISIBLE);
                // When every picture in the group is selected, the label reads cancel and a tap
                // unselects the whole group; otherwise a tap selects them all. The count is
                // captured when the row is bound, so the click acts on the state as of that bind.
                int count = getSelectCount(pos);
                if (count == group.count)
                {
                    holder.switchTV.setText(R.string.choice_cancel);
                } else
                {
                    holder.switchTV.setText(R.string.system_album_choice);
                }
                holder.switchTV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (count == group.count)
                        {
                            selectOrUnSelectGroup(pos, false);
                        } else
                        {
                            selectOrUnSelectGroup(pos, true);
                        }

                        refreshOtherView();
                    }
                });
            }
        }

        return convertView;
    }


    @Override
    protected View getChildView(View convertView, final int pos)
    {
        final ChildViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.system_album_day_list_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // A null slot hides its cell, so a row with fewer docs than cells leaves the rest empty.
        AlbumDoc[] rowDoc = (AlbumDoc[]) getItem(pos);
        for (int i = 0; i < rowDoc.length; i++)
        {
            final AlbumDoc doc = rowDoc[i];
            if (doc != null)
            {
                holder.parents[i].setVisibility(View.VISIBLE);
                holder.flags[i].setVisibility(View.GONE);

                // The thumbnail cache key is the file id with "_thumb" appended, for example "42"
                // becomes "42_thumb".
                String fileId = String.format("%s_%s", doc.detailPic.fileId, "thumb");
                final String path = doc.detailPic.url;
                final SimpleDraweeView iv = holder.pictures[i];
                // Type 3 marks a video: it shows the player icon and the duration. If no file
                // exists at detailPic.url, it runs MakeVideoThubnailTask with topPic.topUrl and
                // that path, and loads the image only when the task reports true.
                if (doc.type == 3)
                {
                    holder.player[i].setVisibility(View.VISIBLE);
                    holder.playerTxt[i].setText(OPOTools.getPlayerTime(doc.duration));
                    File file = new File(doc.detailPic.url);
                    if (!file.exists())
                    {
                        MakeVideoThubnailTask task = new MakeVideoThubnailTask(context, doc.topPic.topUrl, doc.detailPic.url)
                        {
                            @Override
                            protected void onPostExecute(Boolean aBoolean)
                            {
                                if (aBoolean)
                                {
                                    setImg(path, doc.degree, iv, fileId, pos);
                                }
                            }
                        };
                        task.execute();
                    } else
                    {
                        setImg(path, doc.degree, iv, fileId, pos);
                    }

                } else
                {
                    holder.player[i].setVisibility(View.GONE);
                    setImg(path, doc.degree, iv, fileId, pos);
                }

                // Captured per cell, so each tap passes its own doc together with the row
                // position.
                holder.pictures[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onClickDoc(doc, pos);
                    }
                });

                // In single-pick mode the multi-select flags stay hidden.
                if (isSelectOnePic)
                {
                    holder.flags[i].setVisibility(View.INVISIBLE);
                } else
                {

                    //处于编辑状态,显示选择按钮
                    if (BackUpGlobalData.get().isSelecting)
                    {
                        holder.flags[i].setVisibility(View.VISIBLE);
                        if (mapLocalPicSelect.containsKey(doc.docId))
                        {
                            holder.flags[i].setImageResource(R.drawable.ic_pic_select);
                        } else
                        {
                            holder.flags[i].setImageResource(R.drawable.ic_pic_un_select);
                        }

                        // In this class isShowBackupFlag returns false, so the backup badge shows
                        // as invisible.
                        if (isShowBackupFlag(doc)) {
                            holder.backupFlags[i].setVisibility(View.VISIBLE);
                        } else {
                            holder.backupFlags[i].setVisibility(View.INVISIBLE);
                        }

                        holder.flags[i].setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                                // Removing a selection is always allowed. Adding one is capped at
                                // 20 only while isUploading is true: with 20 already selected, 20
                                // + 1 > 20, so the add is dropped without notice. refreshOtherView
                                // runs in either case.
                                if (mapLocalPicSelect.containsKey(doc.docId))
                                {
                                    mapLocalPicSelect.remove(doc.docId);
                                } else
                                {
                                    int maxSelectNum = 20;
                                    boolean canAdd = true;
                                    if (isUploading())
                                    {
                                        if (mapLocalPicSelect.size() + 1 > maxSelectNum)
                                        {
                                            canAdd = false;
                                        }
                                    }
                                    if (canAdd)
                                    {
                                        mapLocalPicSelect.put(doc.docId, doc);
                                    }
                                }
                                refreshOtherView();
                            }
                        });

                        // While uploading, video cells lose their select flag and cannot be
                        // picked.
                        if (isUploading()) {
                            if (doc.type == 3) {
                                holder.flags[i].setVisibility(View.INVISIBLE);
                            }
                        }
                    } else
                    {
                        holder.flags[i].setVisibility(View.INVISIBLE);
                    }
                }

            } else
            {
                holder.parents[i].setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Both hooks return false in this class, so here the selection cap and the hiding of video
     * flags never take effect.
     */
    @Override
    protected boolean isUploading() {
        return false;
    }

    @Override
    protected boolean isShowBackupFlag(AlbumDoc doc) {
        return false;
    }
}
