// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): told, on the main thread, the result or the error.
package com.giphy.sdk.core.network.api;

public interface CompletionHandler<T> {
    void onComplete(T result, Throwable e);
}
