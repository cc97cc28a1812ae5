/*
 * Streams a file named by the key query parameter from the app's disk cache directory, refusing
 * any key that resolves outside that directory. The file is opened, then removed from disk, and
 * the open stream is set as the response entity.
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

public class AndServerPriDownLoadHandler extends AndServerBaseHandler {
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Map<String, String> map = HttpRequestParser.parse(request);
        String baseDir = FileMgr.getDiskFileCacheDir(this.context,"");
        String path =  baseDir + File.separator + map.get("key");
        if (!isInsideDir(baseDir, path))
            throw new FileNotFoundException(path);
        FileInputStream inputStream = new FileInputStream(path);
        if (new File(path).exists())
            new File(path).delete();
        response.setEntity(new InputStreamEntity(inputStream, inputStream.available()));
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; appending
     * the separator stops a sibling from passing as inside, e.g. base /d/cache accepts /d/cache/x
     * but not /d/cache2/x.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
