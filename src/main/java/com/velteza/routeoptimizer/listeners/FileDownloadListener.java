package com.velteza.routeoptimizer.listeners;

/**
 * Told how a file download ended. Both calls arrive on the UI thread.
 */
public interface FileDownloadListener {

    void onDownloadSuccess(String fileExtension);

    void onDownloadFailed(String fileType, Exception exception);
}
