package com.obsavio.album;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture that stands for a longer file, such as a video's thumbnail: topUrl is the file it
 * stands for, topFileId that file's id.
 */
public class TopPicture extends Picture {
    public String topUrl;
    public String topFileId;

    @Override
    public void set(JSONObject j) throws JSONException {
        super.set(j);
        topUrl = getString(j, "topUrl");
        topFileId = getString(j, "topFileId");
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject j = super.toJSON();
        j.put("topUrl", topUrl);
        j.put("topFileId", topFileId);
        return j;
    }
}
