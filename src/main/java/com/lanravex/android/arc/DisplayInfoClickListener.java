/*
 * On click, reads the real display size through DisplayUtils with the application context and logs
 * it under the select activity's tag, changing no state.
 */
package com.lanravex.android.arc;

import android.util.DisplayMetrics;
import android.view.View;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.DisplayUtils;

/**
 * 디스플레이 버튼 클릭 이벤트 Listener
 * 단말기의 해상도를 로그로 출력한다.
 */
class DisplayInfoClickListener implements View.OnClickListener {
	final UserSelectActivity activity;
	
	DisplayInfoClickListener(UserSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DisplayMetrics metrics = DisplayUtils.getRealMetrics(activity.app);
		AppLog.debug(UserSelectActivity.TAG, "display >>>>>>>> " + metrics.widthPixels + "x" + metrics.heightPixels);
	}
}
