package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * javascript alert() call - chrome client
 */
class JsAlertChromeClient extends WebChromeClient {
	final RegDeviceGroupFragment fragment;

	/****************************************************/
	// JsAlertChromeClient methods
	/****************************************************/

	/** construct with the owning fragment */
	JsAlertChromeClient(RegDeviceGroupFragment fragment) {
		this.fragment = fragment;
	}

	/****************************************************/
	// WebChromeClient methods
	/****************************************************/
	/** {@inheritDoc} */
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Replaces the default alert() dialog with one built on the fragment's context, titled
		// with the message string.
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);

		builder.setTitle(StringResources.message).setMessage(message);

		JsAlertClickListener listener = new JsAlertClickListener(JsAlertChromeClient.this, result);
		builder.setPositiveButton(android.R.string.ok, listener).setOnCancelListener(listener);

		AlertDialog dialog = builder.create();

		// The dialog is not shown while the activity is finishing; the script is released then.
		if (!fragment.getActivity().isFinishing()) {
			dialog.show();
		} else {
			result.cancel();
		}

		// Returning true tells WebView this alert is handled here, so it shows no dialog of its
		// own.
		return true;
	}
}
