/*
 * Requests one page of the privacy album's day list with a body-less GET. The query carries time,
 * order, limit 20 and a fixed fileType of 2, and the password travels as a header. unpack reads
 * the response object: a non-zero end sets isEnd. Each element of list becomes an AlbumDoc, and
 * its picTime is read from the same element after setJson. Results accumulate in albumDocs across
 * calls.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.util.Log;

import com.obsavio.album.AlbumDoc;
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
 * Description: 设备端 私密相册 日接口
 */
public class RoutePrivacyDayRH extends OkHttpRequestBuilder {

    public List<AlbumDoc> albumDocs;
    /**
     * Sent as the time query parameter and fixed at construction.
     */
    private int time;
    public int order;
    public String password;

    public boolean isEnd;

    public RoutePrivacyDayRH(Context context, int time, int order, String password) {
        super(context);
        this.time = time;
        this.order = order;
        this.password=password;
        this.albumDocs = new ArrayList<>();
        Log.d("1","RoutePrivacyDayRH:  created");
    }

    @Override
    protected Map<String, String> getHeaders() {
        headers=new HashMap<>();
        // The header map is rebuilt on each call, and password is the only header set here.
        headers.put("password",password);
        return headers;
    }

    @Override
    protected void unpack(String result) throws JSONException {
        Log.d("S", "unpack: RoutePrivacyDayRH=== "+result);
        JSONObject object = new JSONObject(result);
        // Any non-zero end value marks the last page; 0 means more pages may follow.
        int end = getInt(object,"end");
        if (end == 0) {
            isEnd = false;
        } else {
            isEnd = true;
        }
        // An absent or null list adds nothing, so an empty final page is not an error.
        if (!object.isNull("list")) {
            JSONArray array = object.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AlbumDoc doc = new AlbumDoc();
                doc.setJson(json);
                // Assigned after setJson, so afterwards picTime holds this value read from the
                // element.
                doc.picTime = getInt(json,"picTime");
                albumDocs.add(doc);
            }
        }
    }

    @Override
    protected String getUrl() {
        // The log line and the return build the URL with identical format calls; change both
        // together so the log matches the request.
        Log.d("1","getUrl:  url == "+GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/privary/browse-day-list?time=%d&order=%d&limit=%d&fileType=2", time, order, 20));
        return GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/privary/browse-day-list?time=%d&order=%d&limit=%d&fileType=2", time, order, 20);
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
