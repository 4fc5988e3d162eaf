package dk.velberel.bnet.api;

/**
 * Callback of a VolleyFeedHandles call: the parsed response, or the error text and HTTP status
 * code (0 when there was no response).
 */
public interface NetworkListener<T> {
    /**
     * Gets the result of a call that succeeded.
     */
    void acceptResponse(T response);

    void onError(String message, int statusCode);
}
