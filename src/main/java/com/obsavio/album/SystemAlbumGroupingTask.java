/*
 * Background task that turns the four-part grouping stored under a key in
 * SystemAlbumGlobalData.mapTagDocs into flat lists for a day view and a month view. Each list
 * interleaves a header object with arrays of one row each, dayColumn or monthColumn wide, whose
 * unused cells are null. Results append to the existing lists, so repeated runs continue one list;
 * a null key clears both instead. A key with no entry throws a NullPointerException that is
 * swallowed, and the task still reports true.
 */
package com.obsavio.album;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obsavio.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemAlbumGroupingTask extends AsyncTask<Object,Integer,Boolean>
{
    private static final String TAG= SystemAlbumGroupingTask.class.getSimpleName();
    protected Context context;
    public List<Object> lstDayData;
    public List<Object> lstMonthData;
    private int dayColumn;
    private int monthColumn;
    public SystemAlbumGroupingTask(Context context,int dayColumn,int monthColumn)
    {
        lstDayData=new ArrayList<>();
        lstMonthData=new ArrayList<>();
        this.context=context;
        this.dayColumn=dayColumn;
        this.monthColumn=monthColumn;
    }


    @Override
    protected Boolean doInBackground(Object... params) {
        long start= System.currentTimeMillis();
        // Expects a single String argument. Any other type fails the cast with an exception that
        // is not caught here.
        String key= (String) params[0];
        // null =clear
        if(key==null)
        {
            lstDayData.clear();
            lstMonthData.clear();
            return true;
        }
        try {
            Object[] arr= SystemAlbumGlobalData.get().mapTagDocs.get(key);
            LogUtils.d(arr + " 55555455555");
            // Cast order must match how mapTagDocs values are built: day headers, day docs, month
            // headers, month docs.
            List<SystemAlbumGroup> lstDayKey= (List<SystemAlbumGroup>) arr[0];
            Map<SystemAlbumGroup,List<AlbumDoc>> mapDayDoc= (Map<SystemAlbumGroup, List<AlbumDoc>>) arr[1];
            List<AlbumMonthGroup> lstMonthKey= (List<AlbumMonthGroup>) arr[2];
            Map<AlbumMonthGroup,List<AlbumMonthDoc>> mapMonthDocs= (Map<AlbumMonthGroup,List<AlbumMonthDoc>>) arr[3];
            dealDayList(lstDayKey, mapDayDoc);
            dealMonthList(lstMonthKey, mapMonthDocs);


            long end= System.currentTimeMillis();
            Log.d(TAG, "grouping,耗时:"+(end-start));
        }catch (NullPointerException e){}


        return true;
    }

    //获取日集合最后一个结束日期
    private SystemAlbumGroup getAlbumDayEndKey()
    {
        SystemAlbumGroup endKey=null;
        // Walks backward past row arrays to the newest header; null when the list holds no header
        // yet.
        for(int i=lstDayData.size()-1;i>=0;i--)
        {
            Object obj=lstDayData.get(i);
            if(obj instanceof SystemAlbumGroup)
            {
                endKey= (SystemAlbumGroup) obj;
                break;
            }
        }
        return endKey;

    }

    //按日分组，并按列数拆分成行
    private void dealDayList(List<SystemAlbumGroup> outLstKey,Map<SystemAlbumGroup,List<AlbumDoc>> outMapDoc)
    {
        // Read once before the loop, so only the first incoming group can merge with it.
        SystemAlbumGroup endKey=getAlbumDayEndKey();
        for(int i=0;i<outLstKey.size();i++) {
            SystemAlbumGroup key=outLstKey.get(i);
            // Results are appended to the existing lists. If the first incoming group equals the
            // last header already present, the header is not repeated and counts these docs too,
            // but its rows are still added as new rows.
            if(!(i==0&&key.equals(endKey)))
            lstDayData.add(key);
            AlbumDoc[] arrItemData;
            int num=outMapDoc.get(key).size();
            if (i == 0 && key.equals(endKey))
                endKey.count += num;
            else
                key.count = num;
            // Rows needed for num docs, rounded up. E.g. num 7 with dayColumn 3 gives 3 rows, and
            // the last row is [doc6, null, null]; dayColumn must be positive.
            int arrRow= (int) Math.ceil(num*1.0f/dayColumn);
            for(int r=0;r<arrRow;r++)
            {
                arrItemData=new AlbumDoc[dayColumn];
                for(int c=0;c<dayColumn;c++)
                {
                    // Index is row-major: cell c of row r takes doc c + r*dayColumn.
                    int nCur=c+r*dayColumn;
                    AlbumDoc doc=null;
                    if(nCur<num)
                    {
                        doc=outMapDoc.get(key).get(nCur);
                    }
                    arrItemData[c]=doc;
                }
                lstDayData.add(arrItemData);
            }
        }
    }
    //获取月分集合最后一个结束日期
    private AlbumMonthGroup getAlbumMonthEndKey()
    {
        AlbumMonthGroup endKey=null;
        for(int i=lstMonthData.size()-1;i>=0;i--)
        {
            Object obj=lstMonthData.get(i);
            if(obj instanceof AlbumMonthGroup)
            {
                endKey= (AlbumMonthGroup) obj;
                break;
            }
        }
        return endKey;

    }

    //月分处理

    private void dealMonthList(List<AlbumMonthGroup> outLstKey,Map<AlbumMonthGroup,List<AlbumMonthDoc>> outMapDoc)
    {
        // Same merge rule as dealDayList, but month headers get no count updates here.
        AlbumMonthGroup monthGroup=getAlbumMonthEndKey();
        for(int i=0;i<outLstKey.size();i++) {
            AlbumMonthGroup key=outLstKey.get(i);
            if(!(i==0&&key.equals(monthGroup)))
            lstMonthData.add(key);
            AlbumMonthDoc[] arrItemData;
            int num=outMapDoc.get(key).size();
            // Same rounding as the day rows, e.g. 5 docs with monthColumn 4 give 2 rows, and the
            // second holds one doc and three nulls.
            int arrRow= (int) Math.ceil(num*1.0f/monthColumn);
            for(int r=0;r<arrRow;r++)
            {
                arrItemData=new AlbumMonthDoc[monthColumn];
                for(int c=0;c<monthColumn;c++)
                {
                    int nCur=c+r*monthColumn;
                    AlbumMonthDoc doc=null;
                    if(nCur<num)
                    {
                        doc=outMapDoc.get(key).get(nCur);
                    }
                    arrItemData[c]=doc;
                }
                lstMonthData.add(arrItemData);
            }
        }
    }

}
