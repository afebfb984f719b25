/*
 * Filename filter that accepts only an exact, case-sensitive match of one name; findUniqueFile
 * uses it to test whether a name is taken.
 */
package com.lanravex.android.arc.util;

import java.io.File;
import java.io.FilenameFilter;

class NameFilter implements FilenameFilter {

	private final String name;

	NameFilter(String name) {
		this.name = name;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.equals(name);
	}

}
