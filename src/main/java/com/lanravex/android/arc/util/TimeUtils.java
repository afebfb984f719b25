/*
 * Converts and formats times: Java milliseconds to a Windows file-time count, an elapsed span to
 * HH:MM:SS, and a Date through a pattern.
 */
package com.lanravex.android.arc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtils {
	public static long toWindowsFileTime(long javaTimeInMs) {
		return (javaTimeInMs + 11644473600000L ) * 10000L;
	}
	
	public static String formatElapsed(long starttime, long endtime) {
	    long elapsedtime = endtime - starttime;

	    // Hours wrap at 24 and days are dropped, so 90,061,000 ms (25 h 1 min 1 s) formats as
	    // 01:01:01.
	    long seconds = (int) (elapsedtime / 1000) % 60 ;
	    long minutes = (int) ((elapsedtime / (1000*60)) % 60);
	    long hours   = (int) ((elapsedtime / (1000*60*60)) % 24);
	    return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	public static String formatDate(String formatstr, Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatstr);
		return dateFormat.format(date);
	}
}
