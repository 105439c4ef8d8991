package net.eldazo.sahara.tool.connect;

/**
 * Passes results computed on pool threads over to the main thread. The Runnable overload runs
 * follow-up work once the response has been posted.
 */
public interface ResponseDelivery {
	/**
	 * Parses a response from thread-pool and delivers it to be handled on the main thread.
	 */
	public void postResponse(Request<?> request, Response<?> response);

	/**
	 * Parses a response from the thread-pool and delivers it to be handled on the main thread.
	 * When response is posted, run runnable.
	 */
	public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

	/**
	 * Posts an error for the given request.
	 */
	public void postError(Request<?> request, VolleyError error);
}
