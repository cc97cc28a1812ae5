/*
 * A date group whose time holds a dash-separated year, month and day. equals and hashCode use only
 * that string, so groups with the same date count as one in sets and maps.
 */
package com.obsavio.album;

import android.content.Context;

import com.ixraro.kangaroo.R;
import com.obsavio.util.OPONode;

public class AlbumGroup extends OPONode {
    public String time;
    public int index;

    public String getFinalTime(Context mContext, int currYear) {
        // time needs at least three numeric dash-separated parts; otherwise the split indexing or
        // parseInt throws.
        String splitTime[] = time.split("-");

        int intCurDate[] = {Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]), Integer.parseInt(splitTime[2])};

        String finalCurDateList = mContext.getString(R.string.format_m_d, intCurDate[1], intCurDate[2]);
        // A date in currYear uses the month-day format, and any other year uses the year-month-day
        // format.
        if (intCurDate[0] != currYear) {
            finalCurDateList = mContext.getString(R.string.format_y_m_d, intCurDate[0], intCurDate[1], intCurDate[2]);
        }
        return finalCurDateList;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AlbumGroup) {
            AlbumGroup ag = (AlbumGroup) o;
            if (ag.time.equals(time)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only time, so time must be non-null here and in equals.
        return time.hashCode();
    }
}
