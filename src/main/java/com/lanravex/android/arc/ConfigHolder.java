/*
 * Plain data holder: a revision number plus five ConfigItem slots, all public fields.
 */
package com.lanravex.android.arc;

public class ConfigHolder {
	public int		revision;

	public ConfigItem	first;
	
	public ConfigItem	second;
	
	public ConfigItem	third;
	
	public ConfigItem	fourth;
	
	public ConfigItem	fifth;
}
