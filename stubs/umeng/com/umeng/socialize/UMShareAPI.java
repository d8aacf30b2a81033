// Stand-in for the Umeng social SDK (QQ/WeChat sign-in and share), a sign-in and share service
// that is not rebuilt here. It holds only the members the app calls; nothing reaches the network.
// Sign-in answers with the account a run or test handed over through setAccount, and with an
// error when none was handed; isInstall tells whether such an account is there.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMShareAPI {
    /** action code passed to UMAuthListener for getPlatformInfo */
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new HashMap<>();

    private UMShareAPI() {
    }

    /** Hands the account a sign-in on this platform answers with; null removes it. */
    public static synchronized void setAccount(SHARE_MEDIA platform, Map<String, String> account) {
        if (account == null) {
            ACCOUNTS.remove(platform);
        } else {
            ACCOUNTS.put(platform, new LinkedHashMap<>(account));
        }
    }

    /** Removes every handed account. */
    public static synchronized void clearAccounts() {
        ACCOUNTS.clear();
    }

    private static synchronized Map<String, String> account(SHARE_MEDIA platform) {
        Map<String, String> account = ACCOUNTS.get(platform);
        return account == null ? null : new LinkedHashMap<>(account);
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * The real SDK answers whether the platform's client app is installed on the device; this stub
     * never looks at the device.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return account(platform) != null;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        Map<String, String> account = account(platform);
        if (account == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable("no account"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, account);
        }
    }

    /**
     * Empty here, while the real SDK forwards the platform app's result to the waiting listener
     * through this call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
