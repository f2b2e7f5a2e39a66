package com.cyvotia.app520845.util;

import android.webkit.WebView;

/**
 * A generic way to fix WebView issues
 *
 */
public interface IWebViewFix {

    /**
     * Applies whatever change a given API level needs to the WebView.
     */
    public void fix(WebView webView);
    
}
