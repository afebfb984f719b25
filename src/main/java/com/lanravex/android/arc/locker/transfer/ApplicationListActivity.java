/*
 * Lets the user pick installed apps and upload that choice, together with cpCode from the launch
 * Uri, to the web server. onCreate builds the package map and requests the server's default
 * entries. When that request's result or failure arrives, dispatchMessage starts an AppListLoader
 * scan, and a message carrying the finished list fills the adapter. Save writes the selection on a
 * SelectionWriterThread. Its message triggers confirmUpload, and a Yes there starts an UploadTask.
 * Background work reports back only as Messages on handler, so views and lists change on the main
 * thread.
 */
package com.lanravex.android.arc.locker.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravex.android.arc.LayoutIds;
import com.lanravex.android.arc.RemoteControlApp;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.ViewIds;
import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.MessageUtil;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.RequestResult;
import com.lanravex.android.arc.util.ResponseType;
import com.lanravex.android.arc.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationListActivity extends Activity
{
    static final String TAG = ApplicationListActivity.class.getSimpleName();
    
    RemoteControlApp app;

    /* management */	
	ArrayAdapter adapter;
	/**
	 * Set by UploadConfirmListener for each upload; UploadCancelListener cancels it.
	 */
	UploadTask uploadTask;
    /**
     * The running scan, if any. startAppScan and onDestroy cancel it, and reloadItems clears it
     * once results arrive.
     */
    AppListLoader scanThread;
    /**
     * Created by UploadTask on its background thread; UploadCancelListener aborts it when the
     * dialog is cancelled.
     */
    HttpPost uploadRequest;
    /**
     * Built during construction with no Looper given, so it delivers messages on the thread that
     * constructs the activity.
     */
    Handler handler = new ActivityHandler(this);
    
    /* view */
    ProgressDialog loadingDialog, uploadDialog;
    LinearLayout loadingLayout;
    ListView listView;
    TextView loadingTextView, emptyView, titleView;
    Button saveButton, closeButton;
    
    /* data */
    String cpCode;
    /**
     * Set by SelectionWriterThread, checked by confirmUpload, sent by UploadTask, and deleted by
     * UploadTask after each attempt.
     */
    File transferFile;
    /**
     * True from the start of doInBackground until onPostExecute or onCancelled.
     */
    boolean uploading;
    /**
     * Length of the whole multipart body; it becomes the dialog's maximum and the total in its
     * progress text.
     */
    long uploadSize;
    
    /**
     * Backing list of the adapter. startAppScan and reloadItems empty it, and AppItemClickListener
     * toggles items in it by position.
     */
    ArrayList appItems;
	/**
	 * resolvedPackages maps each package to its first launcher or dial activity.
	 * activitiesByPackage gathers that package's later, distinct activities.
	 */
	Map activitiesByPackage, resolvedPackages;
	
	/**
	 * Passed to every AppListLoader as its refresh flag.
	 */
	boolean refreshRequested;
	/**
	 * Count of selected rows shown in the title, kept by AppItemClickListener.
	 */
	int selectedCount;
	
	Drawable defaultIcon;
	/**
	 * Package name to LockerDefaultEntry. The first server entry that resolves to a package keeps
	 * that package.
	 */
	Map defaultEntries;
	Map excludedPackages;
	
	/**
	 * Routes by msg.what on the handler's thread. The first code's RequestResult feeds
	 * loadDefaultApps, and the second logs a failed request. For lockerDefaultLoad, both lead to a
	 * scan. 112 hands an item list to reloadItems. The last two codes come from UploadTask and
	 * SelectionWriterThread.
	 */
	void dispatchMessage(Message msg) 
	{
		if (msg.what == 10563875) {
			RequestResult rt = (RequestResult) msg.obj;
			
			// Only the default-entries reply is acted on; other actions start no scan.
			if (rt.action == RemoteCommand.lockerDefaultLoad) 
				loadDefaultApps((JSONObject)rt.data);
		} else if (msg.what == 10563876) {
			RequestResult rt = (RequestResult) msg.obj;
			
			AppLog.error(TAG, "# HTTP REQUEST FAILED " + rt.action);
			// Without the defaults the apps are still listed, none of them marked as default.
			if (rt.action == RemoteCommand.lockerDefaultLoad) 
				startAppScan(this.refreshRequested);
		} else if (msg.what == 112) {
			reloadItems((ArrayList)msg.obj);
		} else if (msg.what == 239292) {	// upload complete
			String result = (String)msg.obj;
			
			AppLog.debug(TAG, "result:" + result);
			
			// The server's result string picks the dialog. An unknown string shows nothing, but
			// the progress dialog is still dismissed below.
			if (result.equals("isNotMultipartRequest")) {
				MessageUtil.showDialog(this, getString(StringResources.not_multipart_request));
			} else if (result.equals("fileNotFound")) {
				MessageUtil.showDialog(this, getString(StringResources.file_not_found));
			} else if (result.equals("NotSupportFileExtension")) {
				MessageUtil.showDialog(this, getString(StringResources.not_support_file_extension));
			} else if (result.equals("sizeError")) {
				MessageUtil.showDialog(this, getString(StringResources.max_file_size_over));
			} else if (result.equals("invalidCpCode")) {
				MessageUtil.showDialog(this, getString(StringResources.invaild_cpcode));
			} else if (result.equals("failed")) {
				MessageUtil.showDialog(this, getString(StringResources.failed_upload));
			} else if (result.equals("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle(StringResources.success_upload);
				builder.setMessage(Html.fromHtml(getString(StringResources.app_list_success_upload_msg)));
				builder.setCancelable(false);
				// OK finishes the activity, so a successful upload closes this screen.
				builder.setPositiveButton(android.R.string.ok, new FinishOnOkListener(this));
				
				AlertDialog dlg = builder.create();
				
				// The dialog is skipped while the activity is finishing, as there is no screen
				// left to show it on.
				if (!this.isFinishing()) 
					dlg.show();
			}
			
			this.uploadDialog.dismiss();
		} else if (msg.what == 239293) {	// transfer file written
			confirmUpload();
		}
	}
	
	/**
	 * Swaps in a finished scan's items and leaves loading mode. The old rows' icons first have
	 * their Drawable callback cleared. The list is then emptied, the new items are appended, and
	 * the adapter is notified. An empty result makes emptyView visible.
	 */
	private void reloadItems(ArrayList items) 
	{
		for (int x = 0; x < appItems.size(); x++) {
			AppItem item = (AppItem)appItems.get(x);
			
			Drawable d = item.getIcon();
			if (d != null)
				d.setCallback(null);
		}
		
		appItems.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
		
		if (items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		
		copyItems(appItems, items);
		adapter.notifyDataSetChanged();
		
		// The scan is over, so a later startAppScan has nothing to cancel.
		this.scanThread = null;
		setLoadingVisible(false);
	}
	
	/**
	 * Fills defaultEntries from the server JSON. Each entry becomes an Intent whose action, data
	 * Uri and categories are set only when non-empty. Installed activities are resolved against
	 * it, and each resolved package not yet mapped gets that entry. Example: entries with seq 1
	 * and then seq 2 that both resolve to package p leave p mapped to seq 1. A JSON error ends the
	 * loop but keeps what was already added, and the scan starts either way.
	 */
	private void loadDefaultApps(JSONObject data) 
	{
		try {
			JSONArray entries = data.getJSONArray("lockerDefaultJsonArray");
	
			for (int x = 0; x < entries.length(); x++) {
				JSONObject entry = (JSONObject)entries.get(x);
				
				LockerDefaultEntry dentry = new LockerDefaultEntry();
				
				dentry.sequence = entry.getLong("seq");	
				dentry.label = entry.getString("packageLabel");

				Intent intent = new Intent();
				
				if (!entry.getString("intentAction").equals(""))
					intent.setAction(entry.getString("intentAction"));
				
				if (!entry.getString("intentUri").equals(""))
					intent.setData(Uri.parse(entry.getString("intentUri")));
				
				
				if (!entry.getString("intentCategory").equals("")) {
					// split takes a regex, so the bar is escaped; "a|b" adds categories a and b.
					String[] categories = entry.getString("intentCategory").split("\\|");
		
					for (String category : categories)
						intent.addCategory(category);
				}

				PackageManager pm = this.app.getPackageManager();
				List apps = pm.queryIntentActivities(intent, 0);
				
				for (Iterator iter = apps.iterator(); iter.hasNext();) {
					ResolveInfo ri = (ResolveInfo)iter.next();
					
					String packageName = ri.activityInfo.packageName;
		
					AppLog.warn(TAG, "local ==> " + dentry.label + " ==> packageName:" + packageName);
		            
					if (!this.defaultEntries.containsKey(packageName))
						this.defaultEntries.put(packageName, dentry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		startAppScan(this.refreshRequested);
	}
	
	/**
	 * Cancels any running scan, empties the list and shows the loading view. It then starts a new
	 * AppListLoader, handing it handler, excludedPackages, defaultIcon and the refresh flag.
	 */
	private void startAppScan(boolean refresh) 
	{
		if (this.scanThread != null) {
			this.scanThread.setCancelled(true);
			this.scanThread = null;
		}
		
		setLoadingVisible(true);
		
		this.appItems.clear();
		this.adapter.clear();
		this.adapter.notifyDataSetChanged();
		
		this.scanThread = new AppListLoader(this, this.handler, this.excludedPackages, this.defaultIcon, refresh);
		this.scanThread.start();
	}
	
	/**
	 * Shows either the loading layout or the list with its save button, never both together.
	 */
	private void setLoadingVisible(boolean loading) 
	{
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs once the selection file has been written. It hides the wait dialog and asks, with the
	 * file's size, whether to upload. No simply closes the question and leaves the file in place.
	 */
	private void confirmUpload() 
	{
		loadingDialog.hide();
		
		if (this.transferFile.exists()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
			builder.setTitle(StringResources.upload_file_info_title);
			builder.setMessage(String.format(getString(StringResources.upload_file_info_msg), Formatter.formatFileSize(this, transferFile.length())));
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.yes, new UploadConfirmListener(this));
			builder.setNegativeButton(android.R.string.no, null);
			
			AlertDialog dlg = builder.create();
			
			if (!this.isFinishing()) 
				dlg.show();
		} else {
			MessageUtil.showDialog(this, getString(StringResources.file_not_found));
		}
	}
	
	/**
	 * Shows the wait dialog and writes the selection off the main thread. The writer's message
	 * then leads to confirmUpload, which hides the dialog.
	 */
	final void saveSelection()
	{
		loadingDialog.show();
		new SelectionWriterThread(this).start();
	}
	
	/**
	 * Returns package name mapped to activity name for launcher and dial activities. Only the
	 * first activity seen per package goes into the returned map. Later activities of the same
	 * package are added to activitiesByPackage without duplicates. Example: activities A, B, A of
	 * one package give map {pkg: A} and activitiesByPackage {pkg: [B, A]}. A null
	 * activitiesByPackage puts every hit in the map, so later ones replace earlier.
	 */
	public Map queryLaunchableApps(Context context, Map activitiesByPackage)
    {
		Map map = new HashMap();
		PackageManager manager = context.getPackageManager();
		// First pass: activities that appear in the launcher.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		List list = manager.queryIntentActivities(intent, 0);
		
		if (list != null)
		{
			int size = list.size();
			
			for (int i = 0; i < size; i++)
			{
				ResolveInfo resolveInfo = (ResolveInfo)list.get(i);
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				
				if ((activitiesByPackage == null) || (!map.containsKey(activityInfo.packageName)))
				{
					map.put(activityInfo.packageName, activityInfo.name);
				}
				else
				{
					AppLog.debug("", activityInfo.loadLabel(manager) + " / " + activityInfo.packageName + " / " + activityInfo.name);
					
					if (activitiesByPackage.containsKey(activityInfo.packageName))
					{
						List activities = (List)activitiesByPackage.get(activityInfo.packageName);
						
						boolean isNew = true;
						
						Iterator iterator = activities.iterator();
						
						while (iterator.hasNext())
						{
							ActivityInfo existing = (ActivityInfo)iterator.next();
							
							// Duplicates are matched by activity class name, not by object
							// identity.
							if (existing.name.equals(activityInfo.name))
							{
								isNew = false;
								
								break;
							}
						}
						
						if (isNew)
							activities.add(activityInfo);
					}
					else
					{
						List activities = new ArrayList();
						
						activities.add(activityInfo);
						
						activitiesByPackage.put(activityInfo.packageName, activities);
					}
				}
			}
		}
		
		// Second pass: dial handlers, under the same first-hit rule. A package found by both
		// passes keeps its launcher activity in the map, and the dial activity goes to
		// activitiesByPackage.
		intent = new Intent(Intent.ACTION_DIAL, null);
		list = manager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
		
		for (Iterator iterator = list.iterator(); iterator.hasNext();)
		{
			ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
			
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			
			if ((activitiesByPackage == null) || (!map.containsKey(activityInfo.packageName)))
			{
				map.put(activityInfo.packageName, activityInfo.name);
			}
			else
			{
				AppLog.debug("", activityInfo.loadLabel(manager) + " / " + activityInfo.packageName + " / " + activityInfo.name);
				
				if (activitiesByPackage.containsKey(activityInfo.packageName))
				{
					List activities = (List)activitiesByPackage.get(activityInfo.packageName);
					
					boolean isNew = true;
					
					Iterator activityIterator = activities.iterator();
					
					while (activityIterator.hasNext())
					{
						ActivityInfo existing = (ActivityInfo)activityIterator.next();
						
						if (existing.name.equals(activityInfo.name)) {
							isNew = false;
							break;
				        }
				    }
				      
				    if (isNew)
				    	activities.add(activityInfo);
				}
				else
				{
					List activities = new ArrayList();
					
					activities.add(activityInfo);
					
					activitiesByPackage.put(activityInfo.packageName, activities);
				}
			}
		}
		
		return map;
    }
	
	/**
	 * Fills the title format with "(n)" for a positive count and an empty string otherwise; for
	 * example, 3 selected gives "(3)".
	 */
	public void updateTitle()
	{
		if (selectedCount <= 0) {
			selectedCount = 0;
			titleView.setText(String.format(getString(StringResources.app_list_title), ""));
		}
		else {
			titleView.setText(String.format(getString(StringResources.app_list_title), "(" + selectedCount + ")"));
		}
	}
	
	/**
	 * Appends every element of from, in order, without clearing to first.
	 */
	public void copyItems(List to, List from)
	{
		for (int x = 0; x < from.size(); x++)
			to.add(from.get(x));
	}
	
	/**
	 * Rebuilds resolvedPackages with a fresh query. activitiesByPackage is kept, so repeat calls
	 * add only activities it does not already hold.
	 */
	public void refreshPackageMap()
	{
		if (this.resolvedPackages != null)
			this.resolvedPackages.clear();
		
		this.resolvedPackages = null;
		this.resolvedPackages = queryLaunchableApps(this, this.activitiesByPackage);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.application_list);
		
		app = (RemoteControlApp)getApplicationContext();
		// Handed to every AppListLoader that startAppScan creates.
		defaultIcon = getPackageManager().getDefaultActivityIcon();
		
		defaultEntries = new HashMap();
		// Must exist before refreshPackageMap; if it were null, every hit would overwrite the map
		// instead of extra activities being gathered.
		activitiesByPackage = new HashMap();
		
		Uri uri = this.getIntent().getData();
		// The launch Intent must carry a data Uri. Its q parameter becomes cpCode, which is sent
		// with each upload.
		cpCode = uri.getQueryParameter("q");
		
		loadingLayout = (LinearLayout)findViewById(ViewIds.loadingLayout);
		listView = (ListView)findViewById(ViewIds.listView);
		loadingTextView = (TextView)findViewById(ViewIds.loadingTextView);
		saveButton = (Button)findViewById(ViewIds.saveBtn);
		closeButton = (Button)findViewById(ViewIds.closeBtn);
		titleView = (TextView)findViewById(ViewIds.titleView);
		
		// The layout has no view for an empty scan, so one is added next to the list, hidden until
		// reloadItems finds nothing.
		emptyView = new TextView(this);
		emptyView.setText(StringResources.locker_app_select);
		emptyView.setVisibility(View.GONE);
		((ViewGroup)listView.getParent()).addView(emptyView);
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(StringResources.please_wait));
		
		uploadDialog = new ProgressDialog(this);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadDialog.setTitle(StringResources.file_upload);
		uploadDialog.setIndeterminate(false);
		uploadDialog.setProgress(0);
		// Cancelling the upload dialog aborts the request and cancels the task.
		uploadDialog.setOnCancelListener(new UploadCancelListener(this));
		
		loadingTextView.setText(Html.fromHtml(getString(StringResources.search_app_list_msg)));
		saveButton.setOnClickListener(new SaveClickListener(this));
		closeButton.setOnClickListener(new CloseClickListener(this));
		
		appItems = new ArrayList();
		// The adapter wraps appItems, so each change to that list is followed by
		// notifyDataSetChanged.
		adapter = new AppListAdapter(this, LayoutIds.application_list_row, appItems);
		
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AppItemClickListener(this));
		
		refreshPackageMap();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(app.getSettings().getWebServerHost(this));
		sb.append("/external/lockerDefaultLoad.do");
		
		// dispatchMessage starts the app scan when this request's result or failure arrives.
		HttpUtils.sendRequest(handler, RemoteCommand.lockerDefaultLoad, ResponseType.JSON, sb.toString(), null, true);
	}
	
	/**
	 * Cancels any scan, passes the items to ViewUtil.recycleItems, then empties the lists and
	 * maps.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (scanThread != null)
		{
			scanThread.setCancelled(true);
			
			scanThread = null;
		}
		
		ViewUtil.recycleItems(appItems);
		
		if (appItems != null)
			appItems.clear();
		
		if (adapter != null)
			adapter.clear();
		
		if (activitiesByPackage != null)
			activitiesByPackage.clear();
		
		if (resolvedPackages != null)
			resolvedPackages.clear();
	}
}
