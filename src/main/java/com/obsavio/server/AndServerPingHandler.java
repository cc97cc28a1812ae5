/*
 * Answers a ping with 200 and a JSON body that also reports whether a privacy album exists, then
 * broadcasts an intent about the ping.
 */
package com.obsavio.server;

import android.content.Intent;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerPingHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        response(200, setResultOK().toString(), response);

        Intent intent = new Intent("act.home.ping");
        this.context.sendBroadcast(intent);
    }

    @Override
    protected JSONObject setResultOK() {
        JSONObject object = new JSONObject();
        try {
            object.put("success", true);
            handler.create();
            object.put("hadSecretAlbum", handler.getAlbumCount() <= 0 ? false : true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
