/*
 * Gathers twenty named int constants, one per style name, with no methods or mutable state, so
 * callers simply read the values directly.
 */
package com.lanravex.android.arc;

/**
 * Marked final with only static members, so it serves as a namespace and cannot be subclassed.
 */
public final class StyleResources {
	/**
	 * Each value is a compile-time constant that Java copies into the classes that use it, so
	 * changing one means recompiling those callers too.
	 */
	public static final int AppLockActivityTheme = 2131230723;
	public static final int AppTheme = 2131230720;
	public static final int AppThemeDialog = 2131230728;
	public static final int AppThemeNoActionBar = 2131230721;
	public static final int AppThemeNoActionBarDialog = 2131230727;
	public static final int AppThemeNoActionBarFullscreen = 2131230722;
	public static final int AppThemeNoDisplay = 2131230725;
	public static final int AppThemeTranslucent = 2131230726;
	public static final int AppThemeTranslucentNoTtitlebar = 2131230724;
	public static final int CustomButton = 2131230732;
	public static final int CustomButton2 = 2131230733;
	public static final int CustomButtonKeyPad = 2131230734;
	public static final int CustomButtonLockerAccept = 2131230736;
	public static final int CustomButtonStart = 2131230735;
	public static final int CustomChatSendButton = 2131230737;
	public static final int CustomDialogButton = 2131230739;
	public static final int CustomRemoteOverlayBtn = 2131230738;
	public static final int WidgetButtonSmall = 2131230731;
	/**
	 * All twenty values are distinct, so a given id maps back to exactly one name in this class.
	 */
	public static final int activityToDialog = 2131230729;
	public static final int activityToDialogLight = 2131230730;
}
