/*
 * A plain bean: every field is private with a public getter and setter, and none of them checks
 * its input. Each of the two ad networks has one string id per ad format plus an int flag.
 * Splash_Activity keeps an instance in its static adConfig, and PolicyActivity reads the privacy
 * value from there.
 */
package unnamed;

/**
 * Ad and link settings, cached in the "admodel" preferences and fetched from the "user" node.
 */
public class AdConfig {
    private String adMobAppID;
    private String adMobBanner;
    private String adMobInter;
    private String adMobNative;
    private String fbInter;
    private String fbBanner;
    private String fbNative;
    private String fbNativeBanner;
    /**
     * Kept as an int flag rather than a boolean, like isAdmobEnable.
     */
    private int isfbEnable;
    private int isAdmobEnable;
    /**
     * The address of the privacy policy page that PolicyActivity loads into its WebView.
     */
    private String privacy;
    private String moreApps;

    public String getAdMobAppID() {
        return adMobAppID;
    }

    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public String getFbInter() {
        return fbInter;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public String getFbNative() {
        return fbNative;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public String getFbNativeBanner() {
        return fbNativeBanner;
    }

    public void setFbNativeBanner(String fbNativeBanner) {
        this.fbNativeBanner = fbNativeBanner;
    }

    public int getIsfbEnable() {
        return isfbEnable;
    }

    public void setIsfbEnable(int isfbEnable) {
        this.isfbEnable = isfbEnable;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getMoreApps() {
        return moreApps;
    }

    public void setMoreApps(String moreApps) {
        this.moreApps = moreApps;
    }
}
