/*
 * Downloads the full list of file ids from the connected device and stores them in the local
 * backup-doc database for the current user and device, tagged as coming from a PC or a router. The
 * id list is also kept in a public field for callers. When asked, the stored rows for this user
 * and device are removed before the new ids are inserted.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.db.BackupDocDataHandler;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TotalFileIdListRH extends OkHttpRequestBuilder {

    private Boolean isPC = false;
    private Boolean clearCache = false;
    public List<String> totalFileIdList = new ArrayList<>();

    public TotalFileIdListRH(Context context, Boolean forPC, Boolean shouldClearCache) {
        super(context);
        // Boolean.TRUE.equals maps a null forPC to false.
        isPC = Boolean.TRUE.equals(forPC);
        clearCache = shouldClearCache;
    }

    public TotalFileIdListRH(Context context) {
        this(context, false, false);
    }

    @Override
    public void unpack(String data) throws JSONException {
        // Replaced on each call, so ids from an earlier response never mix with new ones.
        totalFileIdList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                totalFileIdList.add(jsonArray.getString(i));
            }
            BackupDocDataHandler handler = new BackupDocDataHandler(context);
            if (clearCache)
                handler.deleteByUserIdAndDeviceId(GlobalXUtil.get().getUserId(context), GlobalXUtil.get().getDsMacId(context));
            // With an empty array nothing is inserted, though a requested clear still runs.
            if (totalFileIdList.size() > 0) {
                handler.insert(GlobalXUtil.get().getDsMacId(context), isPC ? "pc" : "router", GlobalXUtil.get().getUserId(context), totalFileIdList);
            }
            handler.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getUrl() {
        return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/system/total-fileid-list";
    }

    @Override
    protected String getBody() {
        return null;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected HashMap<String, String> getHeaders() {
        return null;
    }
}
