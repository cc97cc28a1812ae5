/*
 * Posts a caller-supplied body and headers to the privacy fast-backup-info path on the connect IP
 * and ignores the reply.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.Map;

import org.json.JSONException;

public class PrivaryFastBackupInfoRH extends OkHttpRequestBuilder {

	private String body;
	/**
	 * Hides the inherited headers field, and getHeaders returns this one. The constructor relies
	 * on the no-argument base constructor and then sets context itself.
	 */
	private Map<String, String> headers;

	public PrivaryFastBackupInfoRH(Context context, String body, Map<String, String> headers) {
		this.context = context;
		this.body = body;
		this.headers = headers;
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}

	@Override
	protected String getUrl() {
		return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/privary/fast-backup-info";
	}

	@Override
	protected String getBody() {
		return body;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}
}
