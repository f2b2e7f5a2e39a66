package com.cyvotia.app520845.ads;

import android.app.Activity;
import android.view.View;

/**
 * Builds an ad view of type V and fills it on request; T is not used by any method here.
 */
public interface IAdViewFactory<T, V extends View> {

    /**
     * Content will be filled asynchronously, after calling {@link #triggerAdUpdate(View, IAdUpdateCallback)}
     */
    V createAdView(Activity parentActivity, View parentView);

    /**
     * Requests ad from server
     */
    void triggerAdUpdate(V adView, IAdUpdateCallback callback);

    /**
     * Some third party API may be not compatible with some phones. This method can help to check whether the one currently used is supported on the current device.
     */
    boolean isSupported();



}
