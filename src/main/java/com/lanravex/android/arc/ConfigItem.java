/*
 * Plain data holder wrapping a single public int value field.
 */
package com.lanravex.android.arc;

public class ConfigItem {
	public int		value;
}
