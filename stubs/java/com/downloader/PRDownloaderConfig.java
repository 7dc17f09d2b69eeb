// Stand-in for PRDownloader's configuration (com.downloader), which no registry serves: built by
// newBuilder().setDatabaseEnabled(..).build(); the stand-in keeps no download database.
package com.downloader;

public class PRDownloaderConfig {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
