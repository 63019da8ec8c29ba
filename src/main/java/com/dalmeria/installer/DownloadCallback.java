package com.dalmeria.installer;

/**
 * What GameDownloader reports, always on the main thread.
 */
public interface DownloadCallback {
    void onDownloadProgress(int percent);

    void onDownloadComplete(String apkPath);

    void onDownloadFailed(String message);
}
