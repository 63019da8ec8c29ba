/*
 * Fetches the game APK on a background thread into a fixed file in the app's external files
 * folder, writing it in 64 KiB chunks. Progress, completion and failure go to the callback through
 * a handler on the main looper. One shared instance holds the callback, so setCallback must run
 * before start. start reads the callback once into a local, so a later setCallback does not
 * redirect a download already running. An up-to-date game is reported complete at once, on the
 * caller's thread, with the path of that same file.
 */
package com.dalmeria.installer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dalmeria.common.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the game APK from the URL that the manifest's meta-data "game_apk_url" names into the
 * app's external files folder, reporting to the callback on the main thread.
 */
public class GameDownloader {
    private static final GameDownloader INSTANCE = new GameDownloader();
    private DownloadCallback callback;

    public static GameDownloader getInstance() {
        return INSTANCE;
    }

    public GameDownloader setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * An up-to-date game needs no download, so completion is reported at once.
     */
    public void start(Context context, boolean upToDate) {
        final DownloadCallback callback = this.callback;
        final File apk = new File(context.getExternalFilesDir(null), "RogueRats.apk");
        if (upToDate) {
            callback.onDownloadComplete(apk.getPath());
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("game_apk_url");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // The length is -1 when the server sends none; then every computed percentage is
                // 0, so only one 0% report is posted.
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[65536];
                    long done = 0;
                    int reported = -1;
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        done += length;
                        // Example: 32768 of 65536 bytes gives 32768*100/65536 = 50. Multiplying by
                        // 100 before dividing, in long, keeps the result from truncating to 0.
                        // Only a changed percentage is posted, so the main thread is not flooded
                        // once per chunk.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != reported) {
                            reported = percent;
                            handler.post(() -> callback.onDownloadProgress(percent));
                        }
                    }
                }
                // Posted after the streams close, so the file is fully written when the callback
                // runs. The handler runs posts in order, so completion arrives after the last
                // progress report.
                handler.post(() -> callback.onDownloadComplete(apk.getPath()));
            } catch (IOException | PackageManager.NameNotFoundException e) {
                LogUtils.log("GameDownloader", "download failed: " + e);
                // Failures before the stream opens, such as a non-200 status, an unknown package
                // or a bad URL, all end here with the exception's message.
                handler.post(() -> callback.onDownloadFailed(e.getMessage()));
            }
        }).start();
    }
}
