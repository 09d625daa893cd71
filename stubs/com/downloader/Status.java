// Stand-in for the unserved library PRDownloader (com.downloader): the state of a download id.
package com.downloader;

public enum Status {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN
}
