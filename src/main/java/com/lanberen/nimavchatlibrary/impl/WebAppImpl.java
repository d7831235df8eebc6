/*
 * Interface for receiving a Context and a WebView through setters.
 */
package com.lanberen.nimavchatlibrary.impl;

import android.content.Context;
import android.webkit.WebView;

public interface WebAppImpl {
    void setContext(Context context);
    void setWebView(WebView webView);
}
