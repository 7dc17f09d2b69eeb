// Stand-in for PRDownloader's download error (com.downloader), which no registry serves: tells
// whether the server answered with a failure (its code and message) or the connection or file failed.
package com.downloader;

public class Error {

    private final boolean serverError;
    private final int responseCode;
    private final String message;

    Error(boolean serverError, int responseCode, String message) {
        this.serverError = serverError;
        this.responseCode = responseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return (serverError ? "Server error " + responseCode + ": " : "Connection error: ") + message;
    }
}
