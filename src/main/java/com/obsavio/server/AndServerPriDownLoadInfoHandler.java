/*
 * Packs selected private album files into one zip in the disk cache and replies with the key
 * needed to fetch it. The POST body is JSON with a privacy password and a comma-separated list of
 * file ids. For each id, the handler's cursor is scanned and the first document whose
 * detailPic.url matches and whose file exists is kept. The kept files are renamed to date-stamped
 * sequential names, zipped, and then renamed back. pathArr and oldArr are appended together, so
 * index i in both refers to the same file through the rename, zip and restore steps.
 */
package com.obsavio.server;

import android.database.Cursor;

import com.obsavio.album.AlbumDoc;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;
import com.obsavio.util.OPOTools;
import com.yanzhenjie.andserver.util.HttpRequestParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

// 公共  下载接口     获取 文件 的cursor
public class AndServerPriDownLoadInfoHandler extends AndServerBaseHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse httpResponse, HttpContext httpContext)
            throws HttpException, IOException {
        String args = HttpRequestParser.getContentForPost(request);
        // An empty default lets a malformed body skip the lookup loop instead of failing on a null
        // array.
        String[] realFilePathArray = new String[0];
        String privPw = "";
        try {
            JSONObject jsonObject = new JSONObject(args);
            privPw = jsonObject.getString("privPw");
            String fileIds = jsonObject.getString("fileIds");
            realFilePathArray = fileIds.split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<String> pathArr = new ArrayList<>();
        List<String> oldArr = new ArrayList<>();

        Cursor cursor = handler.getCursor(privPw);
        int len = realFilePathArray.length;
        for (int i = 0; i < len; i++) {
            String realFilePath = realFilePathArray[i];
            // each id is searched from the start
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                AlbumDoc albumDoc = handler.getDayDocByCursor(cursor, privPw);
                // A match whose file is missing on disk does not stop the scan, so a later row
                // with the same url can still be used.
                if (!albumDoc.detailPic.url.equals(realFilePath)) {
                    continue;
                }
                String path = FileMgr.getPrivacyAlbumDocDir(context, GlobalXUtil.get().getUserId(context), privPw)
                        + File.separator + albumDoc.detailPic.url;
                if (new File(path).exists()) {
                    oldArr.add(path);
                    pathArr.add(path);
                    break;
                }
            }
        }
        // The time in whole seconds drives both the date prefix of the renamed files and the zip
        // key.
        int timeStamp = (int)(System.currentTimeMillis() / 1000);
        String time = OPOTools.convertTimeStamp2TimeStr(timeStamp, "yyyyMMdd-");

        for (int i = 0; i < pathArr.size(); i++) {
            String netPath = pathArr.get(i);
            File file = new File(netPath);
            // Removing the file name from the path leaves the directory, ending in the separator,
            // as the base for the new name.
            String defaultPic = netPath.replace(file.getName(), "");
            // The name is the date prefix plus the 1-based position, for example i=0 gives
            // "001.png" and i=10 gives "011.png"; from i=100 on the number is used without
            // padding.
            if (i < 10) {
                defaultPic += time + "00" + (i + 1) + ".png";
            } else if (i < 100) {
                defaultPic += time + "0" + (i + 1) + ".png";
            } else {
                defaultPic += time + (i + 1) + ".png";
            }
            file.renameTo(new File(defaultPic));
            pathArr.set(i, defaultPic);
        }
        // The key is the decimal hashCode of the seconds string, and the zip is written to the
        // disk cache root, where AndServerSysDownLoadHandler looks it up by this key.
        String key = String.valueOf(String.valueOf(timeStamp).hashCode());
        String fileName = FileMgr.getDiskFileCacheDir(context, "") + File.separator + key;
        boolean result = FileMgr.makeZip(pathArr, fileName);
        // If makeZip reports failure, no response body is written, but the files are still renamed
        // back below.
        if (result) {
            response(200, getJsonObj(key), httpResponse);
        }
        // restore the original file names
        for (int i = 0; i < pathArr.size(); i++) {
            String netPath = pathArr.get(i);
            File file = new File(netPath);
            File oldFile = new File(oldArr.get(i));
            file.renameTo(oldFile);
        }

    }

    /**
     * The reply body is the JSON object {"key": key}.
     */
    private String getJsonObj(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
