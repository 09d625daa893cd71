/*
 * Creates CompletableDeferred instances, pre-completed or under an optional parent, and completes
 * one from a Result.
 */
package kotlinx.coroutines

public fun <T> CompletableDeferred(value: T): CompletableDeferred<T> =
    CompletableDeferredImpl<T>(parent = null).also { it.complete(value) }

public fun <T> CompletableDeferred(parent: Job? = null): CompletableDeferred<T> =
    CompletableDeferredImpl(parent)

public fun <T> CompletableDeferred<T>.completeWith(result: Result<T>): Boolean =
    when (val exception = result.exceptionOrNull()) {
        // A null exception means success, so getOrThrow cannot throw here.
        null -> complete(result.getOrThrow())
        else -> completeExceptionally(exception)
    }
