/*
 * Result given to listeners and handler messages: the command, the payload (null on failure) and
 * the caller's extras.
 */
package com.lanravex.android.arc.util;

import android.os.Bundle;

public class RequestResult {
	public RemoteCommand action;
	public Object data;
	public Bundle extras;
}
