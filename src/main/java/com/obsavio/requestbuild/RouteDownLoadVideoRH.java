/*
 * Fetches the video of an AlbumDoc with a GET to the video path on the connect IP. getPath,
 * getFileName and getFileSize report the caller's directory, a hash-based name and doc.videoSize.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.text.TextUtils;

import com.obsavio.album.AlbumDoc;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

import org.json.JSONException;

public class RouteDownLoadVideoRH extends OkHttpRequestBuilder {

	AlbumDoc doc;
	String path;
	String password;

	public RouteDownLoadVideoRH(Context context, AlbumDoc doc, String path, String password) {
		super(context);
		this.doc = doc;
		this.path = path;
		this.password = password;
	}

	@Override
	protected void unpack(String result) throws JSONException {

	}

	@Override
	protected String getUrl() {
		// TextUtils.isEmpty treats null and empty alike, so only a non-empty password switches the
		// key to getPrivacyMD5Path.
		return TextUtils.isEmpty(password) ? GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/video?key=%s&dsKey=%s", FileMgr.getMD5Path(context, doc.detailPic.url), GlobalXUtil.get().getDsKey(context))
				: GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/video?key=%s&dsKey=%s", FileMgr.getPrivacyMD5Path(context, doc.detailPic.url, password), GlobalXUtil.get().getDsKey(context));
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
	public String getPath() {
		return path;
	}

	@Override
	public String getFileName() {
		// The name comes from the detail picture URL's hashCode plus .mp4, so the same doc always
		// maps to the same file name.
		return doc.detailPic.url.hashCode() + ".mp4";
	}

	@Override
	protected long getFileSize() {
		return doc.videoSize;
	}
}
