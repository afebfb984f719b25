package com.lanravex.android.arc.util;

/**
 * Plain holder for one path's size, timestamps and a dirty flag.
 */
public class StorageInfo {
	public String path;
	public long size;
	public long accessedTime;
	public long modifiedTime;
	public long createdTime;
	public boolean dirty;
}
