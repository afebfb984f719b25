/*
 * Drives the RegDeviceGroupFragment's loading indicators from WebView page events. The progress
 * bar appears when a page starts loading; when the page finishes, the bar is hidden and the select
 * button is revealed. Every link is loaded in the same WebView instead of being handed elsewhere.
 */
package com.lanravex.android.arc;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FragmentWebViewClient extends WebViewClient {
	final RegDeviceGroupFragment fragment;

	FragmentWebViewClient(RegDeviceGroupFragment fragment) {
		this.fragment = fragment;
	}

	/** {@inheritDoc} */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		this.fragment.progressBar.setVisibility(View.GONE);
		this.fragment.selectButton.setVisibility(View.VISIBLE);
	}

	/** {@inheritDoc} */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap icon) {
		super.onPageStarted(view, url, icon);

		this.fragment.progressBar.setVisibility(View.VISIBLE);
	}

	/** {@inheritDoc} */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);

		// Returning true tells the WebView that this client has already handled the navigation
		// through loadUrl above.
		return true;
	}
}
