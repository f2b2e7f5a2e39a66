/*
 * WebView fix that leaves the view unchanged.
 */
package com.cyvotia.app520845.util;

import android.webkit.WebView;

public class Api7WebViewFix implements IWebViewFix {

    @Override
    public void fix(WebView webView) {
        // no-op
    }

}
