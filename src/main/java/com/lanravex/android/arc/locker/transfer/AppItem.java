/*
 * Plain getter and setter state for one app row, with no logic of its own. AppItemClickListener
 * flips the selected flag. SelectionWriterThread reads selected and fromDefault to decide what to
 * write for each row. For rows that are not defaults, it also writes the icon, label, package name
 * and version fields.
 */
package com.lanravex.android.arc.locker.transfer;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppItem
{
	private String packageName;
	private String activityName;
	private String label;
	private String description;
	private String versionName;
	/**
	 * Non-default rows have this icon encoded as a PNG by SelectionWriterThread. reloadItems
	 * clears its Drawable callback before the row is dropped from the list.
	 */
	private Drawable icon;
	private boolean locked;
	private List activities;
	
	/**
	 * When true, SelectionWriterThread writes only the LockerDefaultEntry found under this
	 * packageName in defaultEntries, so that entry must exist.
	 */
	private boolean fromDefault;
	private int index;
	private int versionCode;
	
	private boolean selected;
	
	public String getLabel()
	{
		return label;
	}
	
	public void setIndex(int anIndex)
	{
		index = anIndex;
	}
	
	public void setIcon(Drawable anIcon)
	{
		icon = anIcon;
	}
	
	public void setLabel(String aLabel)
	{
		label = aLabel;
	}
	
	public void setActivities(List anActivities)
	{
		activities = anActivities;
	}
	
	public void setSelected(boolean aSelected)
	{
		selected = aSelected;
	}
	
	public Drawable getIcon()
	{
		return icon;
	}
	
	public void setVersionCode(int aVersionCode)
	{
		versionCode = aVersionCode;
	}
	
	public void setActivityName(String anActivityName)
	{
		activityName = anActivityName;
	}
	
	public void setLocked(boolean aLocked)
	{
		locked = aLocked;
	}
	
	public void setPackageName(String aPackageName)
	{
		packageName = aPackageName;
	}
	
	public void setFromDefault(boolean fromDefault) 
	{
		this.fromDefault = fromDefault;
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public void setDescription(String aDescription)
	{
		description = aDescription;
	}
	
	public List getActivities()
	{
		return activities;
	}
	
	public void setVersionName(String aVersionName) 
	{
		versionName = aVersionName;
	}
	
	public boolean isLocked()
	{
		return locked;
	}
	
	public int getVersionCode()
	{
		return versionCode;
	}
	
	public String getVersionName() 
	{
		return versionName;
	}
	
	public boolean isFromDefault() 
	{
		return fromDefault;
	}
}
