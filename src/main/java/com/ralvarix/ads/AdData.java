/*
 * Plain holder for one ad row: the page alias and slot it serves, whether it is custom content at
 * renderUrl or an AdMob unit at admobKey, plus size and status text.
 */
package com.ralvarix.ads;

public class AdData {
    private String adSize;
    private String adStatus;
    private String admobKey;
    private String pageAlias;
    private String bannerType;
    private String renderUrl;

    /**
     * AdsHandler compares this to "custom" ignoring case; any other value sends the ad down the
     * AdMob path.
     */
    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getRenderUrl() {
        return renderUrl;
    }

    public void setRenderUrl(String renderUrl) {
        this.renderUrl = renderUrl;
    }

    public String getAdmobKey() {
        return admobKey;
    }

    public void setAdmobKey(String admobKey) {
        this.admobKey = admobKey;
    }

    public String getPageAlias() {
        return pageAlias;
    }

    public void setPageAlias(String pageAlias) {
        this.pageAlias = pageAlias;
    }

    public String getAdSize() {
        return adSize;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public String getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(String adStatus) {
        this.adStatus = adStatus;
    }
}
