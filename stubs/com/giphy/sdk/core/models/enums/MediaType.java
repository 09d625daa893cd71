// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): the kind of media searched for.
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif
}
