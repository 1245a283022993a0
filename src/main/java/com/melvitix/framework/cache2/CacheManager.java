/*
 * Serves a resource from a locally cached zip package. The URL's path, minus its leading slash,
 * names the entry, and fileName names the zip in the app's cache directory. Under a class-wide
 * lock it finds the package's record in the cache database, stamps its last access time, writes
 * the record back, then opens the entry through CacheUtil with the stored password. The result
 * stays null when fileName is null or empty, no record exists, the URL cannot be parsed or a
 * ZipException is thrown.
 */
package com.melvitix.framework.cache2;

import android.content.Context;

import com.melvitix.framework.cache.CacheDbManager;
import com.melvitix.framework.cache.CacheUtil;
import com.melvitix.framework.util.Logger;
import com.melvitix.iap.util.DateUtils;
import com.melvitix.framework.entity.CacheFileInfo;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {
	///////////////////////////////////////////////////////////////////////
	// 静态变量
	///////////////////////////////////////////////////////////////////////
	static final Object LOCK = new Object();

	///////////////////////////////////////////////////////////////////////
	// 单例模式，提供获取本类对象的方法
	///////////////////////////////////////////////////////////////////////
	private static CacheManager instance = null;

	/**
	 * Lazily created on the first call.
	 */
	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	//////////////////////////////////////////////////////////////////////
	// 业务数据
	////////////////////////////////////////////////////////////////////
	// 缓存文件信息
	private List<CacheFileInfo> cacheFiles = new ArrayList<CacheFileInfo>();

	public InputStream getNativeCacheFile(Context context, String url, String fileName) {
		InputStream cacheInputStream = null;
		synchronized (LOCK) {
			try {
				// 解析uri
				URI uri = new URI(url);
				String filePath = "";
				if (uri.getPath().length() > 0 && uri.getPath().indexOf("/") == 0) {
					filePath = uri.getPath().substring(1, uri.getPath().length());
				}
				Logger.debug("CacheManager", "getNativeCacheFile:filePath-----" + filePath);
				Logger.debug("CacheManager", "getNativeCacheFile:zipName:" + fileName);
				if (fileName != null && !"".equals(fileName)) {
					// 对应的压缩文件
					File cacheZipFile = new File(CacheUtil.getInstance().getCachePath(context.getPackageName()) + "/" + fileName);
					// 获取当前zip包的信息
					CacheFileInfo cacheFileInfo = CacheDbManager.getInstance(context).findByName(fileName);
					if (cacheFileInfo != null) {
						// 解压缩的密码
						String zippwd = cacheFileInfo.getFilePassword();
						// 更新缓存文件访问时间
						String nowtime = DateUtils.currentDateTime();
						// The access time is written before the zip is opened, so it is refreshed
						// even when opening then fails.
						cacheFileInfo.setFileLastAccessTime(nowtime);
						Logger.debug("CacheManager", "getNativeCacheFile-----update cache lastaccesstime-----zipname=" + fileName + ", currtime=" + nowtime);
						// 更新
						CacheDbManager.getInstance(context).replaceEntry(cacheFileInfo, fileName);
						cacheInputStream = CacheUtil.getInstance().openZipStream(cacheZipFile.getAbsolutePath(), zippwd, filePath);
					}
				}
			} catch (URISyntaxException e) {
				Logger.error("CacheManager", e.getMessage());
			} catch (ZipException e) {
				Logger.error("CacheManager", e.getMessage());
			}
			// Returning inside the synchronized block releases the lock only after the stream is
			// obtained.
			return cacheInputStream;

		}

	}

}
