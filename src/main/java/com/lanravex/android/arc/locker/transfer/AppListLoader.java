/*
 * A background thread that scans installed applications, filters them and builds a sorted list of
 * AppItem objects. The list is posted to the handler as message 112. Labels come from a serialized
 * map keyed by package name, and icons from per-package PNG files under the files directory.
 * Cached data is reused only while the stored versionCode matches the installed one. The context
 * must be an ApplicationListActivity, whose resolvedPackages, activitiesByPackage and
 * defaultEntries are read during the scan. setCancelled stops the loop between packages. The
 * shared results map feeds saveCache and is cleared when run ends.
 */
package com.lanravex.android.arc.locker.transfer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.AppResources;
import com.lanravex.android.arc.util.PreferenceUtil;
import com.lanravex.android.arc.util.ViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppListLoader extends Thread{

    private final static String TAG = AppListLoader.class.getSimpleName();

    /**
     * Written by setCancelled from another thread and read on each loop pass; volatile makes the
     * write visible to the scanning thread.
     */
    volatile boolean cancelled;
    Context context;
    Handler handler;
    /**
     * Maps package name to CachedAppInfo for every app listed in this run. It also skips repeats
     * within the run and is the map that saveCache writes.
     */
    Map results;
    Drawable defaultIcon;
    /**
     * Only the keys are consulted; a package present as a key is never listed.
     */
    Map excludedPackages;

    PackageManager packageManager;

    /**
     * When false, only packages with a launch intent are listed.
     */
    boolean showAll;

    public AppListLoader(Context context, Handler handler
            , Map excludePackages , Drawable defaultIcon, boolean showAll) {
        this.context = context;
        this.handler = handler;
        this.excludedPackages = excludePackages;
        this.defaultIcon = defaultIcon;
        this.showAll = showAll;

        this.packageManager = context.getPackageManager();
        this.results = new HashMap();
    }

    // Uses the cached PNG only when allowed; otherwise renders the icon and writes it to the cache.
    private Drawable loadIcon(List activities, ApplicationInfo app, boolean cached, ScanState scanState) {
        Drawable drawable = null;
        
        // Icons live in files/icons, which is created on first use.
        File cacheDir = new File(new StringBuilder(context.getFilesDir().getPath()).append(
                File.separator).append("icons").toString());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        
        // One PNG per package name, overwritten whenever the icon is rendered again.
        File iconFile = new File(new StringBuilder(cacheDir.getPath()).append(File.separator)
                .append(app.packageName).append(".png").toString());
        
        // cached is false for new packages and for version changes, so an updated app always gets
        // a freshly rendered PNG. The iconLoaded flag tells run that the icon did not come from
        // the PNG cache.
        if (!iconFile.exists() || !cached) {
            drawable = AppResources.resolveAppIcon(context, app, activities);
            scanState.iconLoaded = true;
            
            Bitmap bitmapIcon = null;
            FileOutputStream fos = null;
            try {
                // The drawable is drawn at its intrinsic size onto an ARGB bitmap. Any exception
                // here is logged, and the freshly resolved drawable is still returned even if no
                // PNG was written.
                bitmapIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth()
                        , drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapIcon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
                
                fos = new FileOutputStream(iconFile);
                bitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                
            } catch (Exception e) {
                Log.e(TAG, null, e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e2) {
                        Log.e(TAG, null, e2);
                    }
                }
                // Only the temporary bitmap is recycled. The returned drawable is the resolved
                // one, not this bitmap.
                ViewUtil.recycleBitmap(bitmapIcon);
            }
            
            
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and height, so a 96x96 PNG loads as 48x48.
            options.inSampleSize = 2;
            
            Bitmap bitmapIcon = BitmapFactory.decodeFile(iconFile.getPath(), options);
            if (bitmapIcon != null) {
                drawable = new BitmapDrawable(bitmapIcon);
            } else {
                // An unreadable PNG falls back to defaultIcon and is flagged the same way as a
                // fresh render.
                scanState.iconLoaded = true;
                drawable = defaultIcon;
            }
        }
        return drawable;

    }
    
    /**
     * Reads the serialized map from app_info_cache.dat in the files directory. It returns null
     * when the file is absent or cannot be read. A failed read deletes the file, so the next run
     * rebuilds it.
     */
    private Map loadCache() {
        File cacheFile = new File(new StringBuilder(context.getFilesDir().getPath()).append(
                File.separator).append("app_info_cache.dat").toString());
        
        Map cache = null;
        
        if (cacheFile.exists()) {
            
            ObjectInputStream is = null;
            FileInputStream fis = null;
            
            try {
                is = new ObjectInputStream(fis = new FileInputStream(cacheFile));
                cache = (Map) is.readObject();
            } catch (Exception e) {
                Log.e(TAG, null, e);
                cacheFile.delete();
            } finally {
                // Closing the object stream also closes the file stream it wraps.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {}
                } else if (fis != null) {
                    // The stream header could not be read, so only the file stream is open.
                    try {
                        fis.close();
                    } catch (Exception e2) {}
                }
            }
        }
        return cache;
    }
    
    /**
     * The file is rewritten only when at least one entry was resolved anew. For example, 40 listed
     * apps all served from cache give 0, so nothing is written. A write replaces the whole file
     * with this run's map, so packages no longer listed drop out.
     */
    private void saveCache(Map cachedResults, int numberOfUncacheds) {
        File rootDir = context.getFilesDir();
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        
        File cacheFile = new File(new StringBuilder(rootDir.getPath()).append(
                File.separator).append("app_info_cache.dat").toString());
        
        if (numberOfUncacheds > 0) {
            ObjectOutputStream os = null;
            
            try {
                os = new ObjectOutputStream(new FileOutputStream(cacheFile));
                os.writeObject(cachedResults);
                os.flush();
            } catch (Exception e) {
                Log.e(TAG, null, e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {}
                }
            }
            
        }
    }

    /**
     * Linear scan that returns true when any ResolveInfo's activity belongs to packageName. A null
     * list gives false.
     */
    private boolean containsPackage(List resolveList, String packageName) {
        if (resolveList != null) {
            Iterator itr = resolveList.iterator();
            while(itr.hasNext()) {
                ResolveInfo ri = (ResolveInfo) itr.next();
                if (ri.activityInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Activities answering MAIN with HOME and DEFAULT, that is, home-screen apps. run uses them to
     * keep launchers out of the list.
     */
    private List queryHomeActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Counts launcher activities, not packages, so a package with two launcher entries adds 2. A
     * null query result counts as 0.
     */
    public int countLauncherApps(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List resolveList = pm.queryIntentActivities(i, 0);

        int launcherCount = 0;
        if (resolveList != null) {
            launcherCount = resolveList.size();
        }

        return launcherCount;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
    
    @Override
    public void run() {
        List homeActivities = queryHomeActivities();
        
        // On the first run the preference is 0. It is set to 1 and the cache file is not read, so
        // every app is resolved and counted as uncached. Later runs load the file.
        int initialize = PreferenceUtil.getAppPreferences(context)
                .getInt("appListCacheInit", 0);
        Map cachedResults = null;
        if (initialize < 1) {
            PreferenceUtil.putAppPreference(context
                    , "appListCacheInit", 1);
        } else {
            cachedResults = loadCache();
        }

        
        try {
            List apps = new ArrayList();
            List installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            // If the context is not an ApplicationListActivity, this cast throws into the outer
            // catch and no list is posted.
            ApplicationListActivity listActivity = (ApplicationListActivity) context;
            
            int resolveSize = listActivity.resolvedPackages.size();
            int launcherSize = countLauncherApps(context);
            
            AppLog.debug(TAG, "## Starting....Application Scanner "  
                    + installedApps.size() + " allView:" + showAll);

            int itemCount = 0;
            int numberOfUncacheds = 0;
            
            for (int i=0 , size = installedApps.size() ; i < size ; i++) {
                // Cancellation is checked once per installed app. Items built so far are recycled;
                // no message is sent and the cache is not saved, but the finally block still
                // clears the maps.
                if (cancelled) {
                    ViewUtil.recycleItems(apps);
                    return;
                }
                
                ApplicationInfo app = (ApplicationInfo) installedApps.get(i);
                if (app == null) {
                    continue;
                }

                if (excludedPackages != null 
                        && excludedPackages.containsKey(app.packageName)) {
                    continue;
                }

                if (results.containsKey(app.packageName)) {
                    continue;
                }

                // contains, not equals: this skips this app itself and also any package whose name
                // is a substring of this app's package name.
                String packageName = context.getPackageName();
                if (packageName.contains(app.packageName)) {
                    continue;
                }

                if (!showAll) {
                    Intent appIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(app.packageName);
                    if (appIntent == null) {
                        continue;
                    }
                }
                
                // Home-screen apps are never listed, even with showAll.
                if (containsPackage(homeActivities, app.packageName)) {
                    continue;
                }
                                
                if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1) {
                    
                    ScanState scanState = new ScanState(this);
                    String label = "";
                    String iconPath = null;
                    String appPackageName = app.packageName;
                    PackageInfo packageInfo;
                    try {
                        packageInfo = packageManager.getPackageInfo(appPackageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Uninstalled since the scan began.
                        continue;
                    }

                    List activities = AppResources.queryLaunchActivities(context, appPackageName);
                    
                    // A cached entry is only reused while the version code still matches.
                    CachedAppInfo cachedApp = null;
                    boolean cached = false;
                    if (cachedResults != null && cachedResults.containsKey(appPackageName)) {
                        cachedApp = (CachedAppInfo) cachedResults.get(appPackageName);
                        // A version mismatch discards the cached label. A new entry is built and
                        // counted as uncached, and cached stays false, so loadIcon renders the
                        // icon again.
                        if (cachedApp.getVersionCode() == packageInfo.versionCode) {
                            label = cachedApp.getLabel();
                            iconPath = cachedApp.getIconPath();
                            cached = true;
                        } else {
                            cachedApp = new CachedAppInfo();
                            label = AppResources.resolveAppLabel(context, app, activities);
                            // Each recomputed entry adds one, and any non-zero total makes
                            // saveCache write the file.
                            numberOfUncacheds++;
                            
                            cachedApp.setLabel(label);
                            cachedApp.setPackageName(appPackageName);
                            
                            if (iconPath == null) {
                                cachedApp.setIconPath(null);
                            }
                            
                            cachedApp.setVersionCode(packageInfo == null 
                                    ? -1 : packageInfo.versionCode);
                            
                        }
                    } else {
                        cachedApp = new CachedAppInfo();
                        label = AppResources.resolveAppLabel(context, app, activities);
                        numberOfUncacheds++;
                        
                        cachedApp.setLabel(label);
                        cachedApp.setPackageName(appPackageName);
                        cachedApp.setIconPath(iconPath);
                        cachedApp.setVersionCode(packageInfo == null 
                                ? -1 : packageInfo.versionCode);
                        
                    }
                    // cached is true only when the stored version matched, which allows the PNG
                    // cache to be read.
                    Drawable d = loadIcon(activities, app, cached, scanState);
                    
                    List launchActivities = null;
                    // The activity count is appended after the cache entry was filled, so the
                    // cache keeps the plain label. For example, "Mail" with three entries shows as
                    // "Mail (3)".
                    if (listActivity.activitiesByPackage.containsKey(app.packageName)) {
                        launchActivities = (List) listActivity.activitiesByPackage.get(app.packageName);
                        label = new StringBuilder(label).append(" (")
                                .append(launchActivities.size()).append(")").toString();
                    }
                    
                    AppItem appItem = new AppItem();
                    // The index records scan order and does not change when the list is sorted
                    // below.
                    appItem.setIndex(itemCount);
                    appItem.setLabel(label);
                    appItem.setActivityName(label);
                    appItem.setIcon(d);
                    appItem.setPackageName(appPackageName);
                    // The description is the iconPath from a matching cache entry, or null
                    // otherwise.
                    appItem.setDescription(iconPath);
                    appItem.setActivities(launchActivities);
                    
                    // Locked is true when the icon was rendered anew or defaulted, and false when
                    // it was decoded from the PNG cache.
                    appItem.setLocked(scanState.iconLoaded);
                    // Reused entries are stored too, so the saved file covers every listed app.
                    results.put(appPackageName, cachedApp);

                    appItem.setVersionCode(packageInfo.versionCode);
                    appItem.setVersionName(packageInfo.versionName);
                    appItem.setFromDefault(listActivity
                            .defaultEntries.containsKey(app.packageName));

                    apps.add(appItem);
                    itemCount++;
                    

                }
            }
            
            // Sorted case-insensitively on the displayed label, including any count suffix.
            Collections.sort(apps, new LabelComparator(this));
            // The list is posted before the cache write, so the receiver gets it without waiting
            // on disk I/O.
            Message message = handler.obtainMessage(112);
            message.obj = apps;
            message.sendToTarget();
            
            saveCache(results, numberOfUncacheds);
            
        } catch (Exception e) {
            // Any failure ends the scan without posting a message or saving the cache.
            Log.e(TAG, null, e);
        } finally {
            if (homeActivities != null) homeActivities.clear();
            if (results != null) results.clear();
            if (cachedResults != null) cachedResults.clear();
        }
    }
}
