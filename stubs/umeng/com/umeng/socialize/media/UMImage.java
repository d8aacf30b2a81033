// Stand-in for the Umeng social SDK (QQ/WeChat sign-in and share), a sign-in and share service
// that is not rebuilt here. It holds only the members the app calls; nothing reaches the network.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
