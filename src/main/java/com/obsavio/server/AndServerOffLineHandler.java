/*
 * Handles an offline notice: replies 200 with a success object and then broadcasts an intent so
 * the app can react.
 */
package com.obsavio.server;

import android.content.Intent;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class AndServerOffLineHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        response(200, setResultOK().toString(), response);

        // The broadcast comes after the reply body is set.
        Intent intent = new Intent("act.home_offline");
        this.context.sendBroadcast(intent);
    }
}
