// Stand-in for the private ad library's ad manager (com.btbapps.core.bads.AdManager): there is no
// ad network, so no ad can be shown.
package com.btbapps.core.bads;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean canShowAds() {
        return false;
    }
}
