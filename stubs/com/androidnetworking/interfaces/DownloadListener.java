// Stand-in for the unserved library Fast Android Networking (com.androidnetworking): told on the main thread when a download ends.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
