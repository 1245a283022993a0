/*
 * Opens one named file inside a zip archive as a stream through zip4j, keeping each opened ZipFile
 * in a static map keyed by archive path so that later calls for the same path reuse it. openEntry
 * sets the name charset, applies the password when the archive is encrypted, then scans the file
 * headers for the first non-directory entry whose name equals entryName. It returns that entry's
 * stream, or null when no header matches or zip4j throws during the lookup.
 */
package com.melvitix.framework.cache;

import com.melvitix.framework.util.Logger;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.exception.ZipException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZipUtil {
	// 缓存已打开的压缩文件
	private static Map<String, ZipFile> entryCache = new HashMap<String, ZipFile>();
	public static InputStream openEntry(String zipName, String filePwd, String entryName) throws ZipException {
		ZipFile zipFile = null;
		// A ZipException from the ZipFile constructor is raised outside the try below and reaches
		// the caller; ZipExceptions from later steps are logged and end in null.
		if (entryCache.containsKey(zipName) && entryCache.get(zipName) != null) {
			zipFile = entryCache.get(zipName);
		} else {
			zipFile = new ZipFile(zipName);
			entryCache.put(zipName, zipFile);
		}
		try {
			// Header names are decoded as GBK, so entryName must match the names as read with that
			// charset.
			zipFile.setFileNameCharset("GBK");
			// 检测压缩文件是否正确
			if(false==zipFile.isValidZipFile()){
				Logger.error("WebBridge-cache_ZipUtil","zipfile:----\u538b\u7f29\u6587\u4ef6\u4e0d\u5408\u6cd5,\u53ef\u80fd\u88ab\u635f\u574f.");
			}
			// 首先判断是否有密码，如果有密码，设置解压密码
			if (zipFile.isEncrypted()) {
				Logger.debug("WebBridge-cache_ZipUtil","zip\u8f93\u5165\u5bc6\u7801");
				// The password must be set before getInputStream so that zip4j can decrypt the
				// entry.
				zipFile.setPassword(filePwd.toCharArray());
				// 读取全部文件头信息，查找是否存在指定的资源文件
				Logger.debug("WebBridge-cache_ZipUtil","\u83b7\u53d6\u6587\u4ef6\u5934\u4fe1\u606f");
				List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
				Logger.debug("WebBridge-cache_ZipUtil","\u83b7\u53d6\u6587\u4ef6\u5934\u4fe1\u606f\u5b8c\u6210");
				Logger.debug("WebBridge-cache_ZipUtil","\u5f00\u59cb\u904d\u5386----" + entryName);
				for (FileHeader header : fileHeaderList) {
					// The match is exact and case-sensitive on the full path inside the archive:
					// "js/app.js" matches a header "js/app.js" but not "app.js". The first match
					// wins.
					if (!header.isDirectory() && entryName.equals(header.getFileName())) {
						Logger.debug("WebBridge-cache_ZipUtil","\u9501\u5b9a\u8d44\u6e90--\u6587\u4ef6\u5934:----" + header.getFileName());
						return zipFile.getInputStream(header);
					}
				}
				Logger.debug("WebBridge-cache_ZipUtil","\u7ed3\u675f\u904d\u5386\uff0c\u672a\u53d1\u73b0\u8be5\u8d44\u6e90\uff01");
				return null;
			} else {
				// 读取全部文件头信息，查找是否存在指定的资源文件
				Logger.debug("WebBridge-cache_ZipUtil","\u83b7\u53d6\u6587\u4ef6\u5934\u4fe1\u606f");
				List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
				Logger.debug("WebBridge-cache_ZipUtil","\u83b7\u53d6\u6587\u4ef6\u5934\u4fe1\u606f\u5b8c\u6210");
				Logger.debug("WebBridge-cache_ZipUtil","\u5f00\u59cb\u904d\u5386----" + entryName);
				for (FileHeader header : fileHeaderList) {
					if (!header.isDirectory() && entryName.equals(header.getFileName())) {
						Logger.debug("WebBridge-cache_ZipUtil","\u9501\u5b9a\u8d44\u6e90--\u6587\u4ef6\u5934:----" + header.getFileName());
						return zipFile.getInputStream(header);
					}
				}
				Logger.debug("WebBridge-cache_ZipUtil","\u7ed3\u675f\u904d\u5386\uff0c\u672a\u53d1\u73b0\u8be5\u8d44\u6e90\uff01");
				return null;
			}
		} catch (ZipException e) {
			Logger.error("WebBridge-cache_ZipUtil","\u6587\u4ef6\u89e3\u5bc6\u5931\u8d25\uff01");
			Logger.error("WebBridge-cache_ZipUtil","\u9519\u8bef\u539f\u56e0\uff1a" + e.getMessage());
		}
		return null;
	}
}
