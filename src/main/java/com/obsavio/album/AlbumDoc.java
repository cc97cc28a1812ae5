/*
 * One photo or video entry of an album. set and toJSON use the same keys, with nested pic, loc and
 * detailPic objects. setJson reads a flatter file record: it maps fileType, builds address and
 * detailPic from loose fields, and generates a docId. compareTo orders entries newest time first.
 * getFilePath picks the detail URL for type 1 and the top picture URL otherwise, and getFileId
 * URL-encodes that path.
 */
package com.obsavio.album;

import com.obsavio.util.OPONode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDoc extends OPONode implements Comparable<AlbumDoc>, Serializable {

	private static final long serialVersionUID = 1L;

	public String docId;
	public String uid;
	/* 修改方向 */
	public int degree = -1;

	public int time;
	public int likeCount = 0;
	public int commentCount = 0;
	public String desc = "";
	public String dayTime = "";
	public String downloadUrl;

	public String mimeType = "";

	public int picTime;
	public int aboutTime;
	public int width;
	public int height;

	public long videoSize;
	public long duration;
	public int identifyType;
	public double score;

	public TopPicture topPic;
	public Address address;

	public Picture detailPic;
	public Picture systemPic;

	public String playTime;
	public int type = 1;

	/**
	 * The sub-objects exist up front, so set can fill them in place and toJSON can call their
	 * toJSON without null checks.
	 */
	public AlbumDoc() {
		topPic = new TopPicture();
		address = new Address();
		detailPic = new Picture();
		systemPic = new Picture();
	}

	@Override
	public void set(JSONObject jsonObj) throws JSONException {
		likeCount = getInt(jsonObj, "like");
		commentCount = getInt(jsonObj, "comment");
		downloadUrl = getString(jsonObj, "downloadUrl");
		picTime = getInt(jsonObj, "picTime");
		width = getInt(jsonObj, "width");
		height = getInt(jsonObj, "height");
		type = getInt(jsonObj, "type");
		time = getInt(jsonObj, "time");
		desc = getString(jsonObj, "desc");
		// docId and degree change only when their keys are present and non-null. Otherwise they
		// keep their previous values (degree starts at -1).
		if (!jsonObj.isNull("docId")) {
			docId = jsonObj.getString("docId");
		}
		if (!jsonObj.isNull("degree")) {
			degree = jsonObj.getInt("degree");
		}

		if (!jsonObj.isNull("pic")) {
			topPic.set(jsonObj.getJSONObject("pic"));
		}
		if (!jsonObj.isNull("loc")) {
			address.set(jsonObj.getJSONObject("loc"));
		}
		if (!jsonObj.isNull("detailPic")) {
			detailPic.set(jsonObj.getJSONObject("detailPic"));
		}
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("docId", docId);
		jsonObj.put("degree", degree);
		jsonObj.put("pic", topPic.toJSON());
		jsonObj.put("loc", address.toJSON());
		jsonObj.put("detailPic", detailPic.toJSON());
		jsonObj.put("type", type);
		jsonObj.put("time", time);
		jsonObj.put("like", likeCount);
		jsonObj.put("comment", commentCount);
		jsonObj.put("downloadUrl", downloadUrl);
		jsonObj.put("picTime", picTime);
		jsonObj.put("width", width);
		jsonObj.put("height", height);
		jsonObj.put("desc", desc);
		return jsonObj;
	}

	@Override
	public int compareTo(AlbumDoc another) {
		if (this.time > another.time) {
			return -1;
		} else if (this.time < another.time) {
			return 1;
		}
		return 0;
	}

	public void setJson(JSONObject jsonObject) throws JSONException {
		type = getInt(jsonObject, "fileType");
		// map the server file type onto the local doc type
		if (type == 0) {
			// Example: fileType 0 becomes 1, which getFilePath treats as the detail picture, and 1
			// becomes 3. Any other value is kept as is.
			type = 1;
		} else if (type == 1) {
			type = 3;
		}
		time = getInt(jsonObject, "time");
		// duration and fileSize are read as ints and then widened into the long fields.
		duration = getInt(jsonObject, "duration");
		videoSize = getInt(jsonObject, "fileSize");
		width = getInt(jsonObject, "width");
		height = getInt(jsonObject, "height");
		// The constructor's objects are replaced, so only lat/lng and url/fileId come from this
		// record. topPic keeps whatever it held before.
		address = new Address();
		address.lat = getDouble(jsonObject, "lat");
		address.lng = getDouble(jsonObject, "lng");
		detailPic = new Picture();
		detailPic.url = getString(jsonObject, "fileId");
		detailPic.fileId = detailPic.url;
		// docId is the hash of the decimal string of the current millis plus the URL's hash. The
		// same file parsed at different moments therefore gets different ids.
		docId = "" + ("" + (System.currentTimeMillis() + detailPic.url.hashCode())).hashCode();
		degree = getInt(jsonObject, "degree");
		uid = getString(jsonObject,"uid");
	}

	public String getFileId() {
		String fileId = getFilePath();
		try {
			fileId = URLEncoder.encode(fileId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return fileId;
	}

	public String getFilePath() {
		if (type == 1) {
			return detailPic.url;
		} else {
			return topPic.topUrl;
		}
	}
}
