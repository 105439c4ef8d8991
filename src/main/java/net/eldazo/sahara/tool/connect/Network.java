package net.eldazo.sahara.tool.connect;

/**
 * Implementations must return a non-null response or throw VolleyError. Callers never check for
 * null.
 */
public interface Network {
    /**
     * Performs the specified request.
     * @param request Request to process
     * @return A {@link NetworkResponse} with data and caching metadata; will never be null
     * @throws VolleyError on errors
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
