/*
 * Album metadata filled from several server JSON shapes. set builds on setHomeJSON and then adds
 * the idS/idE range, timeS/timeE and the cover. setListJSON reads only the cover, count and
 * "name". toJSON writes the combined field set back. themeId is overwritten only when a non-empty
 * "versionName" arrives, so an earlier value survives records that lack one.
 */
package com.obsavio.album;

import android.text.TextUtils;

import com.obsavio.util.OPONode;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends OPONode implements Serializable {

	public String id;
	public String name;
	public String desc;
	public String idS;
	public String idE;
	public Picture cover;
	public int docNum;
	public String themeId;
	public String setTopAction;

	public String setCoverAction;
	public String editPicAction;
	public String removeAction;
	public int isPublic;
	public int tagFlag;

	public long picCount;

	public int time = 0;
	public int timeS;
	public int timeE;

	public int type;

	/**
	 * tagFlag stays 0 until setHomeJSON reads it from a record.
	 */
	public Album() {
		tagFlag = 0;
	}

	@Override
	public void set(JSONObject jsonObj) throws JSONException {
		// setHomeJSON runs first, so the cover is rebuilt and "versionName" is checked twice. For
		// the same input, the second pass gives the same result.
		setHomeJSON(jsonObj);
		idS = getString(jsonObj, "idS");
		idE = getString(jsonObj, "idE");
		// A fresh Picture is assigned even when "cover" is null, so cover is never null after set,
		// setHomeJSON or setListJSON. toJSON's null check matters only for an album that was never
		// parsed.
		cover = new Picture();
		if (!jsonObj.isNull("cover")) {
			cover.set(jsonObj.getJSONObject("cover"));
		}
		String tempThemeId = getString(jsonObj, "versionName");
		if (!TextUtils.isEmpty(tempThemeId))
			themeId = tempThemeId;
		timeS = getInt(jsonObj, "timeS");
		timeE = getInt(jsonObj, "timeE");
	}

	public void setHomeJSON(JSONObject jsonObj) throws JSONException {
		id = getString(jsonObj, "albumId");
		name = getString(jsonObj, "albumName");
		desc = getString(jsonObj, "desc");
		docNum = getInt(jsonObj, "docNum");
		tagFlag = getInt(jsonObj, "tagFlag");
		String tempThemeId = getString(jsonObj, "versionName");
		if (!TextUtils.isEmpty(tempThemeId))
			themeId = tempThemeId;
		cover = new Picture();
		if (!jsonObj.isNull("cover")) {
			cover.set(jsonObj.getJSONObject("cover"));
		}
	}

	public void setHomeJSONNew(JSONObject jsonObj) throws JSONException {
		
	}

	public void setListJSON(JSONObject jsonObj) throws JSONException {
		cover = new Picture();
		if (!jsonObj.isNull("cover")) {
			cover.set(jsonObj.getJSONObject("cover"));
		}
		docNum = getInt(jsonObj, "docNum");
		// The name is read from "name" here, not from "albumName" as in setHomeJSON.
		name = getString(jsonObj, "name");
	}

	public void setSettingJSON(JSONObject jsonObj) throws JSONException{
	
	}
	
	public void setFindJSON(JSONObject jsonObj) throws JSONException {
		
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("albumId", id);
		jsonObj.put("albumName", name);
		jsonObj.put("desc", desc);
		jsonObj.put("docNum", docNum);
		jsonObj.put("idS", idS);
		jsonObj.put("idE", idE);
		jsonObj.put("tagFlag", tagFlag);
		if (cover != null) {
			jsonObj.put("cover", cover.toJSON());
		}
		// themeId goes out under "versionName", the key it is read from. type is written as
		// "albumType", although none of this class's parsers assign type.
		jsonObj.put("versionName", themeId);
		jsonObj.put("timeS", timeS);
		jsonObj.put("timeE", timeE);
		jsonObj.put("albumType", type);
		return jsonObj;
	}
}
