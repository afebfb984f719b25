/*
 * Chooses whether a successful response body is ignored or parsed as a JSON object.
 */
package com.lanravex.android.arc.util;

public enum ResponseType {
	NONE, JSON
}
