/*
 * Chooses an IWebViewFix once, by SDK level at class load, and applies it to each WebView passed
 * in.
 */
package com.cyvotia.app520845.util;

import android.os.Build;
import android.webkit.WebView;

public class WebViewFixer {
    
    static IWebViewFix fixer;
    
    static {
        // Level 11 and above get the software layer fix; older levels get the no-op.
        if (Build.VERSION.SDK_INT >= 11) {
            fixer = new Api11WebViewFix();
        } else {
            fixer = new Api7WebViewFix();
        }
    }
    
    public static void fix(WebView webView) {
        fixer.fix(webView);
    }

}
