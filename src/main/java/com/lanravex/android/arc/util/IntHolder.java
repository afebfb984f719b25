/*
 * Mutable box for an int value; toString prints just the number.
 */
package com.lanravex.android.arc.util;

/**
 * Holds an int.
 */
public class IntHolder {
	int value;

	public IntHolder(int value) {
		super();
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
