/*
 * Plain holder describing one cached archive: its name, length, MD5, password, version and last
 * access time, all kept as strings with no parsing or checks in the setters.
 */
package com.melvitix.framework.entity;

/**
 * 缓存压缩包信息
 */
public class CacheFileInfo {
	private String FileName;
	/**
	 * The length is text, so a caller comparing sizes has to parse it first.
	 */
	private String FileLenth;
	private String FileMD5;
	private String FilePassword;
	private String FileVersion;
	/**
	 * Like the length, the access time is an unparsed string whose format is set by whoever fills
	 * it.
	 */
	private String FileLastAccessTime;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFileLenth() {
		return FileLenth;
	}

	public void setFileLenth(String fileLenth) {
		FileLenth = fileLenth;
	}

	public String getFileMD5() {
		return FileMD5;
	}

	public void setFileMD5(String fileMD5) {
		FileMD5 = fileMD5;
	}

	public String getFilePassword() {
		return FilePassword;
	}

	public void setFilePassword(String filePassword) {
		FilePassword = filePassword;
	}

	public String getFileVersion() {
		return FileVersion;
	}

	public void setFileVersion(String fileVersion) {
		FileVersion = fileVersion;
	}

	public String getFileLastAccessTime() {
		return FileLastAccessTime;
	}

	public void setFileLastAccessTime(String fileLastAccessTime) {
		FileLastAccessTime = fileLastAccessTime;
	}
}
