// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): a search language (its code, e.g. "en").
package com.giphy.sdk.core.models.enums;

public enum LangType {
    english("en");

    private final String code;

    LangType(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }
}
