// Stand-in for the unserved library Facebook Audience Network (com.facebook.ads): a banner size.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_90
}
