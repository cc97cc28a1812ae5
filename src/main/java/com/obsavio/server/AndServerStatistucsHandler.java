/*
 * Parses a POST body as JSON and reads its sid and count fields as integers. No response body is
 * written, and a malformed body only prints the JSONException.
 */
package com.obsavio.server;

import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AndServerStatistucsHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse httpResponse, HttpContext httpContext) throws HttpException, IOException {
        String httpEntityContent = HttpRequestParser.getContentForPost(request);
        try {
            JSONObject jsonObject = new JSONObject(httpEntityContent);
            // getInt throws when a field is missing or not an integer, which ends the read at that
            // field.
            jsonObject.getInt("sid");
            jsonObject.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
