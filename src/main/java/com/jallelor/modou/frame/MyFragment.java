/*
 * Holds a WebView page with the same mychange bridge as MoneyFragment plus an addQQGroup call,
 * along with a server-driven popup and a handler that serialises addQQGroup calls. As shown,
 * onActivityCreated binds clicks and then immediately starts ReleaseQuanActivity and finishes the
 * host activity. requestHomePopup fetches a notification for the saved uid, keeps it in homePage,
 * and calls showAdDialog when its status is "1". The dialog's image then either opens a page or
 * broadcasts a tab switch, depending on the notification type. Bridge calls to addQQGroup only
 * queue a message, and the handler runs joinQQGroup on its own thread and discards duplicates.
 */
package com.jallelor.modou.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.activity.BrowserActivity;
import com.jallelor.modou.activity.ReleaseQuanActivity;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.HomePageResult;
import com.jallelor.modou.update.ActivityCollector.DensityUtil;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends BaseFragment implements View.OnClickListener{
    private WebView webView;
    private ImageView qqGroupIv;
    private ImageView backIv;
    /**
     * Parsed notification reply, written by requestHomePopup and read by showAdDialog and its
     * image click listener; neither may run before it is set.
     */
    HomePageResult homePage ;
    private static final String TAG = "MyFragment";
    /**
     * Cached root view, inflated once and reused whenever the fragment's view is recreated.
     */
    private View contentView = null;

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clicks are bound first. Then ReleaseQuanActivity starts and the host activity finishes,
        // so this screen is left as soon as it is created.
        bindClicks();
        //发帖跳转
        Intent intent = new Intent(getActivity(), ReleaseQuanActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.fragment_my, null);
            initViews(contentView);

        }
        // A view can have only one parent, so the cached view is removed from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (null != parent) {
            parent.removeView(contentView);
        }
        return contentView;
    }
    //主页弹框
    private void requestHomePopup() {
        // The loader is shown here and closed again by onFinished in every outcome, including the
        // JSONException path, which does not call dismissLoading itself.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id",PrefsHelper.getString(getActivity(),"uid"));
        // The text that is signed is the parameter name followed by its value, upper-cased: uid
        // ab12 gives USER_IDAB12, which HttpUtil.sign combines with the fixed key string.
        params.put("sign",HttpUtil.sign(("user_id"+PrefsHelper.getString(getActivity(),"uid")).toUpperCase(),"SIGN_KEY_PLACEHOLDER"));
        HttpUtil.request("http://203.0.113.10/index.php?s=api/system.php?a=notification", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissLoading();
                Log.e("mytest", "首页弹框请求结果: " + s);
                JSONObject result = null;
                try {
                    result = new JSONObject(s);
                    // Only code 200 is parsed into HomePageResult, and any other code shows the
                    // server's info text in a toast. Within a 200 reply, the popup appears only
                    // when the data status is the string "1".
                    int code = result.getInt("code");
                    String info = result.getString("info");

                    if (200 == code) {
                        homePage = JSON.parseObject(s, HomePageResult.class);
                        if("1".equals(homePage.getData().getStatus())){
                            showAdDialog();
                        }
                    }else{
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("mytest","result error:"+e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                dismissLoading();
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                dismissLoading();
            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });

    }
    private void showAdDialog(){
        Log.e(TAG, "弹出广告" );
        // Builds a dialog from dialog_advertisement using the MyDialog style. It reads homePage,
        // so it must only be called after a reply has been parsed.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_advertisement, null);
        ImageView closeIv = (ImageView) view.findViewById(R.id.dialog_close);
        ImageView imgurlIv = (ImageView) view.findViewById(R.id.dialog_imgurl);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close icon only dismisses the dialog and triggers nothing else.
                dialog.dismiss();
            }
        });
        // Glide loads the bitmap from HttpUtil.buildImageUrl of the image path, caches it on disk
        // and shows the launcher icon until the image arrives.
        Glide.with(getActivity()).load(HttpUtil.buildImageUrl(homePage.getData().getImgurl())).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_launcher).into(imgurlIv);
        imgurlIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" opens the data url in BrowserActivity. Type "2" broadcasts a tab switch
                // to tabIndex with an empty url, and type "3" broadcasts the same switch carrying
                // the data url. Any other type only closes the dialog.
                if("1".equals(homePage.getData().getType())){//打开网址
                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("url", homePage.getData().getUrl());
                    intent.putExtra("title", homePage.getData().getTitle());
                    intent.putExtra("cid", "");
                    intent.putExtra("tab_index","1");
                    intent.putExtra("id", "");
                    intent.putExtra("desc", "");
                    intent.putExtra("imgurl", "");
                    intent.putExtra("shareurl", "");
                    intent.putExtra("url1","");
                    intent.putExtra("tab_index","1");
                    startActivity(intent);
                }else if("2".equals(homePage.getData().getType())){//打开tab
                    Intent intent = new Intent("com.magiclon.mychangetab");
                    intent.putExtra("position",homePage.getData().getTabIndex());
                    intent.putExtra("url","");
                    getActivity().sendBroadcast(intent);
                }else if("3".equals(homePage.getData().getType())){
                    Intent intent = new Intent("com.magiclon.mychangetab");
                    intent.putExtra("position",homePage.getData().getTabIndex());
                    intent.putExtra("url",homePage.getData().getUrl());
                    getActivity().sendBroadcast(intent);
                }

                // Runs after every tap on the image, whichever branch was taken.
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        // Touches outside the dialog do not close it; only the close icon, the image or the back
        // key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                }
                // Returning false for every key means no key is consumed, so the back key keeps
                // its default cancel behaviour.
                return false;
            }
        });
        dialog.show();
        DisplayMetrics dm = DensityUtil.getDisplayMetrics(getActivity());
        int deviceWidth = dm.widthPixels;
        Window window = dialog.getWindow();
        // The size is set once the dialog is showing and makes the window fill the screen in both
        // directions.
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Same setup as MoneyFragment.initWebView, but it loads myUrl and adds an addQQGroup
        // bridge method. It runs again whenever an IndexEvent with index 2 arrives.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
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
        webView.setWebViewClient(ownPagesOnly(HttpUtil.myUrl));
        // Exposed to page script as window.mychange; these methods are called on a WebView
        // background thread, not on the UI thread.
        webView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void changeTab(String index,String url){
                Intent intent = new Intent("com.magiclon.mychangetab");
                intent.putExtra("position",index);
                intent.putExtra("url",url);
                getActivity().sendBroadcast(intent);
            }
            @JavascriptInterface
            public void share(String title,String description,String imgUrl,String url,String touxiang,String tid){
                MyFragment.this.share(title,description,imgUrl,url,touxiang,tid);
            }
            @JavascriptInterface
            public void addQQGroup(){
                // Because this call arrives off the UI thread, it only queues an empty Message,
                // and handleMessage below does the work on the handler's thread.
                Message msg = new Message();
                handler.sendMessage(msg);
            }

            @JavascriptInterface
            public void shareTask(String description, String url){
                // Sets the app-wide static shareType to 2 before sharing; shareMoney sets 3, and
                // whichever call ran last leaves its value in place.
                HttpUtil.shareType = 2;
                MyFragment.this.share("",description,"",url,"","");
            }
            @JavascriptInterface
            public void shareMoney(String description, String url){
                HttpUtil.shareType = 3;
                MyFragment.this.share("",description,"",url,"","");
            }
            @JavascriptInterface
            public void openWebH5(String url,String title){
                Intent intent = new Intent(getActivity(), BrowserActivity.class);

                Log.e("mytest","detail url:"+url);
                // Only the part after the fixed index.php?s= prefix comes from the page, so url
                // /a/b opens that prefix followed by /a/b.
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
        },"mychange");
        // The saved uid becomes a path segment, so with uid 42 the page loaded is myUrl/uid/42.
        webView.loadUrl(HttpUtil.myUrl+"/uid/"+PrefsHelper.getString(getActivity(),"uid"));
        HttpUtil.init();
    }

    private void initViews(View contentView) {
        webView = (WebView) contentView.findViewById(R.id.wv_my);
        qqGroupIv = (ImageView) contentView.findViewById(R.id.qq_group);
        backIv = (ImageView) contentView.findViewById(R.id.back_iv);
    }


    private void bindClicks() {
        qqGroupIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }
    /**
     * Created with the no-argument Handler constructor, so messages are handled on the Looper of
     * the thread that constructs this fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //添加群
            joinQQGroup();

            // Clearing the queue after one call collapses bursts: three quick addQQGroup calls
            // queue three messages, the first runs joinQQGroup, and the other two are removed.
            if (handler != null) {
                //清空任务
                handler.removeCallbacksAndMessages(null);
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
        EventBus.getDefault().unregister(this, EventMessages.BackEvent.class);
        // Queued messages are removed and the handler is dropped, so none of them are delivered
        // after the fragment is destroyed.
        if (handler != null) {
            //清空任务
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    public void onEvent(EventMessages.IndexEvent indexEvent) {

        // Index 2 repeats the WebView setup and reloads the page; any other index is ignored.
        if(2 == indexEvent.getIndex()){
            initWebView();
            Log.e(TAG,"刷新数据");
        }
    }
    public void onEvent(EventMessages.BackEvent backEvent) {

        // goBack runs only when the WebView has history; otherwise the event only logs.
        if(webView.canGoBack()){
            webView.goBack();
        }
        Log.e(TAG,"返回");
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
