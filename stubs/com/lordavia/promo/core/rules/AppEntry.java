/* Stand-in for the promotion library's promoted-app entry: stores the values set on it only. */
package com.lordavia.promo.core.rules;

public class AppEntry {
    private int titleRes;
    private int descriptionRes;
    private int iconRes;
    private String packageName;

    public AppEntry(int kind, int textRes, int value) {
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setDescriptionRes(int descriptionRes) {
        this.descriptionRes = descriptionRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
