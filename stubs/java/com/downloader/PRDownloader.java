// Stand-in for PRDownloader (com.downloader), which no registry serves: keeps the context and
// configuration, and starts downloads written to a file (see DownloadRequest).
package com.downloader;

import android.content.Context;

public class PRDownloader {

    private static Context context;
    private static PRDownloaderConfig config;

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.context = context;
        PRDownloader.config = config;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
