/*
 * Mutable public fields filled in by callers; nothing keeps the sizes consistent with one another.
 */
package com.lanravex.android.arc.util;

/**
 * Plain holder for one path's total, used, free and available bytes and whether it is the
 * primary storage.
 */
public class StorageInfo {
	public String path;
	public long size;
	public long usedSize;
	public long freeSize;
	public long availableSize;
	public boolean primary;
}
