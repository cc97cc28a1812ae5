/*
 * Serves the cached head image file from the picture cache directory as the body of every request,
 * with status 200.
 */
package com.obsavio.server;

import com.obsavio.util.FileMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AndServerHeadImageHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        response(200,null,response);
    }

    @Override
    protected void response(int statusCode, String content, HttpResponse response) throws IOException {
        response.setStatusCode(statusCode);
        String path = FileMgr.getPictureCachePath(context);
        FileInputStream inputStream = new FileInputStream(new File(path, "head"));
        response.setEntity(new InputStreamEntity(inputStream, inputStream.available()));
    }

}
