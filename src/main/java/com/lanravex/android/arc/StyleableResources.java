/*
 * Pairs a one-element id array with the index that reads its entry.
 */
package com.lanravex.android.arc;

public final class StyleableResources {
	public static final int[] RotateLayout_Layout = { 2130771968 };
	public static final int RotateLayout_Layout_layout_angle = 0;
}
