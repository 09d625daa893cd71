// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): a content rating filter.
package com.giphy.sdk.core.models.enums;

public enum RatingType {
    y, g, pg, pg13, r
}
