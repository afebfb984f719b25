/*
 * Hosts the settings fragment in the app's content area. If the application has no lazy arguments,
 * the last saved ones are restored first. The action bar takes an external app name and launcher
 * icon when those are available. The fragment reference is kept so its listener can be
 * unregistered when the activity is destroyed.
 */
package com.lanravex.android.arc;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PreferenceUtil;

public class SettingsActivity extends Activity {

    private final static String TAG = SettingsActivity.class.getSimpleName();

    SettingsFragment settingsFragment;
    RemoteControlApp app;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (RemoteControlApp) getApplicationContext();

        AppLog.debug(TAG, "# onCreate");

        if (app.getLazyArgs() == null) {
            app.loadLastLazyArgs(this);
        }

        String extAppName = PreferenceUtil.getDefaultPreferences(this).getString("extAppName", null);
        if (extAppName != null)	getActionBar().setTitle(extAppName);
        // The icon is decoded from raw bytes held by the lazy arguments. With no arguments or no
        // icon bytes, the default icon stays.
        if (app.getLazyArgs() != null && app.getLazyArgs().getExtIconLauncher() != null)
            getActionBar().setIcon(new BitmapDrawable(this.getResources(), BitmapFactory.decodeByteArray(app.getLazyArgs().getExtIconLauncher(), 0, app.getLazyArgs().getExtIconLauncher().length)));

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setSubtitle(StringResources.menu_settings);

        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment = new SettingsFragment()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (settingsFragment != null)
            settingsFragment.unregisterListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up button is handled, and it finishes the activity instead of navigating to a
        // parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
