/*
 * Fetches the URL in an intent's download_url extra and streams it into a file named by its
 * filename extra under the app-specific external Downloads directory. IntentService calls
 * onHandleIntent on its worker thread one intent at a time, so queued downloads run in order.
 */
package com.jallelor.modou.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the extra download_url into the app's external Downloads folder, as the extra filename. */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    public DownloadService() {
        // The name is given to IntentService's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An existing file of the same name is overwritten, because FileOutputStream truncates it
        // when opened.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), intent.getStringExtra("filename"));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra("download_url")).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream, writing only the n
            // bytes each read filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            connection.disconnect();
        } catch (IOException e) {
            // Any I/O failure, including an HTTP error status thrown by getInputStream, is only
            // logged, and the sender gets no result.
            Log.e(TAG, "download failed", e);
        }
    }
}
