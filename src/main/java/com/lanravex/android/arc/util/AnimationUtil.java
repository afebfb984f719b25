/*
 * Builds two fixed-alpha animations that hold a view at 45% opacity (kept after the animation
 * ends) or at full opacity.
 */
package com.lanravex.android.arc.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

	public static Animation dimAnimation() {
		AlphaAnimation alpha = new AlphaAnimation(0.45F, 0.45F);  
		alpha.setFillAfter(true);
		return alpha;
	}
	
	public static Animation opaqueAnimation() {
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 1.0F);
		alpha.setFillBefore(true);
		return alpha;
	}
}
