/*
 * A list row that inflates the given layout into itself and finds its label, icon, checkbox and
 * sub-row container by id. The setters change those child views in place. addReferenceIcons fills
 * the container with one indented icon-and-label line per ActivityInfo. It does nothing if the
 * container already has children, so a caller refreshing a row must call clearReferenceIcons
 * first.
 */
package com.lanravex.android.arc.locker.transfer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravex.android.arc.ViewIds;
import com.lanravex.android.arc.util.DimensionHelper;

import java.util.List;

public class AppItemView extends LinearLayout {

    /**
     * Container for the generated per-activity lines. It is emptied only by clearReferenceIcons.
     */
    LinearLayout referenceLayout;
    CheckBox checkBox;
    ImageView iconView;
    TextView nameView;
    AppItem item;
    
    Context context;
    PackageManager packageManager;

    public AppItemView(Context context, int layoutResId, AppItem item) {
        super(context);
        this.context = context;
        this.item = item;
        this.packageManager = context.getPackageManager();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below can find them.
        li.inflate(layoutResId, this, true);
        nameView = (TextView) findViewById(ViewIds.applicationName);
        iconView = (ImageView) findViewById(ViewIds.applicationImage);
        checkBox = (CheckBox) findViewById(ViewIds.applicationCheck);
        referenceLayout = (LinearLayout) findViewById(ViewIds.applicationReferenceLayout);
    }
    
    public void clearReferenceIcons() {
        referenceLayout.removeAllViews();
    }
    
    /**
     * Elements of activities are cast to ActivityInfo. A null or empty list leaves the container
     * as it is. iconWidth and iconHeight are pixel sizes applied to each generated icon.
     */
    public void addReferenceIcons(int textColor, List activities, int iconWidth, int iconHeight) {
        if (activities != null && activities.size() != 0) {
            // The early return keeps a second call from appending duplicate lines to a filled
            // container.
            if (referenceLayout.getChildCount() > 0) {
                return;
            }
            for (int i = 0 ; i < activities.size() ; i++) {
                ActivityInfo activity = (ActivityInfo) activities.get(i);
                
                LinearLayout childLayout = new LinearLayout(context);
                LayoutParams childLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // A 30dp left margin indents each activity line under the main app row.
                childLayoutParams.leftMargin = DimensionHelper.dpToPx(context, 30);
                childLayout.setLayoutParams(childLayoutParams);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);
                
                
                // This local iconView shadows the field, so the row's main icon is untouched.
                ImageView iconView = new ImageView(context);
                iconView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                
                TextView nameView = new TextView(context);
                LinearLayout.LayoutParams nameViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                nameViewParams.gravity = Gravity.CENTER_VERTICAL;
                nameView.setLayoutParams(nameViewParams);
                nameView.setText(activity.loadLabel(packageManager));
                nameView.setSingleLine(true);
                // Marquee ellipsizing only takes effect together with the single-line setting
                // above.
                nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // setTextSize(float) uses scaled pixels, so labels are 10sp.
                nameView.setTextSize(10);
                nameView.setTextColor(textColor);
                
                childLayout.addView(iconView);
                childLayout.addView(nameView);
                referenceLayout.addView(childLayout);
            }
        }
    }
    
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
    
    public void setImage(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }
    
    public void setNameText(String text) {
        nameView.setText(text);
    }
    
    public void setTextColor(int textColor) {
        nameView.setTextColor(textColor);
    }
}
