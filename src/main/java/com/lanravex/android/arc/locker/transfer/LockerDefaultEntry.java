package com.lanravex.android.arc.locker.transfer;

/**
 * Default locker entry received from the server.
 */
public class LockerDefaultEntry 
{
	/**
	 * Taken from "packageLabel" and written back as lockerDefaultLabel.
	 */
	public String label;
	/**
	 * Taken from "seq" and written back as lockerDefaultSeq.
	 */
	public long sequence;
}
