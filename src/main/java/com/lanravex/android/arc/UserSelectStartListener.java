package com.lanravex.android.arc;

import android.view.View;

import com.lanravex.android.arc.core.bean.VdPermission;
import com.lanravex.android.arc.core.model.ArcRequestBean;

/**
 * 원격제어 시작버튼 클릭 이벤트 Listener
 * 가상 디스플레이를 사용하면 먼저 가상 디스플레이를 요청하고,
 * 그렇지 않으면 바로 원격제어를 시작한다.
 */
class UserSelectStartListener implements View.OnClickListener {
	final UserSelectActivity activity;
	private final ArcRequestBean vdRequest;
	
	UserSelectStartListener(UserSelectActivity activity, ArcRequestBean vdRequest) {
		this.activity = activity;
		this.vdRequest = vdRequest;
	}

	@Override
	public void onClick(View v) {
		if (activity.app.isVirtualDisplay()) {
			// The tag must equal UserSelectActivity.TAG, because UserSelectVdReceiver drops any
			// result with a different tag.
			vdRequest.setTag(UserSelectActivity.TAG);
			activity.app.startCoreService(VdPermission.of(vdRequest));
		} else {
			// Without a virtual display, the request goes straight to connectToControl and its tag
			// is left unchanged.
			activity.connectToControl(vdRequest);			
		}
	}
}
