// Stand-in for the unserved library PRDownloader (com.downloader): why a download failed (a server answer other than 2xx, or a connection/file fault).
package com.downloader;

public class Error {
    private boolean serverError;
    private boolean connectionError;
    private String serverErrorMessage;
    private Throwable connectionException;

    public boolean isServerError() {
        return serverError;
    }

    public void setServerError(boolean serverError) {
        this.serverError = serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public void setConnectionError(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }

    public void setServerErrorMessage(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }

    public void setConnectionException(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    @Override
    public String toString() {
        return serverError ? "Server error: " + serverErrorMessage : "Connection error: " + connectionException;
    }
}
