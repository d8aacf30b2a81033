/*
 * Common base for the app's fragments: it keeps a loading dialog on the host activity as
 * BaseActivity does and hands sharing to BaseActivity's static share. It also starts
 * DownloadService for an update, opens a join-group link in QQ and tells whether a package is
 * installed. ownPagesOnly builds a WebViewClient that keeps same-host links in the WebView and
 * sends any other link to an outside app.
 */
package com.jallelor.modou.base;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jallelor.modou.R;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.update.DownloadService;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;

/** Every fragment's base: readies the network, keeps the loading dialog, shares, updates, joins the QQ group. */
public class BaseFragment extends Fragment {
    /** The key of the app's QQ group (QQ's join-group link); not given in the code. */
    private static final String QQ_GROUP_KEY = "";

    /**
     * Built on the first showLoading with the host activity as its context; one per fragment.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, when the fragment is already attached and getActivity() returns its
        // host.
        HttpUtil.init(getActivity());
    }

    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.setCancelable(cancelable);
        // Skips the show when the dialog is already visible, when the fragment is detached
        // (getActivity() null) or when the host is finishing.
        if (!loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** hideLoading for any thread: Dialog.dismiss posts itself to the main thread. */
    public void dismissLoading() {
        hideLoading();
    }

    /** The web tabs' buttons: back_iv takes their page back (BackEvent), qq_group opens the QQ group. */
    public void onClick(View v) {
        // Views with ids other than back_iv and qq_group are ignored.
        if (v.getId() == R.id.back_iv) {
            // Posted rather than handled here, so whichever subscriber holds the WebView can go
            // back; EventBus delivers it on the main thread.
            EventBus.getDefault().post(new EventMessages.BackEvent());
        } else if (v.getId() == R.id.qq_group) {
            joinQQGroup();
        }
    }

    protected boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false; flag 0 asks for no extra details.
            getActivity().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(String title, String description, String imgUrl, String url, String touxiang, String tid) {
        BaseActivity.share(getActivity(), title, description, imgUrl, url, touxiang);
    }

    /** Downloads the update APK named by the pref APKURL (set by the update check). */
    public void startDownload() {
        Intent intent = new Intent(getActivity(), DownloadService.class);
        // DownloadService receives the URL read from the APKURL pref under download_url and the
        // name modou.apk under filename.
        intent.putExtra("download_url", PrefsHelper.getString(getActivity(), "APKURL"));
        intent.putExtra("filename", "modou.apk");
        getActivity().startService(intent);
    }

    /** Opens QQ on the app's group, through QQ's join-group link. */
    /** Keeps the pages of ownUrl's host in the WebView (their JS bridge is the app's) and opens any other link in the browser. */
    protected WebViewClient ownPagesOnly(final String ownUrl) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Uri.parse(ownUrl).getHost().equals(Uri.parse(url).getHost())) {
                    return false;
                }
                try {
                    // A link no app can open is only logged, and returning true below means the
                    // WebView ignores it as well.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("BaseFragment", "no app opens " + url);
                }
                return true;
            }
        };
    }

    public void joinQQGroup() {
        // The group key is appended to QQ's join-group scheme link, which resolves only where an
        // installed app handles that scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + QQ_GROUP_KEY));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means nothing handles the scheme; the toast says mobile QQ
            // is missing or too old.
            Toast.makeText(getActivity(), "未安装手机QQ或版本不支持", Toast.LENGTH_SHORT).show();
        }
    }
}
