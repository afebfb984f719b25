/*
 * Builds the session-end dialog. It shows the start time, end time and elapsed control time from
 * the app's session millis, plus a rating group that appears only when the app enables it. Its OK
 * button gets the same layout and group, so SatisfactionClickListener can read the choice.
 */
package com.lanravex.android.arc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanravex.android.arc.util.TimeUtils;

import java.util.Date;

public class SatisfactionDialog extends DialogFragment {
	
	/**
	 * Set in onCreateDialog and read by the OK listener through owner.app; it is null until the
	 * dialog is created.
	 */
	RemoteControlApp app;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {	
    	
    	// The cast throws ClassCastException unless the application object is a RemoteControlApp.
    	app = (RemoteControlApp) getActivity().getApplicationContext();
    	
        LayoutInflater factory = LayoutInflater.from(getActivity());      
        // Inflated with no parent, because the builder attaches it through setView.
        View dialogContent = factory.inflate(LayoutIds.end, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());            
        builder.setIcon(DrawableResourceIds.image_close_btn);
        builder.setTitle(StringResources.remote_control_closed_short_msg);
        
        TextView startDateTimeText = (TextView)dialogContent.findViewById(ViewIds.startDateTimeText);
        TextView endDateTimeText = (TextView)dialogContent.findViewById(ViewIds.endDateTimeText);
        TextView controlTimeText = (TextView)dialogContent.findViewById(ViewIds.controlTimeText);
        
        LinearLayout satisfactionLayout = (LinearLayout)dialogContent.findViewById(ViewIds.satisfactionLayout);
        RadioGroup satisfactionGroup = (RadioGroup)dialogContent.findViewById(ViewIds.satisfactionGroup);
        
        // The rating block is made visible here only when satisfactionEnabled is set. The OK listener
        // checks this same visibility to decide whether to report.
        if (app.satisfactionEnabled) {
        	satisfactionLayout.setVisibility(View.VISIBLE);
        }
        
        // The pattern gives 24-hour times with seconds, and both ends use the same pattern.
        startDateTimeText.setText(TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(app.sessionStartMillis)));
        endDateTimeText.setText(TimeUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(app.sessionEndMillis)));
        controlTimeText.setText(TimeUtils.formatElapsed(app.sessionStartMillis, app.sessionEndMillis));       
        
        builder.setView(dialogContent);
        builder.setPositiveButton(android.R.string.ok, new SatisfactionClickListener(this, satisfactionLayout, satisfactionGroup));
        
        return builder.create();        
    }
}
