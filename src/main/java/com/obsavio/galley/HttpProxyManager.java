package com.obsavio.galley;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

/**
 * Holds one shared HttpProxyCacheServer. A new server is built only when none exists or the cache
 * directory changes.
 */
public class HttpProxyManager {

	private HttpProxyCacheServer proxy;
	private static HttpProxyManager httpProxyManager;

	private File cacheFile;// 记录地址，当不同时，代理重启

	/**
	 * Synchronized so that concurrent first calls create a single manager.
	 */
	public synchronized static HttpProxyManager instance() {
		if (httpProxyManager == null) {
			httpProxyManager = new HttpProxyManager();
		}
		return httpProxyManager;
	}

	/**
	 * @Description : Use this method instead of {@link #newProxy} to get one shared proxy instance.
	 */
	public static HttpProxyCacheServer getProxy(Context context, File cacheFile) {


		HttpProxyCacheServer proxy = null;
		// A null directory falls back to the default-directory proxy, reusing whichever proxy
		// already exists. A directory other than the recorded one, or none recorded, gets a new
		// proxy.
		if (cacheFile == null) {
			proxy = getProxy(context);

		} else if (instance().cacheFile == null
				|| !instance().cacheFile.getAbsolutePath().equals(cacheFile.getAbsolutePath())) {
			// 如果不相同，停止旧代理，启动新代理
			if (instance().proxy != null)
				instance().proxy.shutdown();
			instance().proxy = instance().newProxy(context, cacheFile);
		} else {
			if (instance().proxy == null)
				instance().proxy = instance().newProxy(context, cacheFile);

		}
		proxy = instance().proxy;
		return proxy;
	}

	private static HttpProxyCacheServer getProxy(Context context) {
		HttpProxyCacheServer proxy = instance().proxy;
		if (proxy == null) {
			proxy = instance().proxy = instance().newProxy(context);
		}
		return proxy;
	}
	private HttpProxyCacheServer newProxy(Context context, File cacheFile) {
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		// Caps the cache at 10 files and 1024*1024*1024 bytes (1 GiB).
		HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context).maxCacheFilesCount(10).maxCacheSize(1024 * 1024 * 1024);
		builder.cacheDirectory(cacheFile);
		// Recorded so the next getProxy call can compare directories and restart on a change.
		this.cacheFile = cacheFile;
		return builder.build();

	}

	private HttpProxyCacheServer newProxy(Context context) {
		// Uses the application context because the proxy outlives any single screen.
		return new HttpProxyCacheServer(context.getApplicationContext());
	}

}
