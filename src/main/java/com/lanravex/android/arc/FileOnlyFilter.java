/*
 * isFile is false for directories and for paths that don't exist, so a listing run through this
 * filter drops both.
 */
package com.lanravex.android.arc;

import java.io.File;
import java.io.FileFilter;

// accepts regular files only
class FileOnlyFilter implements FileFilter {
	
	final RemoteControlApp app;
	
	FileOnlyFilter(RemoteControlApp app) {
		this.app = app;
	}
	
	@Override
	public boolean accept(File file) {
		return file.isFile();
	}
}
