/*
 * Displays a server-rendered article in a WebView and lets the page drive the screen through a
 * script bridge. onCreate reads the article id first, then finds the views, then configures the
 * WebView. The page loads from a URL that combines that id with the "uid" stored in preferences.
 * The page title replaces the header text. Script calls to toBack close the screen, and calls to
 * share hand six strings to the activity's share method.
 */
package com.jallelor.modou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.util.PrefsHelper;

public class ArtDetailActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private WebView webView;
    private String articleId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_detail);
        // Precondition: the launching intent must carry extras containing "id", because
        // getExtras() is dereferenced directly.
        articleId = getIntent().getExtras().getString("id");
        // initViews must run before initWebView, which uses webView and titleText.
        initViews();
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Scripts must run, or the page could not call the "mychange" bridge registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true after confirm marks the alert as handled, so no alert dialog is
                // shown and the page script continues.
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        });

        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        webView.setWebViewClient(new WebViewClient() {
        });
        // Only methods annotated with @JavascriptInterface are callable from the page, through the
        // global name "mychange".
        webView.addJavascriptInterface(new Object() {
                                           @JavascriptInterface
                                           public void toBack() {
                                               finish();
                                           }

                                           @JavascriptInterface
                                           public void share(String title, String description, String imgUrl,String url,String touxiang,String tid) {
                                               ArtDetailActivity.this.share(title,description,imgUrl,url,touxiang,tid);
                                           }
                                       }

                , "mychange");
        // The same URL is built again in toShare, so a change to its shape must be made in both
        // places.
        webView.loadUrl("http://203.0.113.10/index.php?s=index.php/Article/read/id/" +
                articleId + "/uid/" + PrefsHelper.getString(this, "uid"));
    }



    /**
     * Sends an implicit intent with action "com.sharehelp.action", passing the article URL as
     * "data" and using request code 1001.
     */
    public void toShare(View view){
        Intent intent=new Intent();
        intent.setAction("com.sharehelp.action");
        intent.putExtra("data", "http://203.0.113.10/index.php?s=index.php/Article/read/id/" +
                articleId + "/uid/" + PrefsHelper.getString(this, "uid"));
        this.startActivityForResult(intent, 1001);
    }


    /**
     * Back uses a plain finish, with no ActivityCloser call.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_artdetail);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_detail);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtDetailActivity.this.finish();
            }
        });
    }
}
