// Stand-in for the unserved library Fast Android Networking (com.androidnetworking): why a request failed (HTTP code and body, or the cause).
package com.androidnetworking.error;

public class ANError extends Exception {
    private int errorCode;
    private String errorBody;
    private String errorDetail;

    public ANError(String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
    }

    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = "responseFromServerError";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
