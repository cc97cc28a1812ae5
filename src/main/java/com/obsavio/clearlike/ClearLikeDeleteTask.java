/*
 * Deletes a batch of album pictures off the UI thread and keeps the shared ClearLikePicData in
 * step. For each picture it drops every entry with the same path from the identified map, removes
 * the picture's stored data, deletes the file and its MediaStore row, and broadcasts a media-scan
 * intent. The number of map entries removed is sent as an analytics event value, and
 * dealIdentifyData then runs on the UI thread.
 */
package com.obsavio.clearlike;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.AnalyticsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClearLikeDeleteTask extends AsyncTask<List<AlbumDoc>,Integer,Boolean> {
    private ContentResolver resolver;
    public Context context;
    public ClearLikeDeleteTask(Context context) {
        this.context= context;
        resolver =context.getContentResolver();
    }
    @Override
    protected Boolean doInBackground(List<AlbumDoc>... params) {
        // Only the first list given to execute is read; an empty list skips the loop and reports a
        // count of zero.
        List<AlbumDoc> albumDocList =params[0];
        int pick=0;
        for (AlbumDoc albumDoc :albumDocList){
            for (Map.Entry<Integer,Map<Integer,List<AlbumDoc>>> entry:ClearLikePicData.get().mapClearedPicIdentify.entrySet()){
                for (Map.Entry<Integer,List<AlbumDoc>> smallEntry : entry.getValue().entrySet()){
                    for (Iterator<AlbumDoc> iterator =smallEntry.getValue().iterator();iterator.hasNext(); ){
                        AlbumDoc albumDoc1=iterator.next();
                        // Removing through the iterator lets matches be dropped mid-loop; a path
                        // found in two buckets adds 2 to pick.
                        if (albumDoc1.detailPic.url.equals(albumDoc.detailPic.url)){
                            pick++;
                            iterator.remove();
                        }
                    }
                }
            }
            ClearLikePicData.get().deleteClearPicData(albumDoc.detailPic.url);
            File file =new File(albumDoc.detailPic.url);
            //通知系统更新文件
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            // The result of delete is not checked, so the index row below is removed either way.
            if (file.exists()) {
                file.delete();

            }
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{albumDoc.detailPic.url});//删除媒体库索引
           //更新相册
            context.sendBroadcast(intent);
        }
        AnalyticsUtil.onEventValue( context, "10008", new HashMap<>(), pick);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        ClearLikePicData.get().dealIdentifyData();

    }
}
