/*
 * Shows the shared address groups, SystemAlbumGlobalData's lstAddress, as list rows of three
 * square cells. setData splits the groups into GroupImage[3] arrays padded with null. getView
 * binds each non-null cell to a cover image, a label with the photo count and a click handler. A
 * click is turned back into the group's index in lstAddress and passed to the subclass's
 * onClickItem.
 */
package com.obsavio.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.util.AppInfoMgr;

import java.util.ArrayList;
import java.util.List;

public abstract class SystemAlbumAddressAdapter extends BaseAdapter {
    /**
     * Cell width in pixels, fixed once when the class loads: with a 1080 px screen and 40 dp at
     * 120 px, it is (1080 - 120) / 3 = 320.
     */
    private static final int PIC_WIDTH = (AppInfoMgr.get().screenWidth - AppInfoMgr.get().convertDip2Px(40)) / 3;
    /**
     * One row per cell, giving that cell's container, image and text view ids.
     */
    private static final int IDS[][] = {{R.id.system_album_address_ll_1, R.id.system_album_address_iv_1,
            R.id.system_album_address_tv_1}
            , {R.id.system_album_address_ll_2, R.id.system_album_address_iv_2,
            R.id.system_album_address_tv_2},
            {R.id.system_album_address_ll_3, R.id.system_album_address_iv_3, R.id.system_album_address_tv_3}};
    public List<GroupImage> lstAddress;
    /**
     * ViewHolder loops over a fixed 3 and IDS has three rows, so this must stay 3.
     */
    private int column = 3;
    private Context context;
    private List<Object> objects;

    public SystemAlbumAddressAdapter(Context context) {
        this.context = context;
        lstAddress = SystemAlbumGlobalData.get().lstAddress;

        objects = new ArrayList();
        setData();
    }

    /**
     * Appends to objects without clearing it. Seven groups give ceil(7 / 3) = 3 rows, the last
     * being {g7, null, null}; the float cast keeps the division from flooring to 2.
     */
    public void setData() {
        int cnt = lstAddress.size();
        int rows = (int) Math.ceil((float) cnt / column);
        for (int r = 0; r < rows; r++) {
            GroupImage dd[] = new GroupImage[column];
            for (int c = 0; c < column; c++) {
                int pos = r * column + c;
                GroupImage doc = null;
                if (pos < cnt) {
                    doc = lstAddress.get(pos);
                }
                dd[c] = doc;
            }
            objects.add(dd);
        }
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public GroupImage[] getItem(int i) {
        return (GroupImage[]) objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.system_album_address_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final GroupImage[] sysAddrArr = getItem(i);
        for (int j = 0; j < sysAddrArr.length; j++) {
            final GroupImage sysAddr = sysAddrArr[j];
            if (sysAddr != null) {
                holder.linearLayout[j].setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(PIC_WIDTH, PIC_WIDTH);
                holder.imageView[j].setLayoutParams(params1);
                String city = sysAddr.folderName;
                if (TextUtils.isEmpty(city)) {
                    //地址为 ""
                    city = context.getString(R.string.other);
                }
                // Every "市" character is removed from the label, not only a trailing one.
                city = city.replace("市", "");

                int photoCount = sysAddr.imageCounts;
                // The label is the name followed by the count in parentheses, such as "name(12)".
                holder.textView[j].setText(String.format("%s(%d)", city, photoCount));
                FrescoUtil.loadFile(sysAddr.picture.url, sysAddr.degree, holder.imageView[j], PIC_WIDTH,
                        PIC_WIDTH, new BaseControllerListener());
                holder.linearLayout[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickItem(getClickItem(sysAddr));
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's space, so the cells of a short
                // last row stay in their columns.
                holder.linearLayout[j].setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Finds the group by comparing cover urls, not by identity. It returns the last index whose
     * url matches, or 0 when none does, so groups sharing a cover url all map to the last of them.
     */
    private int getClickItem(GroupImage addr) {
        int result = 0;
        for (int i = 0; i < lstAddress.size(); i++) {
            if (addr.picture.url.equals(lstAddress.get(i).picture.url)) {
                result = i;
            }
        }
        return result;
    }

    protected abstract void onClickItem(int i);

    class ViewHolder {
        SimpleDraweeView imageView[];
        TextView textView[];
        LinearLayout linearLayout[];

        /**
         * Looks up the three cells once per inflated row and gives each container the cell width
         * and a 10 dp right margin.
         */
        public ViewHolder(View view) {
            imageView = new SimpleDraweeView[column];
            textView = new TextView[column];
            linearLayout = new LinearLayout[column];
            for (int i = 0; i < 3; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PIC_WIDTH,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = AppInfoMgr.get().convertDip2Px(10);
                linearLayout[i] = (LinearLayout) view.findViewById(IDS[i][0]);
                linearLayout[i].setLayoutParams(params);
                imageView[i] = (SimpleDraweeView) view.findViewById(IDS[i][1]);
                textView[i] = (TextView) view.findViewById(IDS[i][2]);
            }
        }
    }

}
