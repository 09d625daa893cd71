// Stand-in for the unserved library Fast Android Networking (com.androidnetworking): request priority (kept; requests run in order).
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
