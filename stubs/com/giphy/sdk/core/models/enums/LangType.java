// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): a search language (the app names none).
package com.giphy.sdk.core.models.enums;

public enum LangType {
}
