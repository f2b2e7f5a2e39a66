/*
 * Switches the given WebView to a software-rendered layer.
 */
package com.cyvotia.app520845.util;

import android.view.View;
import android.webkit.WebView;

public class Api11WebViewFix implements IWebViewFix {

    @Override
    public void fix(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
}
