/*
 * Sends a zip, prepared by one of the download-info handlers, from the disk cache root named by
 * the key parameter. The key is rejected with FileNotFoundException unless it is a bare file name.
 * The file is opened and then deleted, so the open stream still delivers it but a second request
 * for the same key finds nothing.
 */
package com.obsavio.server;

import com.obsavio.util.FileMgr;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AndServerSysDownLoadHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        Map<String, String> map = HttpRequestParser.parse(httpRequest);
        String key = map.get("key");
        String diskCacheDir = FileMgr.getDiskFileCacheDir(context, "");
        String filename = diskCacheDir + File.separator + key;
        // The check runs before the stream is opened, so a rejected key never touches the file
        // system.
        if (!isPlainFileName(key)) {
            throw new FileNotFoundException(filename);
        }
        FileInputStream inputStream = new FileInputStream(filename);
        // the open stream still reads the zip after it is removed
        if (new File(filename).exists()) {
            new File(filename).delete();
        }
        httpResponse.setEntity(new InputStreamEntity(inputStream, inputStream.available()));

    }

    /**
     * For example "12345" and "-987" pass, "a/b" and "..\\x" fail on a separator, and null, "",
     * "." and ".." fail before that.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

}
