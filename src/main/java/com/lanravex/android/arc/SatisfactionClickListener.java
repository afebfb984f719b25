package com.lanravex.android.arc;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lanravex.android.arc.util.HttpUtils;
import com.lanravex.android.arc.util.RemoteCommand;
import com.lanravex.android.arc.util.ResponseType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * OK handler for the session-end dialog. It reports the chosen rating if one was asked for, then
 * calls owner.dismiss().
 */
class SatisfactionClickListener implements DialogInterface.OnClickListener {
	
	final SatisfactionDialog owner;
	private final LinearLayout satisfactionLayout;
	private final RadioGroup satisfactionGroup;
	
	SatisfactionClickListener(SatisfactionDialog owner, LinearLayout satisfactionLayout, RadioGroup satisfactionGroup) {
		this.owner = owner;
		this.satisfactionLayout = satisfactionLayout;
		this.satisfactionGroup = satisfactionGroup;    
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {	
		// Visibility doubles as the "rating requested" flag set by the dialog. When the block is
		// hidden, nothing is sent.
		if (satisfactionLayout.getVisibility() == View.VISIBLE) {
			int checkedId = satisfactionGroup.getCheckedRadioButtonId();
			String result = null;
			
			// Only the three known radio ids map to a result. No selection (-1) or any other id
			// leaves result null, and the report is skipped.
			if (checkedId == ViewIds.satisfactionRadio1) {
				result = "1";
			} else if (checkedId == ViewIds.satisfactionRadio2) {
				result = "2";
			} else if (checkedId == ViewIds.satisfactionRadio3) {
				result = "3";
			}
			
            // report the selected satisfaction result to the server
            if (result != null && owner.app.currentRequest != null) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("remoteResult", result));
                params.add(new BasicNameValuePair("cpCode", owner.app.currentRequest.getCpCode()));
                params.add(new BasicNameValuePair("userId", owner.app.currentRequest.getUserId()));
                params.add(new BasicNameValuePair("systemId", owner.app.currentRequest.getSystemId()));

                // With ResponseType.NONE, the reply is not read here. The path is appended to the
                // configured web server URL.
                HttpUtils.sendRequest(null, RemoteCommand.endRemoteResult, ResponseType.NONE, owner.app.getSettings().getWebServerHost(owner.getActivity()) + "/external/endRemoteResult.do", params, true);	
            }
		}
		
		// Runs on every OK press, whether or not a report was sent; the notice activity hosting
		// the survey has no screen of its own, so it ends with it.
		owner.dismiss();
		owner.getActivity().finish();
	}
	
}
