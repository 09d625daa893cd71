// Stand-in for the unserved library Facebook Audience Network (com.facebook.ads): any ad.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
