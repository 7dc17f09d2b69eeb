// Stand-in for PRDownloader (com.downloader), which no registry serves: it needs no set-up here, and
// starts downloads written to a file (see DownloadRequest).
package com.downloader;

import android.content.Context;

public class PRDownloader {

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
