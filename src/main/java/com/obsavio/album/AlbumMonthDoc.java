/*
 * Holds one month entry of an album grid: a cover picture, a time value, an item count and a
 * rotation degree, filled from JSON in two shapes. set and toJSON use the keys pic, time, count
 * and id, while setJson reads fileType, docNum, fileId, uid and degree.
 */
package com.obsavio.album;

import com.obsavio.util.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************
 *
 * 用于展示月集合的数据实体对象
 *
 *******************************************************************/
public class AlbumMonthDoc extends OPONode {
    public int time;// 时间戳
    public int count;// 数量
    public Picture picture = new Picture();// 图片
    public TopPicture topPic = new TopPicture();
    public String id;
    public String uid;
    public int degree=0;// 旋转角度
    public int type = 1;// 文件类型

    /*子类调用必要时可重写set方法*/
    @Override
    public void set(JSONObject json) throws JSONException {
        picture.set(json.getJSONObject("pic"));
        time=getInt(json, "time");
        count=getInt(json, "count");
        id=getString(json,"id");
    }

    /*子类调用必要时可重写toJSON方法*/
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj=new JSONObject();
        obj.put("pic", picture.toJSON());
        obj.put("time",time);
        obj.put("count",count);
        obj.put("id",id);
        return obj;
    }

    public void setJson(JSONObject json) throws JSONException {
        type = getInt(json, "fileType");
        // fileType 0 becomes 1 and 1 becomes 3; any other value is kept, so 2 stays 2.
        if (type == 0) {
			type = 1;
		}else if(type == 1){
			type = 3;
		}
        time=getInt(json, "time");
        count=getInt(json, "docNum");
        picture.url=getString(json, "fileId");
        picture.fileId = picture.url;
        uid=getString(json, "uid");
        degree=getInt(json, "degree");
    }
}
