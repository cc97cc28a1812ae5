/*
 * Remote image reference holding url and fileId, read from and written to JSON under those same
 * two keys.
 */
package com.obsavio.album;

import com.obsavio.util.OPONode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture extends OPONode implements Serializable {
    public String url;//远程地址
    public String fileId;

    public void set(JSONObject j) throws JSONException {
        url = getString(j, "url");
        fileId = getString(j, "fileId");
    }
    public JSONObject toJSON() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("url", url);
        j.put("fileId", fileId);
        return j;
    }
}
