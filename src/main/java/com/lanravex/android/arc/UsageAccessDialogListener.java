/*
 * Opens the system usage-access settings screen from the owning fragment when the dialog's button
 * is pressed, whatever the button index.
 */
package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class UsageAccessDialogListener implements DialogInterface.OnClickListener {
	final UsageAccessClickListener parent;

	UsageAccessDialogListener(UsageAccessClickListener parent) {
		this.parent = parent;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		parent.fragment.startActivity(intent);
	}
}
