/*
 * Keeps one volatile set of package names; setOtherwiseList builds a new set and swaps it in as a
 * whole, getOtherwiseList hands out the current one, and the set starts out empty.
 */
package com.lanravex.android.arc;

import com.lanravex.android.arc.util.AppLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the exception list of a lock session: the packages that stay unlocked while the session
 * locks apps. The list comes from the lockAppOtherwiseList of the preProcRemoteStart.do reply and
 * is read by the locker through app.getLockAppLoader().
 */
public class LockAppLoader {

	static final String TAG = LockAppLoader.class.getSimpleName();

	final RemoteControlApp app;

	/**
	 * Each update replaces the reference instead of changing the set in place, so a reader sees
	 * either the old set or the complete new one.
	 */
	private volatile Set otherwiseList = Collections.EMPTY_SET;

	public LockAppLoader(RemoteControlApp app) {
		this.app = app;
	}

	/**
	 * Replaces the list with the packages of the given JSON array. An entry is either a package
	 * name or an object with "packageName". Text that is no JSON array leaves the list empty.
	 */
	public void setOtherwiseList(String json) {
		Set packages = new HashSet();
		try {
			JSONArray entries = new JSONArray(json);
			for (int i = 0; i < entries.length(); i++) {
				Object entry = entries.get(i);
				packages.add(entry instanceof JSONObject
						? ((JSONObject) entry).getString("packageName") : entry.toString());
			}
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}
		otherwiseList = packages;
	}

	public Set getOtherwiseList() {
		return otherwiseList;
	}
}
