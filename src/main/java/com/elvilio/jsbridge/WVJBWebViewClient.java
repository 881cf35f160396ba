/*
 * Connects a WebView's navigation events to WVJBWebView: bridge URLs go to handleMessageUrl, and
 * each finished page load triggers injectJavascript.
 */
package com.elvilio.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面发来的 wvjbscheme:// 地址交给桥, 页面加载完成时注入页面脚本.
 */
public class WVJBWebViewClient extends WebViewClient {

    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(WVJBWebView.SCHEME)) {
            webView.handleMessageUrl(url);
            // Returning true cancels the navigation, so a bridge message never replaces the
            // current page.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectJavascript();
    }
}
