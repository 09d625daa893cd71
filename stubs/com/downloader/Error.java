// Stand-in for the unserved library PRDownloader (com.downloader): why a download failed (a server answer other than 2xx, or a connection/file fault).
package com.downloader;

public class Error {
    private boolean serverError;
    private String serverErrorMessage;
    private Throwable connectionException;

    public void setServerError(boolean serverError) {
        this.serverError = serverError;
    }

    public void setServerErrorMessage(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public void setConnectionException(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    @Override
    public String toString() {
        return serverError ? "Server error: " + serverErrorMessage : "Connection error: " + connectionException;
    }
}
