/*
 * Asks the connect IP which optional features the server supports. It copies the videoPlayer and
 * fastTransfer booleans from the JSON reply into public fields.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncSupportRH extends OkHttpRequestBuilder {

	public boolean videoPlayer;
	public boolean fastTransfer;

	public FuncSupportRH(Context context) {
		super(context);
	}

	@Override
	protected void unpack(String result) throws JSONException {
		JSONObject resultJson = new JSONObject(result);
		videoPlayer = getBoolean(resultJson, "videoPlayer");
		fastTransfer = getBoolean(resultJson, "fastTransfer");
	}

	@Override
	protected String getUrl() {
		return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/admin/func-support";
	}

	@Override
	protected String getBody() {
		return null;
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	/**
	 * Replaces the base error handling instead of extending it. Any status other than 200, such as
	 * 404, only switches the global video player flag off.
	 */
	@Override
	protected void handleError(int statusCode) {
		if (statusCode != 200) {
			GlobalXUtil.get().setVideoPlayer(false);
		}
	}

}
