package app.stream;

/**
 * A queue that can negotiate a fusion mode.
 * @param <T> the value type emitted
 */
public interface FusionQueue<T> extends Queue<T>  {
    /** Indicates no fusion. */
    int FUSION_NONE = 0;

    /** Indicates asynchronous fusion mode. */
    int FUSION_ASYNC = 2;

    /** Indicates synchronous fusion mode. */
    int FUSION_SYNC = 1;

    /**
     * Value 3, the union of SYNC (1) and ASYNC (2), so either mode may be granted.
     */
    int FUSION_ANY = FUSION_SYNC | FUSION_ASYNC;

    int FUSION_BOUNDARY = 4;

    /**
     * Request a fusion mode from this queue.
     * @param mode the requested mode
     * @return the established mode
     */
    int requestFusion(int mode);
}
