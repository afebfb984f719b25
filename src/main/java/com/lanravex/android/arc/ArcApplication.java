/*
 * Supplies RemoteControlApp with this build's settings object, screens, service class, and
 * drawable and string ids. onCreate sets virtual-display mode from the preferences, with the
 * build's resource flag as the default. The five ext getters are the same ids that getExtMd5
 * hashes, so changing any of them changes the key.
 */
package com.lanravex.android.arc;

import java.io.InputStream;
import java.security.MessageDigest;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.ByteUtils;
import com.lanravex.android.arc.util.PreferenceUtil;

import stubs.core.CoreStandInService;

/**
 * The application the manifest names.
 */
public class ArcApplication extends RemoteControlApp {

	/**
	 * One settings object per application; it reads the preferences through this Context on every
	 * call.
	 */
	private final ArcSettings settings = new ArcSettings(this);

	/** The virtual display is the "virtualDisplay" preference, by default the build's switch. */
	@Override
	public void onCreate() {
		super.onCreate();
		setVirtualDisplay(PreferenceUtil.getDefaultPreferences(this).getBoolean("virtualDisplay",
				getResources().getBoolean(FeatureFlagIds.virtual_display_enabled)));
	}

	@Override
	public ArcSettings getSettings() {
		return settings;
	}

	/** The main screen InitActivity opens. */
	@Override
	public Class getControlActivityClass() {
		return UserAcceptNumActivity.class;
	}

	/** No screen runs before a device registration. */
	@Override
	public Class getStartActivityClass() {
		return null;
	}

	/**
	 * The in-app core service bound in virtual-display or integration mode: the device's
	 * screen-capture side, which here is the core stand-in (stubs/core).
	 */
	@Override
	public Class getServiceClass() {
		return CoreStandInService.class;
	}

	/** The init screen background. */
	@Override
	public int getInitBackgroundRes() {
		return DrawableResourceIds.image_bg;
	}

	/** The accept screen background. */
	@Override
	public int getAcceptBackgroundRes() {
		return DrawableResourceIds.image_bg;
	}

	/** The accept screen logo. */
	@Override
	public int getAcceptLogoRes() {
		return DrawableResourceIds.ic_launcher;
	}

	/** The toast icon. */
	@Override
	public int getToastIconRes() {
		return DrawableResourceIds.ic_launcher;
	}

	/** The notification small icon. */
	@Override
	public int getSmallIconRes() {
		return DrawableResourceIds.ic_launcher;
	}

	/** The notification icon while connected. */
	@Override
	public int getConnectedIconRes() {
		return android.R.drawable.presence_online;
	}

	/** The notification icon while connecting. */
	@Override
	public int getConnectingIconRes() {
		return android.R.drawable.presence_away;
	}

	/** The app name (a string id). */
	@Override
	public int getAppNameRes() {
		return StringResources.app_name;
	}

	/** The launcher icon handed to the main package. */
	@Override
	public int getExtIconLauncherRes() {
		return DrawableResourceIds.ic_launcher;
	}

	/** The connected icon handed to the main package. */
	@Override
	public int getExtIconConnectedRes() {
		return android.R.drawable.presence_online;
	}

	/** The disconnected icon handed to the main package. */
	@Override
	public int getExtIconDisconnectedRes() {
		return android.R.drawable.presence_offline;
	}

	/** The portrait background handed to the main package. */
	@Override
	public int getExtBgPortraitRes() {
		return DrawableResourceIds.image_bg;
	}

	/** The landscape background handed to the main package. */
	@Override
	public int getExtBgLandscapeRes() {
		return DrawableResourceIds.image_bg;
	}

	/**
	 * The key stored as "extMd5": an MD5 over the five images handed to the main package, so
	 * they are sent again only when one of them changes.
	 */
	@Override
	public String getExtMd5() {
		// The images are read in a fixed order (launcher, connected, disconnected, portrait,
		// landscape), so the same images always give the same key. Any read failure returns null
		// rather than a digest of part of them.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int id : new int[] { getExtIconLauncherRes(), getExtIconConnectedRes(), getExtIconDisconnectedRes(), getExtBgPortraitRes(), getExtBgLandscapeRes() }) {
				InputStream in = getResources().openRawResource(id);
				try {
					int n;
					// Reads until read returns 0 or -1, feeding each block into the one running
					// digest across all five images.
					while ((n = in.read(buffer)) > 0) {
						md.update(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			return ByteUtils.toHexString(md.digest());
		} catch (Exception e) {
			AppLog.error(TAG, e);
			return null;
		}
	}

	@Override
	public int getSecondaryResId() {
		// 0 here: no secondary or extra resource is given.
		return 0;
	}

	@Override
	public int getExtraResId() {
		return 0;
	}
}
