/*
 * Shows month-grid thumbnails for private album docs, loading each file under getDocParentPath at
 * pictureSize. For type 3 docs whose thumbnail file is missing, a MakeVideoThubnailTask first
 * writes it from topPic.topUrl, and the image loads only if that succeeds; existing thumbnails and
 * other docs load straight away. Subclasses must supply the directory.
 */
package com.obsavio.album.privacy;

import android.content.Context;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.album.MakeVideoThubnailTask;
import com.obsavio.album.SystemAlbumMonthListAdapterV2;
import com.obsavio.imageloader.FrescoUtil;

import java.io.File;
import java.util.List;

public abstract  class PrivacyMonthAdapter extends SystemAlbumMonthListAdapterV2 {

    public PrivacyMonthAdapter(Context act, List<Object> allDatas) {
        super(act, allDatas);
    }

    @Override
    protected void displayImage(final SimpleDraweeView v, final AlbumMonthDoc doc) {
        if (doc.type == 3) {
            // The expected thumbnail path is also the task's output path, so once written it is
            // found on the next bind and no task runs.
            if(!new File(getDocParentPath()+File.separator+doc.picture.url).exists()){
                MakeVideoThubnailTask task = new MakeVideoThubnailTask(context,doc.topPic.topUrl,getDocParentPath()+File.separator+doc.picture.url){
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        if(aBoolean)
                            FrescoUtil.loadFile(getDocParentPath()+File.separator+doc.picture.url, doc.degree, v, pictureSize.x, pictureSize.y,new BaseControllerListener());
                    }
                };
                task.execute();
            }else {
                FrescoUtil.loadFile(getDocParentPath()+File.separator+doc.picture.url, doc.degree, v, pictureSize.x, pictureSize.y,new BaseControllerListener());
            }
        } else {
            FrescoUtil.loadFile(getDocParentPath()+File.separator+doc.picture.url, doc.degree, v, pictureSize.x, pictureSize.y,new BaseControllerListener());
        }
    }

    public abstract String getDocParentPath();

}
