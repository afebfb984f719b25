/*
 * A serializable per-package record of label, package name, icon path and version code, stored
 * inside the cache map on disk. Its version code decides whether the label and the PNG icon can be
 * reused.
 */
package com.lanravex.android.arc.locker.transfer;

import java.io.Serializable;

public class CachedAppInfo implements Serializable {
    private String label;
    private String packageName;
    private String iconPath;
    /**
     * Compared against the installed versionCode; any difference makes the loader rebuild this
     * record.
     */
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getIconPath() {
        return iconPath;
    }
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
