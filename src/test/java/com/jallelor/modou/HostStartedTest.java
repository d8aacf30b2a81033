/*
 * Starts the screens that are opened from outside the launcher, with the extras their callers
 * give, and checks what each does. The splash ad counts down and finishes with RESULT_OK. A tap on
 * the ad opens BrowserActivity, an outside browser or DownloadService, depending on its type. The
 * loading cover closes on an event posted from another thread, and the article page loads its URL
 * and answers its WebView bridge. Pages never load under Robolectric, so the tests fetch the
 * content directly and call the WebView clients and bridge methods themselves.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallelor.modou.activity.ArtDetailActivity;
import com.jallelor.modou.activity.BrowserActivity;
import com.jallelor.modou.activity.HomeAdsActivity;
import com.jallelor.modou.activity.HomeBgActivity;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.update.DownloadService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The screens a host or caller starts: splash ad, loading cover, article page, browser, download service. */
public class HostStartedTest extends AppTest {

    private HomeAdsActivity ad(String seconds, String type, String url) {
        // The intent a splash ad caller sends: a fixed image and title, with the countdown
        // seconds, target type and URL passed in as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAdsActivity.class)
                .putExtra("ads_img", "/public/static/banner/banner_1.png").putExtra("ads_url", url)
                .putExtra("ads_time", seconds).putExtra("ads_type", type).putExtra("ads_title", "活动");
        return start(HomeAdsActivity.class, intent);
    }

    @Test
    public void splashAdCountsDownToItsEndAndSkips() {
        // A three-second ad: after one second the skip bar appears with two seconds left, and
        // after the next second the ad has finished itself.
        HomeAdsActivity ad = ad("3", "1", "http://203.0.113.10/appupdate.html");
        View bar = ad.findViewById(R.id.tl_title);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("跳过: 2", ((TextView) ad.findViewById(R.id.ads_tv)).getText().toString());
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());

        HomeAdsActivity skipped = ad("5", "1", "http://203.0.113.10/appupdate.html");
        // Skipping finishes at once with RESULT_OK and opens nothing else.
        click(skipped.findViewById(R.id.ads_tv));
        assertTrue(skipped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).getResultCode());
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }

    @Test
    public void adTapOpensItsTargetByType() throws Exception {
        // Type 1 opens the URL in BrowserActivity, titled with the ads_title extra.
        HomeAdsActivity page = ad("5", "1", "http://203.0.113.10/appupdate.html");
        click(page.findViewById(R.id.ads_iv));
        assertTrue(page.isFinishing());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        BrowserActivity shown = start(BrowserActivity.class, browser);
        assertEquals("活动", shown.getTitle().toString());
        // The browser's WebView is the first child of its content view.
        WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://203.0.113.10/appupdate.html", shadowOf(web).getLastLoadedUrl());

        // Type 2 hands the URL to an outside browser through a browsable ACTION_VIEW intent.
        HomeAdsActivity outside = ad("5", "2", "http://example.org/a.html");
        click(outside.findViewById(R.id.ads_iv));
        Intent view = shadowOf(outside).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.org/a.html"), view.getData());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(outside.isFinishing());

        server.publishApp(2, "modou.apk");
        // The download URL is taken from the server's update answer, so type 0 fetches a file the
        // stub actually serves.
        String apk = call("Account/isUpdate", "version_code", "1").getJSONObject("data").getString("url");
        HomeAdsActivity download = ad("5", "0", apk);
        click(download.findViewById(R.id.ads_iv));
        assertTrue(download.isFinishing());
        Intent sent = shadowOf(download).getNextStartedService();
        assertEquals(DownloadService.class.getName(), sent.getComponent().getClassName());
        DownloadService service = Robolectric.buildService(DownloadService.class, sent).create().get();
        // A type 0 download is saved as download_file in the service's downloads folder.
        File file = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "download_file");
        service.onStartCommand(sent, 0, 1);
        // Both sides are compared as UTF-8 text, and the served body must not be empty.
        byte[] served = fetch(apk).getBytes(StandardCharsets.UTF_8);
        assertTrue(served.length > 0);
        waitUntil("the download", () -> file.length() == served.length);
        assertEquals(new String(served, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void loadingCoverClosesOnCloseEvent() throws Exception {
        HomeBgActivity cover = start(HomeBgActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertFalse(cover.isFinishing());
        // Posted off the main thread; waitUntil idles the looper so whatever the cover does on the
        // main thread can run.
        Thread poster = new Thread(() -> EventBus.getDefault().post(new EventMessages.CloseEvent()));
        poster.start();
        poster.join();
        waitUntil("the cover to close", cover::isFinishing);
        assertFalse(loading.isShowing());
    }

    @Test
    public void articlePageLoadsTheArticleAndAnswersItsBridge() throws Exception {
        int uid = newUser("reader");
        signIn(uid);
        int tid = newPost(uid, 2, "宝宝辅食");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtDetailActivity.class).putExtra("id", tid + "");
        ArtDetailActivity art = start(ArtDetailActivity.class, intent);
        WebView web = art.findViewById(R.id.wv_artdetail);
        String url = shadowOf(web).getLastLoadedUrl();
        // The article URL carries both the post id and the signed-in uid.
        assertEquals("http://203.0.113.10/index.php?s=index.php/Article/read/id/" + tid + "/uid/" + uid, url);
        // No page loads under Robolectric: fetch it as the WebView would and hand its title to the page's client.
        String html = fetch(url);
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        assertEquals("宝宝辅食", ((TextView) art.findViewById(R.id.tv_detail)).getText().toString());
        // the page's alert() is answered, so its script goes on
        boolean[] answered = {false};
        // The JsResult is built with a callback that records whether the client confirmed the
        // alert.
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "提示", new android.webkit.JsResult(r -> answered[0] = true));
        assertTrue(answered[0]);

        Object bridge = shadowOf(web).getJavascriptInterface("mychange");
        // clearShared empties what shared() returns, so get(0) below is this share.
        ShareAction.clearShared();
        js(bridge, "share", "宝宝辅食", "好文", "", url, "http://203.0.113.10/public/static/banner/banner_1.png", tid + "");
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信好友", shadowOf(pick).getItems()[0].toString());
        // Choosing item 2 of the share menu must lead to a QQ share of the article's URL and
        // title, followed by a success toast.
        shadowOf(pick).clickOnItem(2);
        idle();
        ShareAction share = ShareAction.shared().get(0);
        assertEquals(SHARE_MEDIA.QQ, share.getPlatform());
        assertEquals(url, share.getMedia().getUrl());
        assertEquals("宝宝辅食", share.getMedia().getTitle());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // toBack takes no arguments and finishes the article page.
        js(bridge, "toBack");
        assertTrue(art.isFinishing());
    }
}
