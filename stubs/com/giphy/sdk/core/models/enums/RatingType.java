// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): a content rating filter (the app names none).
package com.giphy.sdk.core.models.enums;

public enum RatingType {
}
