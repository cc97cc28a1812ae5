/*
 * Answers a client's connect request: it broadcasts two intents so the app can react to the
 * connection, then replies 200 with a JSON description of the phone.
 */
package com.obsavio.server;

import android.content.Intent;

import com.obsavio.util.AppInfoMgr;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerConnectHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Intent intent = new Intent("act.home.connect");
        this.context.sendBroadcast(intent);

        Intent closeIntent = new Intent("connect_success");
        this.context.sendBroadcast(closeIntent);

        // The broadcasts are sent before the reply is written.
        response(200, getDeviceData().toString(), response);
    }

    private JSONObject getDeviceData() {
        JSONObject object = new JSONObject();
        try {
            // Index 1 of the memory-info array is reported as free memory.
            object.put("freeMemory", AppInfoMgr.get().getMemoryInfo()[1]);
            object.put("mobileName", AppInfoMgr.get().getPhoneName());
            object.put("cid", AppInfoMgr.get().cid);
            // mobileAlbumPower and httpVersion are sent as constant values.
            object.put("mobileAlbumPower", true);
            object.put("httpVersion", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
