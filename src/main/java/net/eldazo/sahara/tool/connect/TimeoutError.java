/*
 * VolleyError subtype for timeouts with a fixed check-the-network message.
 */
package net.eldazo.sahara.tool.connect;

public class TimeoutError extends VolleyError {

	@Override
	public String errorMsg() {
		return "访问超时，请检查网络";
	}

}
