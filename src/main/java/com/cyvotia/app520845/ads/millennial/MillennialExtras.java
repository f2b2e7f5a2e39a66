package com.cyvotia.app520845.ads.millennial;

import java.util.Hashtable;

/**
 * Holds the extra arguments used to create a Millennial ad view.
 */
public class MillennialExtras {
    /**
     * The app ID for your ad.
     */
    private String appId;

    /**
     * The MMAdView refresh interval.
     */
    private int refreshInterval = -1;

    /**
     * The ad type string.
     */
    private String adType;

    /**
     * Stores the hashtable used for key-value pairs with ad requests.
     */
    private Hashtable<String, String> metaData;

    /**
     * Turn on/off test mode.
     */
    private boolean testMode = false;



    /**
     * Gets the Millennial app ID.
     */
    public final String getAppId() {
        return appId;
    }

    /**
     * Sets the Millennial app ID.
     *
     * @param appId The Millennial app ID.
     */
    public final void setAppId(final String appId) {
        this.appId = appId;
    }



    /**
     * Gets the Millennial ad type.
     */
    public final String getAdType() {
        return adType;
    }

    /**
     * Set the Millennial ad type.
     *
     * @param adType Ad Type. Example: "MMBannerAdTop"
     */
    public final void setAdType(final String adType) {
        this.adType = adType;
    }

    /**
     * Gets the Millennial refresh interval.
     */
    public final int getRefreshInterval() {
        // The default of -1 remains unless a caller sets a value; the Millennial factory never
        // sets one.
        return refreshInterval;
    }

    /**
     * Set the Millennial refresh interval.
     *
     * @param refreshInterval Refresh interval.
     */
    public final void setRefreshInterval(final int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }



    /**
     * Gets the Millennial meta data map.
     */
    public final Hashtable<String, String> getMetaData() {
        // Null until set. The Millennial factory always sets a table holding "width" and "height".
        return metaData;
    }

    /**
     * Sets the metadata values for the ad request.
     * @param metaData The metadata map to set.
     */
    public final void setMetaData(final Hashtable<String, String> metaData) {
        // The table is stored by reference, so later changes to it are seen here.
        this.metaData = metaData;
    }



    /**
     * Gets the Millennial test mode flag.
     */
    public final boolean isTestMode() {
        // False by default, but the Millennial factory always sets it to true.
        return testMode;
    }

    /**
     * Sets the test mode flag.
     * @param testMode The test mode flag to set.
     */
    public final void setTestMode(final boolean testMode) {
        this.testMode = testMode;
    }
}
