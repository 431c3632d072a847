/* Stand-in for the ad library's placement model: keeps the id, the type and the colour resource. */
package com.lordavia.ads.core.model;

public class AdUnit {
    private final String placementId;
    private final AdType adType;
    private int color;

    public AdUnit(String placementId, AdType adType) {
        this.placementId = placementId;
        this.adType = adType;
    }

    public void setColor(int colorRes) {
        this.color = colorRes;
    }

    public AdType getAdType() {
        return adType;
    }

    public enum AdType {
        TYPE_ADMOB, TYPE_FACEBOOK_SMALL, TYPE_FACEBOOK_ALL, TYPE_XIAOMI_SMALL_PIC, TYPE_XIAOMI_BIG_PIC
    }
}
