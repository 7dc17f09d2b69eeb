// Stand-in for PRDownloader's download error (com.downloader), which no registry serves: says whether
// the server answered with a failure (and its code and message) or the connection or file failed.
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

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (serverError ? "Server error " + responseCode + ": " : "Connection error: ") + message;
    }
}
