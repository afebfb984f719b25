/*
 * Settings screen for the web server (SSL, host, port) and the register-device server address,
 * plus the optional usage-access and Knox sections. onCreate loads the preferences and drops
 * sections by feature flags, platform level and device code. It then seeds SSL from the default
 * host on first use and fills the summaries. Host, port and address edits go through one-field
 * dialogs whose show and click listeners call back into isValidHost, isValidPort and
 * updateServerSummaries. An SSL toggle refreshes the summaries through the shared-preference
 * listener.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.service.regdevice.RegDeviceEndpoint;
import com.lanravex.android.arc.util.DimensionHelper;
import com.lanravex.android.arc.util.MessageUtil;
import com.lanravex.android.arc.util.PreferenceUtil;

import java.util.regex.Pattern;

public class SettingsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	static final String TAG = SettingsFragment.class.getSimpleName();
	static final Pattern IPV4_PATTERN = Pattern.compile("^("
			+ "[01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
	/**
	 * Needs one or more labels of 1–63 letters, digits or hyphens, none starting or ending with a
	 * hyphen, each followed by a dot, then a 2–6 letter ending. "example.com" matches, while
	 * "localhost" (no dot) and "host.c0m" do not.
	 */
	static final Pattern DOMAIN_PATTERN = Pattern.compile("^((?!-)[A-Za-z0-9-]"
			+ "{1,63}(?<!-)\\.)" + "+[A-Za-z]{2,6}$");

	RemoteControlApp app;

	Preference infoPref;

	CheckBoxPreference sslPref;

	Preference hostPref;

	Preference portPref;

	Preference regDeviceAddrPref;

	/**
	 * Parsed default host; it supplies the host and port when none is stored, so it must be set
	 * before updateServerSummaries runs.
	 */
	Uri serverUri;

	/**
	 * Last toast returned by MessageUtil.makeToast; each failure message passes it back in and
	 * keeps the result.
	 */
	Toast toast;

	/**
	 * Accepts decimal 1–65535. "0" and "70000" fail the range check, while "" or "80a" throw
	 * during parsing and land in the catch. Both paths show the same limit toast and return false.
	 */
	final boolean isValidPort(String val) {
		boolean result = false;

		try {
			int port = Integer.parseInt(val);

			if (port > 0 && port <= 65535) {
				result = true;
			} else {
				toast = MessageUtil.makeToast(getActivity(),
						StringResources.settings_server_port_valid_limit_port_number,
						toast);
			}
		} catch (Exception e) {
			toast = MessageUtil.makeToast(getActivity(),
					StringResources.settings_server_port_valid_limit_port_number,
					toast);
		}

		return result;
	}

	final boolean isValidHost(String val, boolean enforceDomain) {
		boolean result = false;

		if (enforceDomain && IPV4_PATTERN.matcher(val).matches()) {
			toast = MessageUtil.makeToast(getActivity(),
					StringResources.settings_server_host_valid_domain_host,
					toast);
		} else if (!IPV4_PATTERN.matcher(val).matches()
				&& !DOMAIN_PATTERN.matcher(val).matches()) {
			toast = MessageUtil
					.makeToast(
							getActivity(),
							StringResources.settings_server_host_valid_ipv4_or_domain,
							toast);
		} else {
			result = true;
		}

		return result;
	}

	final void updateServerSummaries() {
		// load web server settings
		boolean ssl = PreferenceUtil.getDefaultPreferences(getActivity())
				.getBoolean("settingsWebServerSsl", false);
		String host = PreferenceUtil.getDefaultPreferences(getActivity())
				.getString("settingsWebServerHost", null);
		String port = PreferenceUtil.getDefaultPreferences(getActivity())
				.getString("settingsWebServerPort", null);
		// load register-device server settings
		String regDeviceAddr = PreferenceUtil
				.getDefaultPreferences(getActivity()).getString(
						"settingsRegDeviceServerHostAndPort",
						null);

		// compose web-server info
		String info = "";

		info += (ssl) ? "https://" : "http://";

		if (host == null) {
			host = serverUri.getHost();
		}

		hostPref.setSummary(host);

		info += host;

		if (port == null) {
			// With nothing stored, an explicit port in the default host is shown and kept in the
			// URL. Otherwise the scheme's default port is shown in the summary but left out of the
			// URL.
			if (serverUri.getPort() != -1) {
				port = String.valueOf(serverUri.getPort());

				info += ":" + port;
			} else {
				port = (ssl) ? "443" : "80";
			}
		} else {
			// A stored port is appended only when it differs from the scheme's default, so "80"
			// with http stays implicit.
			if (ssl && !port.equals("443")) {
				info += ":" + port;
			} else if (!ssl && !port.equals("80")) {
				info += ":" + port;
			}
		}

		portPref.setSummary(port);
		infoPref.setSummary(info);

		// A URL that differs from the default host is saved as the webServerHostAndPort override.
		// A URL equal to the default host removes that override. The info text is stored either
		// way, and onCreate checks for it to tell whether this has run before.
		if (!info.equals(app.getSettings().getDefaultHost())) {
			AppLog.debug(TAG, "saved. " + info);

			PreferenceUtil.putPreference(getActivity(),
					"webServerHostAndPort", info);
			PreferenceUtil.putPreference(getActivity(),
					"settingsWebServerInfo", info);
		} else {
			AppLog.debug(TAG, "removed. settings web host and port.");

			PreferenceUtil
					.getDefaultPreferences(getActivity())
					.edit()
					.remove("webServerHostAndPort")
					.commit();
			PreferenceUtil.putPreference(getActivity(),
					"settingsWebServerInfo", info);
		}

		// The register-device summary always reflects the endpoint the settings resolve, not the
		// raw stored text.
		RegDeviceEndpoint endPoint = app.getSettings().getRegDeviceServer(app);

		regDeviceAddrPref.setSummary(endPoint.host + ":" + endPoint.port);
	}

	/**
	 * Counterpart to the registration in onCreate; until this runs, SSL changes keep triggering
	 * onSharedPreferenceChanged on this fragment.
	 */
	void unregisterListener() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// app is needed by updateServerSummaries and the section checks below, so it is set first.
		app = (RemoteControlApp) getActivity().getApplicationContext();

		// add preference from resource
		addPreferencesFromResource(LayoutIds.settings);
		// add for preference change listener
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		PreferenceCategory pCat = (PreferenceCategory) findPreference("settingsRegDeviceCategory");
		PreferenceCategory pEtcCat = (PreferenceCategory) findPreference("settingsEtcCategory");
		PreferenceCategory pKnoxCat = (PreferenceCategory) findPreference("settingsKnoxCategory");

		infoPref = findPreference("settingsWebServerInfo");
		sslPref = (CheckBoxPreference) findPreference("settingsWebServerSsl");
		hostPref = findPreference("settingsWebServerHost");
		portPref = findPreference("settingsWebServerPort");

		Preference konxSdkVersionPref = findPreference("settingsKonxSdkVersion");

		regDeviceAddrPref = findPreference("settingsRegDeviceServerHostAndPort");

		Preference usageAccessPref = findPreference("settingsUsageAccess");

		// remove register-device category if disabled.
		boolean regDeviceExists = getResources().getBoolean(
				FeatureFlagIds.reg_device_enabled);

		// The register-device section goes when it is switched off by the extRegDeviceDisabled
		// preference or when the reg_device_enabled resource flag is off.
		if (PreferenceUtil.getDefaultPreferences(getActivity()).getBoolean(
				"extRegDeviceDisabled", false)
				|| !regDeviceExists) {
			getPreferenceScreen().removePreference(pCat);
		}

		// remove usage access category if device version is less than marshmallow
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// That category holds the usage-access entry, which gets its click listener only where
			// it stays, on API 23 and above.
			getPreferenceScreen().removePreference(pEtcCat);
		} else {
			usageAccessPref.setOnPreferenceClickListener(new UsageAccessClickListener(this));
		}

		// remove knox category if not samsung device or not knox supported build type.
		if (!app.getResources().getBoolean(
				FeatureFlagIds.use_knox_sdk)
				|| app.getSettings().getCpCode() == null
				|| !app.getSettings().getCpCode().equals("samsung")) {
			// The Knox section is kept only with the use_knox_sdk flag on and a cp code of exactly
			// "samsung"; a null code also removes it.
			getPreferenceScreen().removePreference(pKnoxCat);
		} else {
			// -1 means no version was stored, which shows as an empty summary.
			int edmSdkVersion = PreferenceUtil.getDefaultPreferences(app).getInt("samsungEdmSdkVersion", -1);
			konxSdkVersionPref.setSummary(edmSdkVersion == -1 ? "" : String.valueOf(edmSdkVersion));
		}

		// set a preference change listener
		sslPref.setOnPreferenceChangeListener(this);

		// set a preference click listener
		hostPref.setOnPreferenceClickListener(this);
		portPref.setOnPreferenceClickListener(this);
		regDeviceAddrPref.setOnPreferenceClickListener(this);

		// get server uri
		serverUri = Uri.parse(app.getSettings().getDefaultHost());

		boolean sslChanged = PreferenceUtil.getDefaultPreferences(
				getActivity()).getBoolean(
				"settingsWebServerSslChanged", false);

		if (!(null != PreferenceUtil.getDefaultPreferences(getActivity())
				.getString("settingsWebServerInfo", null))) {
			if (!sslChanged) {
				// set ssl preference if not changed
				if (serverUri.getScheme().startsWith("https")) {
					sslPref.setChecked(true);
				} else {
					sslPref.setChecked(false);
				}

				PreferenceUtil.putPreference(getActivity(),
						"settingsWebServerSsl",
						sslPref.isChecked());
			}
		}

		// update summary
		updateServerSummaries();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		AppLog.debug(TAG, "onPreferenceChange : " + preference.getKey());

		boolean result = false;

		// Only the SSL checkbox registers this listener; any other key returns false.
		if (preference.getKey().equals("settingsWebServerSsl")) {
			boolean ssl = (Boolean) newValue;

			// Turning SSL on is refused while the effective host is an IPv4 address. Returning
			// false leaves the checkbox unchanged. Turning SSL off is always accepted.
			if (ssl) {
				String host = PreferenceUtil
						.getDefaultPreferences(getActivity()).getString(
								"settingsWebServerHost", null);

				if (host == null) {
					host = serverUri.getHost();
				}

				boolean ipv4Match = IPV4_PATTERN.matcher(host).matches();

				if (ipv4Match) {
					toast = MessageUtil
							.makeToast(
									getActivity(),
									StringResources.settings_server_host_valid_domain_host,
									toast);

					return result;
				}
			}

			AppLog.debug(TAG, "change : " + ssl);

			// Marks SSL as user-chosen so onCreate stops deriving it from the default host.
			// Returning true lets the framework store the value, which then refreshes the
			// summaries through onSharedPreferenceChanged.
			PreferenceUtil.putPreference(getActivity(),
					"settingsWebServerSslChanged", true);

			result = true;
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Builds a padded single-field dialog and opens it for whichever of the three editable
		// entries was tapped, prefilled with that entry's current summary.
		String key = preference.getKey();
		int padding = DimensionHelper.dpToPx(getActivity(), 10);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setPadding(padding, padding, padding, padding);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		EditText input = new EditText(getActivity());
		input.setSingleLine(true);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		layout.addView(input);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The null OK handler is replaced by the show listeners after show, so validation can keep
		// the dialog open.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(android.R.string.cancel, null);

		if (key.equals("settingsWebServerHost")) {
			input.setInputType(InputType.TYPE_CLASS_TEXT);

			// The original value is the summary written by updateServerSummaries. The click
			// listeners compare against it to treat unchanged text as a cancel.
			String original = hostPref.getSummary().toString();

			builder.setTitle(StringResources.settings_server_host);
			input.setText(original);
			builder.setView(layout);

			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new HostEditShowListener(this, dialog,
					input, original, key));
			dialog.show();
		} else if (key.equals("settingsWebServerPort")) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER);

			String original = portPref.getSummary().toString();

			builder.setTitle(StringResources.settings_server_port);
			input.setText(original);
			builder.setView(layout);

			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new PortEditShowListener(this, dialog,
					input, original, key));
			dialog.show();
		} else if (key.equals("settingsRegDeviceServerHostAndPort")) {
			input.setInputType(InputType.TYPE_CLASS_TEXT);

			String original = regDeviceAddrPref.getSummary().toString();

			builder.setTitle(StringResources.settings_regdevice_server_addr_title);
			input.setText(original);
			builder.setView(layout);

			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new RegDeviceEditShowListener(this,
					dialog, input, original, key));
			dialog.show();
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref,
			String key) {
		// Only the SSL flag refreshes the summaries here; the host, port and address edits call
		// updateServerSummaries themselves after saving.
		if (key.equals("settingsWebServerSsl")) {
			AppLog.debug(TAG, "onSharedPreferenceChanged : "
					+ key);

			updateServerSummaries();
		}
	}
}
