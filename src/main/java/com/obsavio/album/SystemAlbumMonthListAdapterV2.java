package com.obsavio.album;

import android.content.Context;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obsavio.imageloader.FrescoUtil;

import java.io.File;
import java.util.List;

public class SystemAlbumMonthListAdapterV2 extends AlbumMonthListAdapter {

    protected Context context;

    public SystemAlbumMonthListAdapterV2(Context act, List<Object> allDatas) {
        super(act, allDatas);
        context = act;
    }

    @Override
    protected void displayImage(final SimpleDraweeView v,final AlbumMonthDoc doc) {
        // type 3 为视频，需要先生成缩略图. The view's tag is its current path, so a late thumbnail
        // is shown only if the view was not reused for another doc meanwhile.
        v.setTag(doc.picture.url);
        if (doc.type == 3){
            // For a video, picture.url is the cached thumbnail path. The thumbnail is made from
            // topPic.topUrl when the file is missing.
            File file = new File(doc.picture.url);
            if(!file.exists()) {
                v.setImageURI((String) null);
                MakeVideoThubnailTask task = new MakeVideoThubnailTask(context, doc.topPic.topUrl, doc.picture.url) {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // The image is loaded only when making the thumbnail succeeded. Otherwise
                        // the view stays empty.
                        if (aBoolean && doc.picture.url.equals(v.getTag())){
                            FrescoUtil.loadFile(doc.picture.url,doc.degree,v, pictureSize.x, pictureSize.y, new BaseControllerListener());
                        }
                    }
                };
                task.execute();
            }else {
                FrescoUtil.loadFile(doc.picture.url,doc.degree,v, pictureSize.x, pictureSize.y, new BaseControllerListener());
            }
        }else{
            FrescoUtil.loadFile(doc.picture.url,doc.degree,v, pictureSize.x, pictureSize.y, new BaseControllerListener());
        }
    }
}
