// Stand-in for the Umeng social SDK (QQ/WeChat sign-in and share), a sign-in and share service
// that is not rebuilt here. It holds only the members the app calls; nothing reaches the network.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
