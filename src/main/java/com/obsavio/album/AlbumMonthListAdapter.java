/*
 * Builds the month-grid rows of an album list from allDatas, a mixed list of Album headers,
 * AlbumMonthGroup date headings and AlbumMonthDoc arrays that each fill one row of cells.
 * getItemViewType picks the kind by instanceof, and getView hands it to a builder that reuses
 * convertView, keeping its holder under the adapter_holder tag and the bound data under
 * adapter_data. Cell size is computed once in the constructor from screen width and paddings and
 * shared by every row holder. Cell taps go to onClickAlbumMonthDoc and image loading to
 * displayImage, both protected so subclasses can override them.
 */
package com.obsavio.album;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixraro.kangaroo.R;
import com.obsavio.imageloader.FrescoUtil;
import com.obsavio.util.AppInfoMgr;
import com.obsavio.util.OPOTools;

import java.util.List;

/*************************************************************
 * 用于展示月集合的列表适配器
 *******************************************************************/
public class AlbumMonthListAdapter extends BaseAdapter {

    /**
     * View type codes 0, 1 and 2; getViewTypeCount returns 3 to match, and ListView only hands
     * back a convertView of the same type.
     */
    private final int HEADER = 0;
    private final int GROUP = HEADER + 1;
    private final int PICTURE = GROUP + 1;
    protected Context act;
    protected List<Object> allDatas;
    protected int currYear;// 当前日期，年份相关
    protected int leftPadding;// 调整居左右的边距
    protected int pictureSpan;// 图片间距
    protected Point pictureSize;// 图片大小
    private int column;// 列数
    /**
     * One entry per column with the parent, image, count text and state view ids; its length sets
     * column and the size of every ChildViewHolder array.
     */
    protected int[][] ITEM_IDS = new int[][]{{R.id.item_parent_1, R.id.item_pic_1, R.id.item_text_1, R.id.item_pic_state_1},
            {R.id.item_parent_2, R.id.item_pic_2, R.id.item_text_2, R.id.item_pic_state_2},
            {R.id.item_parent_3, R.id.item_pic_3, R.id.item_text_3, R.id.item_pic_state_3},
            {R.id.item_parent_4, R.id.item_pic_4, R.id.item_text_4, R.id.item_pic_state_4}};

    public AlbumMonthListAdapter(Context act, List<Object> allDatas) {
        this.act = act;
        this.allDatas = allDatas;
        leftPadding = act.getResources().getDimensionPixelSize(
                R.dimen.al_head_lr_margin);
        pictureSpan = act.getResources().getDimensionPixelSize(
                R.dimen.al_item_padding) / 2;
        // Read once at construction; group labels leave out the year when it matches this value.
        currYear = OPOTools.getCurrYear();
        column = ITEM_IDS.length;
        pictureSize = computePictureSize();
    }

    private Point computePictureSize() {
        // Square cells: screen width minus both side paddings and three gaps of 2 * pictureSpan,
        // split four ways. Width 1080, padding 30 and span 5 give (1080 - 60 - 30) / 4 = 247 after
        // integer division.
        int width = (AppInfoMgr.get().screenWidth - leftPadding * 2 - pictureSpan * 2 * (column - 1)) / 4;
        int height = width;
        return new Point(width, height);
    }

    public Point getPictureSize() {
        return pictureSize;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public int getCount() {
        return allDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end of the list; isLastChild relies on that to spot the final row.
        Object item = null;
        if (position < getCount()) {
            item = allDatas.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        Object item = getItem(position);
        if (item instanceof Album) {
            type = HEADER;
        } else if (item instanceof AlbumMonthGroup) {
            type = GROUP;
        } else {
            // AlbumMonthDoc[]
            type = PICTURE;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case GROUP:
                view = getGroup(view, position);
                break;
            case PICTURE:
                view = getPicture(view, position);
                break;
            case HEADER:
            default:
                view = getHeader(view);
                break;
        }
        return view;
    }

    private View getHeader(View convertView) {
        View view = convertView;
        // A header has nothing to draw, but a list row may not be null.
        if (view == null) {
            view = new View(act);
        }
        return view;
    }

    protected View getGroup(View convertView, int position) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.album_month_list_item_head, null);
            holder = new GroupViewHolder(convertView);

            convertView.setTag(R.id.adapter_holder, holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag(R.id.adapter_holder);
        }
        // The top separator is hidden only for the first item; both branches set visibility
        // because a reused view may carry either state.
        if (position == 0) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        AlbumMonthGroup group = (AlbumMonthGroup) getItem(position);
        holder.date.setText(group.getFinalTime(act, currYear));
        convertView.setTag(R.id.adapter_data, group);
        return convertView;
    }

    protected boolean isLastChild(int position) {
        // A row is last in its month when the next item is missing or is any AlbumGroup, which
        // AlbumMonthGroup extends.
        Object item = getItem(position + 1);
        if (item == null || item instanceof AlbumGroup)
            return true;
        return false;
    }

    protected View getPicture(View convertView, int position) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.album_month_list_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(R.id.adapter_holder, holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag(R.id.adapter_holder);
        }

        // A null cell means the row has fewer docs than columns.
        final AlbumMonthDoc[] docRow = (AlbumMonthDoc[]) getItem(position);
        for (int i = 0; i < docRow.length; i++) {
            final AlbumMonthDoc doc = docRow[i];
            // The colour index counts cells across the whole list: position 3, column 2 gives 4 *
            // 3 + 2 = 14.
            int col = AppInfoMgr.get().getPicLoadingColor(ITEM_IDS.length
                    * position + i);
            if (doc != null) {
                holder.parents[i].setVisibility(View.VISIBLE);
                holder.texts[i].setText(String.valueOf(doc.count));
                holder.pictures[i].setBackgroundColor(col);
                displayImage(holder.pictures[i], doc);
                // Set again on every bind so a recycled view reports the doc it now shows.
                holder.pictures[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAlbumMonthDoc(doc);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the cell's space, so the other cells stay in
                // their columns.
                holder.parents[i].setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
            }
            // Changes the parent's existing params in place: the last row of a month gets
            // leftPadding below it, other rows 2 * pictureSpan, the same as the horizontal gap.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.parents[i].getLayoutParams();
            if (isLastChild(position)) {
                params.bottomMargin = leftPadding;
            } else {
                params.bottomMargin = pictureSpan * 2;
            }

        }
        convertView.setTag(R.id.adapter_data, docRow);// 添加数据
        return convertView;
    }

    /**
     * 点击事件，由子类实现
     */
    protected void onClickAlbumMonthDoc(AlbumMonthDoc doc) {
    }

    protected void displayImage(SimpleDraweeView v, AlbumMonthDoc doc) {
        // Passes the doc's url, its rotation degree and the cell size from computePictureSize.
        FrescoUtil.loadFile(doc.picture.url, doc.degree, v, pictureSize.x, pictureSize.y, new BaseControllerListener());
    }

    private class HeaderViewHolder {
        View v;

        public HeaderViewHolder(View v) {
            this.v = v;
        }
    }

    public class GroupViewHolder {
        public TextView date;
        public ImageView stateIv;
        public LinearLayout stateLl;
        public View view_line;

        public GroupViewHolder(View v) {
            this.date = (TextView) v.findViewById(R.id.item_date);
            this.stateIv = (ImageView) v.findViewById(R.id.item_pic_state);
            this.stateLl = (LinearLayout) v.findViewById(R.id.item_ll);
            this.view_line = v.findViewById(R.id.view_line);
        }
    }

    /**
     * Created only when a row is inflated, so each cell's width and height are set to pictureSize
     * once and kept through recycling.
     */
    public class ChildViewHolder {
        public SimpleDraweeView[] pictures = new SimpleDraweeView[ITEM_IDS.length];
        public RelativeLayout[] parents = new RelativeLayout[ITEM_IDS.length];
        public TextView[] texts = new TextView[ITEM_IDS.length];
        public ImageView[] stateIv = new ImageView[ITEM_IDS.length];

        public ChildViewHolder(View v) {
            for (int i = 0; i < pictures.length; i++) {
                parents[i] = (RelativeLayout) v.findViewById(ITEM_IDS[i][0]);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parents[i]
                        .getLayoutParams();
                params.width = pictureSize.x;
                params.height = pictureSize.y;

                pictures[i] = (SimpleDraweeView) v
                        .findViewById(ITEM_IDS[i][1]);

                texts[i] = (TextView) v.findViewById(ITEM_IDS[i][2]);
                stateIv[i] = (ImageView) v.findViewById(ITEM_IDS[i][3]);
            }
        }
    }
}
