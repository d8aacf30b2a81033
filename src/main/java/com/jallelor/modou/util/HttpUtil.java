/*
 * Static networking helpers for the app. A one-time setup readies xUtils and, when a server
 * property is set, installs a process-wide ProxySelector; the other helpers post forms through
 * xUtils, sign text, normalise image URLs and group the device's images by folder. The proxy setup
 * runs when the class first loads and again on every init(Context), and serverSet remembers what
 * was installed so repeat calls do nothing. The mutable state shared across the app is serverSet,
 * shareType and updateSkipped.
 */
package com.jallelor.modou.util;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jallelor.modou.view.ImageEntity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtil {
    public static final String moneyUrl = "http://203.0.113.10/index.php?s=/index/Money/index";
    public static final String myUrl = "http://203.0.113.10/index.php?s=/index/My/index";
    /** Set by the web pages' shareTask (2) and shareMoney (3) before they share. */
    public static int shareType;
    /** Set once the user has put off an optional update, so the dialog is not shown again this run. */
    public static boolean updateSkipped;

    /**
     * Matched exactly against URI.getHost, so a subdomain or a differently cased host goes direct.
     */
    private static final List<String> SERVER_HOSTS = Arrays.asList("203.0.113.10", "203.0.113.7", "203.0.113.1", "api.articles.example");
    /**
     * The modou.server value last installed, so init skips reinstalling when it is unchanged; null
     * until the first install.
     */
    private static String serverSet;

    static {
        // Runs on first use of the class, so the proxy applies even before any init(Context) call.
        init();
    }

    /** Readies xUtils and the server setting; every activity and fragment calls this first. */
    public static void init(Context context) {
        // xUtils gets the Application rather than the calling activity; the proxy check is then
        // repeated in case the property was set after the class loaded.
        x.Ext.init((Application) context.getApplicationContext());
        init();
    }

    /**
     * The server setting: when the system property modou.server (host:port) is set, every URL on the
     * app's server hosts (xUtils, okhttp, Glide, DownloadService: all java.net traffic) goes through an HTTP proxy at
     * that address, and all other URLs go direct. Installed again only when the setting changes.
     */
    public static synchronized void init() {
        String server = System.getProperty("modou.server");
        // Nothing is installed when the property is unset or empty, and a selector installed
        // earlier stays in place.
        if (server == null || server.isEmpty() || server.equals(serverSet)) {
            return;
        }
        int colon = server.lastIndexOf(':');
        final List<Proxy> proxy = Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)))));
        final List<Proxy> direct = Collections.singletonList(Proxy.NO_PROXY);
        // Replaces the JVM-wide default selector, which HttpURLConnection consults for every
        // connection in the process.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return SERVER_HOSTS.contains(uri.getHost()) ? proxy : direct;
            }

            // A failed proxy connection is not acted on; the next select returns the same proxy.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // Recorded only after installing, so a throw while parsing leaves serverSet unchanged and
        // a later call tries again.
        serverSet = server;
    }

    /** Posts each param as a form body field; the server's JSON text comes back to callback. */
    public static void request(String url, Map<String, String> params, Callback.CommonCallback<String> callback) {
        // Each entry becomes one form field; an empty map posts with no fields, and xUtils reports
        // success or error to callback.
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, String> param : params.entrySet()) {
            requestParams.addBodyParameter(param.getKey(), param.getValue());
        }
        x.http().post(requestParams, callback);
    }

    /** The MD5 hex digest of text + key. */
    public static String sign(String text, String key) {
        try {
            // Text and key are joined before hashing, so sign("ab", "c") equals sign("a", "bc").
            // UTF-8 gives the same bytes whatever the device charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a byte of -1 into 255, printed "ff", so the result is
                // always 32 lowercase hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is expected to be present, so its absence is raised unchecked rather than
            // returned to the caller.
            throw new IllegalStateException(e);
        }
    }

    /**
     * An image URL ready to load: a path starting with "/" gets the server in front, and spaces and
     * non-ASCII characters (Chinese file names) are percent-encoded. null and "" come back as they are.
     */
    public static String buildImageUrl(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        if (url.startsWith("/")) {
            url = "http://203.0.113.10" + url;
        }
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
            int c = b & 0xff;
            // Bytes up to and including space, and every byte from 0x7f up, become %XX. So "/a
            // b.jpg" gets the server prefix and ends in "/a%20b.jpg", and each non-ASCII character
            // becomes one %XX per UTF-8 byte. A "%" already present is kept, so already-encoded
            // URLs pass unchanged.
            if (c <= ' ' || c >= 0x7f) {
                encoded.append(String.format("%%%02X", c));
            } else {
                // The cast is exact because only bytes 0x21 to 0x7e reach this branch.
                encoded.append((char) b);
            }
        }
        return encoded.toString();
    }

    /** The last levels segments of a folder path, e.g. "DCIM/Camera" for 2. */
    public static String shortenName(String path, int levels) {
        // split drops trailing empty parts but keeps a leading one. So
        // "/storage/emulated/0/DCIM/Camera" gives 6 parts, and with levels 2 from = 4, giving
        // "DCIM/Camera".
        String[] parts = path.split("/");
        int from = Math.max(0, parts.length - levels);
        StringBuilder name = new StringBuilder();
        for (int i = from; i < parts.length; i++) {
            // The separator is added only once name is non-empty. So asking for more levels than
            // exist gives the path without its leading slash, and levels 0 gives "".
            name.append(name.length() > 0 ? "/" : "").append(parts[i]);
        }
        return name.toString();
    }

    /**
     * The device's images, newest first: key "temp" holds all of them, and each folder path holds
     * the images in that folder.
     */
    public static HashMap<String, List<ImageEntity>> loadImageFolders(Context context) {
        HashMap<String, List<ImageEntity>> folders = new HashMap<>();
        List<ImageEntity> all = new ArrayList<>();
        // all is both the "temp" entry and the running list, so filling it also fills the map.
        folders.put("temp", all);
        // Only the file path column is read, and sorting by DATE_MODIFIED descending puts the
        // newest first in every list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // With no cursor, the map holds just an empty "temp" list.
        if (cursor == null) {
            return folders;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path == null) {
                continue;
            }
            ImageEntity image = new ImageEntity();
            image.setPath(path);
            image.setName(new File(path).getName());
            all.add(image);
            // The same ImageEntity goes into "temp" and into its folder's list, so setSelected on
            // one is seen through both.
            String folder = new File(path).getParent();
            List<ImageEntity> list = folders.get(folder);
            // Folder keys are full parent paths, and each list is created when its folder's first
            // image is seen.
            if (list == null) {
                list = new ArrayList<>();
                folders.put(folder, list);
            }
            list.add(image);
        }
        cursor.close();
        return folders;
    }
}
