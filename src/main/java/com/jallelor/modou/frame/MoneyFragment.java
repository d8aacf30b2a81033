/*
 * Shows a server page in a WebView and lets that page call into the app through a JavaScript
 * bridge named mychange, which can switch tabs by broadcast, share, and open detail pages in
 * BrowserActivity. onCreateView inflates the layout once and caches it. onActivityCreated then
 * subscribes to IndexEvent and BackEvent, binds clicks and builds the WebView, so initViews must
 * already have run before initWebView. An IndexEvent with index 3 rebuilds and reloads the page, a
 * BackEvent steps back through its history, and onDestroy drops both subscriptions.
 */
package com.jallelor.modou.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jallelor.modou.R;
import com.jallelor.modou.activity.BrowserActivity;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

public class MoneyFragment extends BaseFragment implements View.OnClickListener{
    private WebView webView;
    private ImageView qqGroupIv;
    private ImageView backIv;

    private static final String TAG = "MoneyFragment";

    /**
     * Cached root view, kept across onCreateView calls so the WebView and the page it has loaded
     * survive when the fragment's view is recreated.
     */
    private View contentView = null;

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Register Event
        EventBus.getDefault().register(this, EventMessages.IndexEvent.class);
        EventBus.getDefault().register(this, EventMessages.BackEvent.class);
        // Both calls use views that initViews found in onCreateView, which runs before
        // onActivityCreated, so webView and the image views are non-null here.
        bindClicks();
        initWebView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root only on the first call; later calls reuse the same tree and
        // skip initViews.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.fragment_money, null);
            initViews(contentView);
        }
        // A view can have only one parent, so the cached view is detached from its old container;
        // otherwise adding the returned view would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (null != parent) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Returning true from onJsAlert tells the WebView that the app shows the alert itself, and
        // the page's script stays paused until the JsResult is confirmed or cancelled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setTitle("警告");
                b.setMessage(message);
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                AlertDialog dialog = b.create();
                // Dismissing the dialog any other way, such as with the back key, still resolves
                // the JsResult through cancel, so the page is never left waiting.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                dialog.show();
                return true;
            }
        });
        // the bridge below is for the app's own pages: a link to another site opens in the browser, not in this WebView
        webView.setWebViewClient(ownPagesOnly(HttpUtil.moneyUrl));
        // Each @JavascriptInterface method below can be called from page script as
        // window.mychange.method; these calls arrive on a WebView background thread, not on the UI
        // thread.
        webView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void changeTab(String index,String url){
                // The tab switch goes out as a broadcast with action com.magiclon.mychangetab,
                // with index and url carried as strings under position and url.
                Intent intent = new Intent("com.magiclon.mychangetab");
                intent.putExtra("position",index);
                intent.putExtra("url",url);
                getActivity().sendBroadcast(intent);
            }
            @JavascriptInterface
            public void share(String title,String description,String imgUrl,String url,String touxiang,String tid){
                MoneyFragment.this.share(title,description,imgUrl,url,touxiang,tid);
            }
           @JavascriptInterface
            public void openWebH5(String url,String title){
               Intent intent = new Intent(getActivity(), BrowserActivity.class);

               Log.e("mytest","detail url:"+url);
               // The page passes only the part after the fixed index.php?s= prefix, so url
               // /index/detail/id/5 is opened as that prefix followed by /index/detail/id/5; the
               // other extras are empty, and tab_index is 1.
               intent.putExtra("url", "http://203.0.113.10/index.php?s="+url);
               intent.putExtra("title", title);
               intent.putExtra("cid", "");
               intent.putExtra("tab_index","1");
               intent.putExtra("id", "");
               intent.putExtra("desc", "");
               intent.putExtra("imgurl", "");
               intent.putExtra("shareurl", "");
               intent.putExtra("url1","");
               startActivity(intent);
           }

            @JavascriptInterface
            public void shareTask(String description, String url){
                // HttpUtil.shareType is a static field shared across the app. It is set to 2 here
                // and to 3 in shareMoney before share runs, and it keeps that value afterwards.
                HttpUtil.shareType = 2;
                MoneyFragment.this.share("",description,"",url,"","");
            }
            @JavascriptInterface
            public void shareMoney(String description, String url){
                HttpUtil.shareType = 3;
                MoneyFragment.this.share("",description,"",url,"","");
            }
        },"mychange");
        // The uid saved in preferences becomes a path segment, so with uid 42 the page loaded is
        // moneyUrl/uid/42.
        webView.loadUrl(HttpUtil.moneyUrl+"/uid/"+ PrefsHelper.getString(getActivity(),"uid"));
        HttpUtil.init();
    }

    private void initViews(View contentView) {
        webView = (WebView) contentView.findViewById(R.id.wv_money);
        qqGroupIv = (ImageView) contentView.findViewById(R.id.qq_group);
        backIv = (ImageView) contentView.findViewById(R.id.back_iv);
    }

    private void bindClicks() {
        qqGroupIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
        EventBus.getDefault().unregister(this, EventMessages.BackEvent.class);
    }
    public void onEvent(EventMessages.IndexEvent indexEvent) {

        // Index 3 repeats the whole WebView setup, re-adding the bridge and reloading the page
        // with the current uid.
        if(3 == indexEvent.getIndex()){
            initWebView();
            Log.e(TAG,"刷新数据");
        }
    }
    public void onEvent(EventMessages.BackEvent backEvent) {

        // goBack runs only when the WebView has history, so on the first page a BackEvent only
        // logs.
        if(webView.canGoBack()){
            webView.goBack();
        }
        Log.e(TAG,"返回");
    }
}
