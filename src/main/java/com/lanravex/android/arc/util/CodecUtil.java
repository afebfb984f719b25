/*
 * Scans the platform's regular codec list for an encoder that supports a given MIME type,
 * comparing type names case-insensitively.
 */
package com.lanravex.android.arc.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Looks up the device's codecs.
 */
public class CodecUtil {

	/**
	 * The first encoder in the platform's list that takes the given MIME type, or null when there
	 * is none.
	 */
	public static MediaCodecInfo findCodec(String mimeType) {
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			// Decoders are skipped, so a type that only a decoder supports yields null.
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase(mimeType)) {
					return info;
				}
			}
		}
		return null;
	}
}
