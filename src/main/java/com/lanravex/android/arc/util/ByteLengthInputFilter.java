/*
 * Limits an edit field by the byte length its text would have in the platform default charset.
 * When the text after the edit would go over the limit, the inserted text is cut short.
 */
package com.lanravex.android.arc.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ByteLengthInputFilter implements InputFilter {

	private int maxBytes;
	private String charset;

	public ByteLengthInputFilter(int maxBytes) {
		this.maxBytes = maxBytes;
		charset = Charset.defaultCharset().name();
	}

	private int byteLength(String text) {
		try {
			return text.getBytes(charset).length;
		} catch (UnsupportedEncodingException e) {
			// never happend
			return 0;
		}
	}

	protected int remainingCapacity(String text) {
		// Subtracts the extra bytes beyond one per character: with a limit of 10, "aé" is 3 bytes
		// in UTF-8 for 2 chars, giving 10 - 1 = 9.
		return maxBytes - (byteLength(text) - text.length());
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String inputStr = new String();
		// Builds the text as it would read after the edit: the kept prefix, the new text, then the
		// kept suffix.
		inputStr += dest.subSequence(0, dstart);
		inputStr += source.subSequence(start, end);
		inputStr += dest.subSequence(dend, dest.length());
		// Removes the dest characters kept outside the replaced range, which leaves how many
		// source chars still fit. For example, limit 10, dest "ab", appending "cd" gives 10 - 2 =
		// 8, which is at least 2, so the input is accepted.
		int keep = remainingCapacity(inputStr) - (dest.length() - (dend - dstart));

		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			// Returning null tells the framework to accept the source unchanged.
			return null; // keep original
		} else {
			return source.subSequence(start, start + keep);
		}
	}

}
