// Stand-in for PRDownloader's configuration (com.downloader), which no registry serves: a value
// holder built by newBuilder().setDatabaseEnabled(..).build().
package com.downloader;

public class PRDownloaderConfig {

    private final boolean databaseEnabled;

    private PRDownloaderConfig(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean databaseEnabled;

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            this.databaseEnabled = databaseEnabled;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(databaseEnabled);
        }
    }
}
