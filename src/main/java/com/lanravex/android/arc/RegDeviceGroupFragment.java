/*
 * Shows a group tree page from the web server in a WebView and reports the chosen group to the
 * listener given at construction. onCreateView binds the views and loads the page at once. The
 * page talks back through WebViewBridge, registered as "bridge", which notifies
 * groupSelectedListener and pops the "regDeviceGroup" back stack entry.
 */
package com.lanravex.android.arc;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanravex.android.arc.util.AppLog;

public class RegDeviceGroupFragment extends Fragment {
	static final String LOG_TAG = RegDeviceGroupFragment.class.getSimpleName();

	Context context;
	RemoteControlApp app;
	
	FrameLayout container;
	WebView webView;
	ProgressBar progressBar;
	Button selectButton;
	
	GroupSelectedListener groupSelectedListener;
	
	public RegDeviceGroupFragment(GroupSelectedListener listener) {
		groupSelectedListener = listener;
	}
	
	private void bindViews(View view) {
		container = (FrameLayout)view.findViewById(ViewIds.layout);
		
		webView = (WebView)view.findViewById(ViewIds.webView);
		progressBar = (ProgressBar)view.findViewById(ViewIds.progressBar);
		selectButton = (Button)view.findViewById(ViewIds.selectBtn);
		
		selectButton.setOnClickListener(new GroupActivateClickListener(this));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (RemoteControlApp)getActivity().getApplicationContext();
		context = getActivity();
		
		View view = inflater.inflate(LayoutIds.reg_device_group, container, false);
		
		bindViews(view);
		
		loadServerTree();
		
		return view;
	}
	
	@SuppressWarnings("deprecation")
	public void loadServerTree() {
		// JavaScript must be on for the page to reach the bridge; page alerts go to
		// JsAlertChromeClient.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new FragmentWebViewClient(this));
		webView.setWebChromeClient(new JsAlertChromeClient(this));
		
		// The bridge is added only on API 17 and later, where the page sees only methods annotated
		// @JavascriptInterface.
		if(Build.VERSION.SDK_INT >= 17) {
			webView.addJavascriptInterface(new WebViewBridge(this), "bridge");	
		}
		
		// Arguments must be set before the view is created; the int deviceType and the strings
		// cpCode and activeSeq are appended as given, e.g. deviceType=2&cpCode=X&activeSeq=5.
		String url = app.getSettings().getWebServerHost(context) +
				"/external/regdevice/regDeviceGroupTree.do?" +
				"deviceType=" + getArguments().getInt("deviceType") +
				"&cpCode=" + getArguments().getString("cpCode") +
				"&activeSeq=" + getArguments().getString("activeSeq");
		
		AppLog.debug(LOG_TAG, "url:" + url);
		
		webView.loadUrl(url); 
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Set on each resume so the action bar shows the group-selection subtitle whenever this
		// fragment returns.
		this.getActivity().getActionBar().setSubtitle(StringResources.reg_deivce_group_select);
	}
}
