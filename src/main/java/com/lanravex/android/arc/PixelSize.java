/*
 * Immutable pair of int dimensions, set once in the constructor and read through public final
 * fields.
 */
package com.lanravex.android.arc;

/**
 * A width and height that the AVC encoder supports, as listed by BasePixelCalculator.
 */
public class PixelSize {
	public final int width;
	public final int height;

	public PixelSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
