/*
 * On each global layout pass, measures the given button's on-screen bounds and reports them to the
 * app as the active screen-block rectangle, so the region follows the button whenever layout moves
 * or resizes it.
 */
package com.lanravex.android.arc;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.lanravex.android.arc.util.AppLog;

class ComponentRectListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final DirectScreenBlockUnblockActivity activity;
    private final Button button;

    ComponentRectListener(DirectScreenBlockUnblockActivity directScreenBlockUnblockActivity, Button btnOk) {
        activity = directScreenBlockUnblockActivity;
        button = btnOk;
    }

    @Override
    public void onGlobalLayout() {
        AppLog.debug(DirectScreenBlockUnblockActivity.TAG, "onGlobalLayout !!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        int[] location = new int[2];
        button.getLocationOnScreen(location);

        // Screen coordinates plus the current size: a button at (100, 200) that is 80 by 40 gives
        // Rect(100, 200, 180, 240).
        Rect rect = new Rect(
                location[0],
                location[1],
                location[0] + button.getWidth(),
                location[1] + button.getHeight());

        // report the button's screen bounds
        activity.app.updateScreenBlock(true, rect);
    }
}
