/*
 * Fetches one picture of an AlbumDoc with a GET keyed by the doc's detail picture URL and the
 * device key. getPath, getFileName and getFileSize report the target directory, file name and
 * size.
 */
package com.obsavio.requestbuild;

import android.content.Context;
import android.text.TextUtils;

import com.obsavio.album.AlbumDoc;
import com.obsavio.net.OkHttpRequestBuilder;
import com.obsavio.util.FileMgr;
import com.obsavio.util.GlobalXUtil;

import org.json.JSONException;

public class RouteDownLoadPicRH extends OkHttpRequestBuilder {

	AlbumDoc doc;
	String path;
	String password;

	public RouteDownLoadPicRH(Context context, AlbumDoc doc, String path, String password) {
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
		// An empty or null password uses getMD5Path for the key, and any other password goes to
		// getPrivacyMD5Path together with that password.
		return TextUtils.isEmpty(password) ? GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=3&fileType=0&dsKey=%s", FileMgr.getMD5Path(context, doc.detailPic.url), GlobalXUtil.get().getDsKey(context))
				: GlobalXUtil.get().getConnectIP(context) + String.format("/ds-app-serv/get-file/picture?key=%s&picType=3&fileType=0&dsKey=%s", FileMgr.getPrivacyMD5Path(context, doc.detailPic.url, password), GlobalXUtil.get().getDsKey(context));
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
		// The return value is not used, so the target directory is always the constructor's path.
		FileMgr.getPictureCachePath(context);
		return this.path;
	}

	@Override
	public String getFileName() {
		// The name is the URL's hashCode plus .jpg. A URL of "a" gives 97.jpg, and a negative hash
		// gives a leading minus.
		return doc.detailPic.url.hashCode() + ".jpg";
	}

	@Override
	protected long getFileSize() {
		return doc.videoSize;
	}

}
