/*
 * File helpers for unique naming by a numeric suffix, recursive deletion, stream copying, listing,
 * name and extension splitting, attribute records and MIME lookup. findUniqueFile tests names
 * through NameFilter's exact match. getFileInfo fills a FileAttributes using TimeUtils
 * conversions.
 */
package com.lanravex.android.arc.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String tag = FileUtils.class.getSimpleName();

	public static File findUniqueFile(File dir, String name) {
		return findUniqueFile(dir, name, 0);
	}

	public static File findUniqueFile(File dir, String name, int n) {
		// The suffix goes after the whole name, extension included: if "a.txt" is taken, the next
		// tries are "a.txt1", then "a.txt2".
		String actualName = name + (n > 0 ? n : "");
		String[] list = dir.list(new NameFilter(actualName));
		// Recurses once for each taken name. A null listing, as for a missing or unreadable dir,
		// counts as the name being free.
		return ((list != null) && (list.length != 0)) ? findUniqueFile(dir, name, n + 1) : new File(dir.getPath()
		        + File.separator + actualName);
	}

	public static boolean deleteRecursively(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (null != children) {
				for (int i = 0; i < children.length; i++) {
					// Children are deleted first because File.delete fails on a non-empty
					// directory. Their results are not checked, so the return value reflects only
					// dir itself.
					deleteRecursively(new File(dir, children[i]));
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Closes both streams whatever the outcome, so callers must not reuse them. Returns false
	 * after any exception during the copy.
	 */
	public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
		try {
			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex1) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ex1) {
				}
			}
		}

		return false;
	}

	/**
	 * 지정된 root path의 파일 목록을 반환한다.
	 * 
	 * @param path
	 * @return File list
	 */
	public static File[] listFiles(String path) {
		File file = new File(path);
		AppLog.debug(tag, "getFileList() ==>> path:" + path + " exits:" + file.exists());
		// Returns null for a missing path; listFiles also returns null when the path is a plain
		// file.
		if (!file.exists())
			return null;

		return file.listFiles();

	}

	public static NameParts splitNameAndExtension(String filename) {
		NameParts nameParts = new NameParts();
		// Splits at the last dot: "a.tar.gz" gives "a.tar" and "gz", ".rc" gives "" and "rc", and
		// "a." or "noext" keep the whole name with a null extension.
		int index = filename.lastIndexOf(".");
		if (index != -1) {
			if ((index + 1) < filename.length()) {
				nameParts.name = filename.substring(0, index);
				nameParts.extension = filename.substring(index + 1, filename.length());
			} else {
				nameParts.name = filename.substring(0, filename.length());
			}
		} else {
			nameParts.name = filename.substring(0, filename.length());
		}
		return nameParts;
	}

	public static FileAttributes getFileInfo(File file) {
		FileAttributes info = new FileAttributes();
		// Bit 0x1 is set only when the file is readable but neither writable nor executable.
		if (file.canRead() && !file.canExecute() && !file.canWrite()) {
			info.attributes |= 0x1;
		}
		if (file.isHidden()) {
			info.attributes |= 0x2;
		}
		if (file.isDirectory()) {
			info.attributes |= 0x10;
		}
		// 0x80 is set only when no other bit was set.
		if (info.attributes == 0) {
			info.attributes = 0x80;
		}

		long size = file.length();
		// All three times come from lastModified, because java.io.File exposes no creation or
		// access time.
		info.createTime = TimeUtils.toWindowsFileTime(file.lastModified());
		info.lastAccessTime = TimeUtils.toWindowsFileTime(file.lastModified());
		info.lastModifiedTime = TimeUtils.toWindowsFileTime(file.lastModified());
		info.reserved = 0;
		// Only the upper 32 bits of the length are stored: a 5 GiB file (0x140000000) gives
		// sizeHigh 1.
		info.sizeHigh = (int) (size >> 32);

		info.name = file.getName();
		info.displayName = file.getName();
		info.parentPath = file.getParent();

		return info;
	}

	/**
	 * 지정된 파일에 대에서 mime type을 판단하여 반환한다.
	 * 
	 * @param fileName
	 * @return <code>String</code>
	 */
	public static String getMimeType(String fileName) {
		String mimeType = null;

		// Returns null for a null or empty name, and also when the map has no entry for the key.
		if ((fileName != null) && fileName.length() > 0) {
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String extension = fileName.toLowerCase();
			mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

			if (mimeType != null) {
				return mimeType;
			}
		}

		return mimeType;

	}

}
