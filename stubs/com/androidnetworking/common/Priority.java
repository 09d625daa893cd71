// Stand-in for the unserved library Fast Android Networking (com.androidnetworking): request priority (not used: requests run as they start).
package com.androidnetworking.common;

public enum Priority {
    MEDIUM, IMMEDIATE
}
