/*
 * Result of splitNameAndExtension; extension stays null when there is no usable dot.
 */
package com.lanravex.android.arc.util;

public class NameParts {
	public String name;
	public String extension;
}
