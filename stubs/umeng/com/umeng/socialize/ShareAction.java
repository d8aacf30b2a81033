// Stand-in for the Umeng social SDK (QQ/WeChat sign-in and share), a sign-in and share service
// that is not rebuilt here. It holds only the members the app calls; nothing reaches the network.
// A share is recorded in a list that runs and tests read through shared(), and is answered as done.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private static final List<ShareAction> SHARED = new ArrayList<>();

    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the real SDK, which hands the share to the platform app and reports back later, this
     * calls onStart then onResult at once, on the calling thread.
     */
    public void share() {
        synchronized (SHARED) {
            SHARED.add(this);
        }
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getMedia() {
        return media;
    }

    /** The shares made so far, oldest first. */
    public static List<ShareAction> shared() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }

    /** Forgets the recorded shares. */
    public static void clearShared() {
        synchronized (SHARED) {
            SHARED.clear();
        }
    }
}
