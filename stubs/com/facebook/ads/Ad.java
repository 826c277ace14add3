// Stand-in for the Facebook Audience Network SDK's Ad type. No ad server exists here.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
