/*
 * Provides a fixed banner image for exercising the ad flow without any network request.
 */
package com.cyvotia.app520845.ads.debug;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cyvotia.app520845.R;
import com.cyvotia.app520845.ads.IAdUpdateCallback;
import com.cyvotia.app520845.ads.IAdViewFactory;

public class DebugAdViewFactory implements IAdViewFactory<Object, ImageView> {
    @Override
    public ImageView createAdView(Activity parentActivity, View parentView) {
        ImageView view = new ImageView(parentActivity);
        view.setImageResource(R.drawable.banner);
        return view;
    }

    @Override
    public void triggerAdUpdate(ImageView adView, IAdUpdateCallback callback) {
        // The image is set at creation, so an update succeeds at once and nothing is reloaded.
        if (null != callback) {
            callback.onAdUpdateSucceeded();
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
