/*
 * Converts strings: normalising blanks to null, parsing ints with a zero fallback, and encoding to
 * fixed-length byte arrays.
 */
package com.lanravex.android.arc.util;

public class StringUtil {

	public static String trimToNull(String value) {
		
		String trimedValue = null; 
		
		if (value != null) {
			trimedValue = value.trim();
			// The literal text "null" in any case is also treated as absent.
			if (trimedValue.length() == 0 || trimedValue.equals("") || trimedValue.equalsIgnoreCase("null")) 
				trimedValue = null;
		}
		
		return trimedValue;
	}
	

    public static byte[] toFixedBytes(String value, int limit) {
    	return toFixedBytes(value, limit, true);
    }
	
    public static int parseIntOrZero(String s) {
    	
    	int result = 0;
    	
    	if (s == null || s.length() == 0)
    		return result;
    	
    	s = s.trim();
    	
    	// Null, blank or "null" text gives 0. Any other non-numeric text, such as "1.5", still
    	// throws NumberFormatException.
    	if (s.length() == 0 || s.equals("") || s.equalsIgnoreCase("null")) 
    		return result;

    	return Integer.parseInt(s);
    }
	
    /**
     * Encodes with the platform default charset, then truncates or zero-pads to exactly limit
     * bytes; null gives limit zero bytes. For "ab" with limit 4, left-to-right gives a, b, 0, 0
     * and the other direction gives 0, 0, a, b.
     */
    public static byte[] toFixedBytes(String value, int limit, boolean isFromLeftToRight) {
    	
    	byte[] returnBytes = null;
    	
    	if (value == null) {
    		returnBytes = new byte[limit];
    	} else {
    		
	    	returnBytes = value.getBytes();
	    	int originBytesLen = returnBytes.length;
	    	
	    	if (originBytesLen != limit) {
	
	    		byte[] fixedBytes = new byte[limit];
	    		
	    		if (originBytesLen > limit) {
	    			// Over-long input keeps only its first limit bytes, whatever the direction
	    			// flag.
	    			System.arraycopy(returnBytes, 0, fixedBytes, 0, limit);	
	    		} else {
	    			if (isFromLeftToRight) {
	    				System.arraycopy(returnBytes, 0, fixedBytes, 0, originBytesLen);
	    			} else {
	    				System.arraycopy(returnBytes, 0, fixedBytes, limit - originBytesLen, originBytesLen);
	    			}       			
	    		}
	    		returnBytes = null;
	    		returnBytes = fixedBytes;
	    	}
    	}
    	
    	return returnBytes;
    }
}
