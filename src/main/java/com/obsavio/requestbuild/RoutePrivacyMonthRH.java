/*
 * Requests one page of the privacy album's month list with a body-less GET that sends the password
 * as a header. The query carries year, month, order, limit 20 and a fixed fileType of 2. unpack
 * sets isEnd when end is non-zero, and it appends one AlbumMonthDoc to albumMonthDocs per element
 * of list. Repeated calls accumulate into the same list.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.util.Log;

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
 * Description: 设备端 私密相册 月接口
 */
public class RoutePrivacyMonthRH extends OkHttpRequestBuilder {
    public List<AlbumMonthDoc> albumMonthDocs;
    public int month;
    public int year;
    public int order;
    public int fileType;
    public String password;
    public boolean isEnd;

    public RoutePrivacyMonthRH(Context context, int year, int month, int order, String password) {
        super(context);
        this.albumMonthDocs = new ArrayList<>();
        this.month = month;
        this.year = year;
        this.order = order;
        this.password=password;
    }

    @Override
    protected Map<String, String> getHeaders() {
        // The header map is rebuilt on each call, and password is the only header set here.
        headers=new HashMap<>();
        headers.put("password",password);
        return headers;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        Log.d("1", "unpack: RoutePrivacyMonthRH == "+result);
        JSONObject object = new JSONObject(result);
        // Example: end 0 keeps paging with isEnd false, and end 1 marks the last page.
        int end = getInt(object,"end");
        if (end == 0) {
            isEnd = false;
        } else {
            isEnd = true;
        }
        // An absent or null list adds nothing, so an empty final page is handled without error.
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
        // Unlike RouteMonthListRH, the fileType in this query is always 2, whatever the fileType
        // field holds.
        return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/privary/browse-month-list?year=%d&month=%d&order=%d&limit=%d&fileType=2", year, month, order, 20);
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String getBody() {
        return null;
    }


}
