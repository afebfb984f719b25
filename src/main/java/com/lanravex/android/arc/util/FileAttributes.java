/*
 * Mutable holder that getFileInfo fills with names, parent path, attribute bits, converted times
 * and the size's upper 32 bits.
 */
package com.lanravex.android.arc.util;

public class FileAttributes {
	public String name;
	public String displayName;
	public String parentPath;
	public int attributes;
	public long createTime;
	public long lastAccessTime;
	public long lastModifiedTime;
	public int sizeHigh;
	public int reserved;
}
