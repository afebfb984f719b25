package com.lanravex.android.arc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/**
 * The packaged resources sit at the numbers of the holder classes: each layout inflates by its
 * LayoutIds number and holds the ViewIds views with the types the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	private static final Object[][] LAYOUTS = {
		{ LayoutIds.init, ViewIds.mainLayout, LinearLayout.class, ViewIds.progressBar, ProgressBar.class },
		{ LayoutIds.connect_number, ViewIds.mainLayout, FrameLayout.class, ViewIds.acceptNumInput, EditText.class,
			ViewIds.keyback, ImageView.class, ViewIds.moreBtn, ImageView.class, ViewIds.connectBtn, Button.class,
			ViewIds.loadingProcess, ProgressBar.class, ViewIds.statusText, TextView.class },
		{ LayoutIds.connect_select, ViewIds.resultLayout, LinearLayout.class, ViewIds.refreshBtn, Button.class,
			ViewIds.closeBtn, Button.class, ViewIds.testBtn, Button.class },
		{ LayoutIds.pre_connect, ViewIds.requestNameInput, EditText.class, ViewIds.requestPhoneInput, EditText.class,
			ViewIds.agreementText, TextView.class },
		{ LayoutIds.end, ViewIds.satisfactionLayout, LinearLayout.class, ViewIds.satisfactionGroup, RadioGroup.class,
			ViewIds.controlTimeText, TextView.class },
		{ LayoutIds.reg_device, ViewIds.waitLayout, LinearLayout.class, ViewIds.contentLayout, LinearLayout.class,
			ViewIds.cpCodeEdit, EditText.class, ViewIds.agreementCheck, CheckBox.class, ViewIds.registBtn, Button.class },
		{ LayoutIds.reg_device_group, ViewIds.layout, FrameLayout.class, ViewIds.webView, WebView.class,
			ViewIds.selectBtn, Button.class },
		{ LayoutIds.application_list, ViewIds.listView, ListView.class, ViewIds.loadingLayout, LinearLayout.class,
			ViewIds.saveBtn, Button.class, ViewIds.titleView, TextView.class },
		{ LayoutIds.application_list_row, ViewIds.applicationCheck, CheckBox.class,
			ViewIds.applicationReferenceLayout, LinearLayout.class },
		{ LayoutIds.chat, ViewIds.listView, ListView.class, ViewIds.scBtn, ImageButton.class,
			ViewIds.inputText, EditText.class },
		{ LayoutIds.dialog_basic_image_text2, ViewIds.imageView, ImageView.class, ViewIds.textView2, TextView.class },
		{ LayoutIds.lock_app, ViewIds.applicationImage, ImageView.class, ViewIds.message, TextView.class },
		{ LayoutIds.remote_control_overlay, ViewIds.btn_info, TextView.class },
	};

	@Test
	public void layoutsHoldTheViewsTheCodeLooksUp() {
		Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), StyleResources.AppTheme);
		for (Object[] row : LAYOUTS) {
			View root = LayoutInflater.from(ctx).inflate((Integer) row[0], null);
			for (int i = 1; i < row.length; i += 2) {
				View v = root.findViewById((Integer) row[i]);
				assertTrue(ctx.getResources().getResourceEntryName((Integer) row[i]),
						((Class<?>) row[i + 1]).isInstance(v));
			}
		}
		Button key7 = (Button) LayoutInflater.from(ctx).inflate(LayoutIds.connect_number, null).findViewById(ViewIds.key7);
		assertEquals("7", key7.getText().toString());
	}

	@Test
	public void menuPreferencesStringsAndFlagsSitAtTheirNumbers() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("menu", firstTag(ctx.getResources().getXml(MainResourceIds.main)));
		assertEquals("PreferenceScreen", firstTag(ctx.getResources().getXml(LayoutIds.settings)));
		assertEquals("settings_server_port", ctx.getResources().getResourceEntryName(StringResources.settings_server_port));
		assertEquals("3 of 15 seconds left to answer.", String.format(ctx.getString(StringResources.agree_remaining_time), 3, 15));
		assertTrue(ctx.getResources().getBoolean(FeatureFlagIds.reg_device_enabled));
		assertEquals("layout_angle", ctx.getResources().getResourceEntryName(StyleableResources.RotateLayout_Layout[0]));
	}

	private static String firstTag(XmlResourceParser parser) throws Exception {
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		return parser.getName();
	}
}
