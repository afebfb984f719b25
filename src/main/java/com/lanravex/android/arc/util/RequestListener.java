package com.lanravex.android.arc.util;

/**
 * Called on the request thread, or on the caller's thread when the request cannot be built.
 */
public interface RequestListener {

	/**
	 * Notifies the success of a request.
	 * 
	 * @param result
	 *      The object possessing the result
	 */
	public void onSuccess(RequestResult result);

	/**
	 * Notifies the error of a request.
	 * 
	 * @param result
	 *      The object possessing the result
	 */
	public void onError(RequestResult result);

}
