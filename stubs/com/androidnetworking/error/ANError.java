// Stand-in for the unserved library Fast Android Networking (com.androidnetworking): why a request failed (HTTP code, or the cause).
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
    }

    public ANError(int errorCode) {
        super("HTTP " + errorCode);
    }
}
