/*
 * Requests one page of month entries with a body-less GET. The query string carries year, month,
 * order, a fixed limit of 20 and fileType, and uid is sent as a header. unpack turns each element
 * of the response's list array into an AlbumMonthDoc appended to albumMonthDocs. It also sets
 * isEnd to true whenever the end field is non-zero.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.album.AlbumMonthDoc;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 主要封装的 是 请求 相册首页年月的接口
 * 设备端 年月日 相册
 */
public class RouteMonthListRH extends OkHttpRequestBuilder {

    /**
     * Appended to on every unpack call and never cleared here.
     */
    public List<AlbumMonthDoc> albumMonthDocs;
    public int month;
    public int year;
    public int order;
    public int fileType;
    String uid;
    /**
     * Stays false until unpack runs; afterwards it is true for any end value other than 0.
     */
    public boolean isEnd;
    public RouteMonthListRH(Context context, int year, int month, int order,int fileType,String uid) {
        super(context);
        this.albumMonthDocs = new ArrayList<>();
        this.month = month;
        this.year = year;
        this.order = order;
        this.fileType=fileType;
        this.uid=uid;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        // Example: end 1 or -1 both set isEnd true; only 0 leaves it false.
        int end = getInt(object,"end");
        if (end == 0) {
            isEnd = false;
        } else {
            isEnd = true;
        }
        // A missing or JSON-null list leaves albumMonthDocs unchanged instead of throwing.
        if (!object.isNull("list")) {
            JSONArray array = object.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AlbumMonthDoc doc = new AlbumMonthDoc();
                doc.setJson(json);
                albumMonthDocs.add(doc);
            }
        }

    }


    @Override
    protected String getUrl() {
        // The page size is fixed at 20 here; every %d writes its int in plain decimal.
        return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/system/browse-month-list?year=%d&month=%d&order=%d&limit=%d&fileType=%d", year, month, order, 20,fileType);
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected Map<String, String> getHeaders() {
        // A fresh map replaces the inherited headers field on each call, so uid is the only header
        // this override supplies.
        headers = new HashMap<>();
        headers.put("uid", uid);
        return headers;
    }

    @Override
    protected String getBody() {
        return null;
    }

}
