/*
 * Builds a month label from the group's time string split on "-": with current year 2019,
 * "2019-07" gives 7 plus the month string, while "2018-07" gets 2018 plus the year string in
 * front.
 */
package com.obsavio.album;

import android.content.Context;

import com.ixraro.kangaroo.R;

/*************************************************************
 *
 * 用于展示时间集合的分组数据实体对象
 *
 *******************************************************************/
public class AlbumMonthGroup extends AlbumGroup {

    @Override
    public String getFinalTime(Context context, int mCurrYear) {
        String[] ymd = time.split("-");
        int[] yearMonth = {Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1])};
        String theDate = yearMonth[1] + context.getString(R.string.month);
        if (yearMonth[0] != mCurrYear) {
            theDate = yearMonth[0] + context.getString(R.string.year) + theDate;
        }
        return theDate;
    }


}
