/*
 * Fetches file type information with a GET to a caller-given absolute URL, with no connect IP
 * prefix. unpack stores the ext and mime fields from the JSON reply for the caller to read.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTypeRH extends OkHttpRequestBuilder {

	private String path;

	public boolean isMP4 = false;
	private String ext;
	public String mime;

	public FileTypeRH(Context context, String path) {
		super(context);
		this.path = path;
	}


	@Override
	protected void unpack(String result) throws JSONException {
		LogUtils.d(result + " 22222");
		JSONObject jsonObject = new JSONObject(result);
		ext = getString(jsonObject, "ext");
		mime = getString(jsonObject, "mime");
		// Only all-lower or all-upper mp4, avi and mov set isMP4, so "Mov" leaves it false, and
		// nothing resets it to false.
		if (ext.equals("mp4") || ext.equals("MP4") || ext.equals("avi") || ext.equals("AVI") || ext.equals("mov") || ext.equals("MOV")) {
			isMP4 = true;
		}
	}

	@Override
	protected String getUrl() {
		return path;
	}

	@Override
	protected String getBody() {
		return null;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}
}
