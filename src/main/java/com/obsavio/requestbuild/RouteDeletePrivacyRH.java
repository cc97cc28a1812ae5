/*
 * Deletes from the privacy area by posting the caller's body as given to the privacy delete path
 * on the connect IP, with a password header. The reply is ignored.
 */
package com.obsavio.requestbuild;

import android.content.Context;

import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.GlobalXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RouteDeletePrivacyRH extends OkHttpRequestBuilder {

	String password;
	String body;

	public RouteDeletePrivacyRH(Context context, String password, String body) {
		super(context);
		this.password = password;
		this.body = body;
	}

	@Override
	protected Map<String, String> getHeaders() {
		// A fresh map is put in the inherited headers field on each call, holding only the
		// password.
		headers = new HashMap<String, String>();
		headers.put("password", password);
		return headers;
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}

	@Override
	protected String getUrl() {
		return GlobalXUtil.get().getConnectIP(context) + "/ds-app-serv/privary/delete";
	}

	@Override
	protected String getBody() {
		return body;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

}
