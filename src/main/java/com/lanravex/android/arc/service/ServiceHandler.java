/*
 * Carries out the work that ArcBinder posts, on the thread of the looper it was created on. Start,
 * end and connected messages run the matching ARCService step and only then broadcast the matching
 * action. A screen-status message updates the lock detector and the overlay, stores the status,
 * and reposts the screen-block notification for 3 or 4. The dialog message opens
 * DirectScreenBlockUnblockActivity with on set to false.
 */
package com.lanravex.android.arc.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanravex.android.arc.DirectScreenBlockUnblockActivity;
import com.lanravex.android.arc.DrawableResourceIds;
import com.lanravex.android.arc.LayoutIds;
import com.lanravex.android.arc.StringResources;
import com.lanravex.android.arc.util.AppLog;

@SuppressWarnings("deprecation")
class ServiceHandler extends Handler {

	final ARCService service;
	Context context;

	ServiceHandler(ARCService service) {
		this.service = service;
		// The service itself, used as the context for new overlays and for starting the dialog
		// activity.
		context = service;
	}

	@Override
	public void handleMessage(Message msg) {
		AppLog.debug(
				ARCService.tag,
				"handleMessage:"
						+ msg.what);
		if (msg.what == ARCService.HANDLE_REMOTE_CONTROL_START) {
			service.remoteControlStart();
			service.sendBroadcast(new Intent(
					ARCService.ACTION_REMOTE_CONTROL_START));
		} else if (msg.what == ARCService.HANDLE_REMOTE_CONTROL_END) {
			service.remoteControlEnd();
			service.sendBroadcast(new Intent(
					ARCService.ACTION_REMOTE_CONTROL_END));
		} else if (msg.what == ARCService.HANDLE_REMOTE_CONTROL_CONNECTED) {
			service.remoteControlConnected();
			service.sendBroadcast(new Intent(
					ARCService.ACTION_REMOTE_CONTROL_CONNECTED));
		} else if (msg.what == ARCService.HANDLE_CHANGE_SCREEN_STATUS) {
			// obj must be an Integer, as ArcBinder.changeScreenStatus sets it; anything else
			// throws here.
			int screenStatus = (Integer) msg.obj;
			AppLog.debug(
					ARCService.tag,
					"change screen status >> " + screenStatus);

			// An overlay is replaced only when its type does not match: for example status 4 with
			// a type-1 overlay showing dismisses it and shows a type-2 one. With no overlay,
			// before connect or after end, none is created.
			switch (screenStatus) {
			case 3:
				if (service.lockDetector != null) {
					service.lockDetector.checkTopActivity();
				}

				if (service.rTextOverlayView != null
						&& service.rTextOverlayView.getType() != 1) {
					service.rTextOverlayView.dismiss();
					service.rTextOverlayView = null;
					service.rTextOverlayView = new StatusOverlay(context,
							service.handler, LayoutIds.remote_control_overlay,
							1);
					service.rTextOverlayView.updateVisibility();
				}

				break;
			case 4:
				if (service.lockDetector != null)
					service.lockDetector.resumeMonitors();

				if (service.rTextOverlayView != null
						&& service.rTextOverlayView.getType() != 2) {
					service.rTextOverlayView.dismiss();
					service.rTextOverlayView = null;
					service.rTextOverlayView = new StatusOverlay(context,
							service.handler, LayoutIds.remote_control_overlay,
							2);
					service.rTextOverlayView.updateVisibility();
				}

				break;
			}

			// Stored before the notification step, so a value other than 3 or 4 is still kept, and
			// ScreenStateReceiver sees it, although the method returns below without changing the
			// notification.
			service.screenStatus = screenStatus;

			int screenBlockDrawableId = -1;
			String msgTicker = null;
			String title = null;
			String text = null;

			// Status 4 uses the block icon and texts, 3 the released ones.
			if (screenStatus == 4) {
				if (service.lockDetector != null)
					service.lockDetector.resumeMonitors();

				screenBlockDrawableId = DrawableResourceIds.ic_block;
				msgTicker = service.getString(StringResources.remote_control_block_ticker_msg);
				title = service.getString(StringResources.remote_control_block_title_msg);
				text = service.getString(StringResources.remote_control_block_text_msg);
			} else if (screenStatus == 3) {
				if (service.lockDetector != null)
					service.lockDetector.checkTopActivity();

				screenBlockDrawableId = DrawableResourceIds.ic_none_block;
				msgTicker = service.getString(StringResources.remote_control_block_release_ticker_msg);
				title = service.getString(StringResources.remote_control_block_release_title_msg);
				text = service.getString(StringResources.remote_control_block_release_text_msg);
			} else {
				return;
			}

			// Posts nothing while sbBuilder is null, that is before the first connect.
			service.changeScreenBlockNotification(service.sbBuilder, screenStatus, screenBlockDrawableId, msgTicker, title,
					text);
		} else if (msg.what == ARCService.HANDLE_OVERLAY_SHOW_BLOCK_OFF_DIALOG) {
			Intent dialogIntent = new Intent(context,
					DirectScreenBlockUnblockActivity.class);
			// Needed because the activity is started from a service context, which has no task of
			// its own.
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.putExtra("on", false);
			context.startActivity(dialogIntent);
		}
	}

}
