/*
 * Activity whose only job is a themed confirmation dialog built from an image-and-text layout,
 * with image, message and title chosen by the boolean "on" extra. The dialog is created in
 * onCreate, shown only if the activity is not already finishing, and dismissed in onDestroy if it
 * is still showing. After show, a global-layout listener is attached to the positive button so its
 * position can be read once layout is done.
 */
package com.lanravex.android.arc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 화면 보호(차단) 설정/해제 확인 창. Extra "on": true asks to block the screen (status 4), false to
 * release it (status 3). OK toggles the status (OrientationDialogListener); the other button and
 * cancelling only close the prompt. While it shows, the OK button's rectangle is reported as the
 * screen-block area (ComponentRectListener).
 */
public class DirectScreenBlockUnblockActivity extends Activity {
	static final String TAG = DirectScreenBlockUnblockActivity.class.getSimpleName();

	RemoteControlApp app;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (RemoteControlApp) getApplicationContext();

		// A missing extra reads as false, so the release variant is what shows by default.
		boolean on = getIntent().getBooleanExtra("on", false);

		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(this).inflate(LayoutIds.dialog_basic_image_text, null);
		ImageView imageView = (ImageView) view.findViewById(ViewIds.imageView);
		TextView textView = (TextView) view.findViewById(ViewIds.textView);
		imageView.setImageResource(on ? DrawableResourceIds.image_screen_block : DrawableResourceIds.image_screen_unblock);
		textView.setText(Html.fromHtml(getString(on ? StringResources.remote_control_block_msg : StringResources.remote_control_block_release_msg)));

		// The ContextThemeWrapper gives the dialog AppTheme whatever theme the activity itself
		// has.
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleResources.AppTheme))
				.setTitle(on ? StringResources.remote_control_block : StringResources.remote_control_block_release)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new OrientationDialogListener(this))
				.setNegativeButton(android.R.string.cancel, new AgreementOkListener(this))
				.setOnCancelListener(new AgreementCancelListener(this))
				.create();
		// Showing is skipped on a finishing activity so no dialog window is attached to an
		// activity that is going away.
		if (!isFinishing()) {
			dialog.show();
			// getButton returns the button only after show, which is why the layout listener is
			// added after it.
			Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnOk.getViewTreeObserver().addOnGlobalLayoutListener(new ComponentRectListener(this, btnOk));
		}
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
