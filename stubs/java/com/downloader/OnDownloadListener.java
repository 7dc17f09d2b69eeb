// Stand-in for PRDownloader's download listener (com.downloader), which no registry serves: called
// on the main thread when a download has been written to its file or has failed.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
