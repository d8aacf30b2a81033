/*
 * Opens one web page inside the app: a WebView built in code, with JavaScript on, fills the
 * screen, the intent's title extra becomes the activity title and its url extra is loaded.
 */
package com.jallelor.modou.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallelor.modou.base.BaseActivity;

/** Shows the page of the extra url in a WebView, titled by the extra title. */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps followed links loading in this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
