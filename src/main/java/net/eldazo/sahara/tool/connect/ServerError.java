/*
 * VolleyError subtype for server failures that carries a fixed user-facing message.
 */
package net.eldazo.sahara.tool.connect;

public class ServerError extends VolleyError {

	@Override
	public String errorMsg() {
		return "远程连接错误，请联系客服";
	}

	public ServerError() {
		super();
	}

	public ServerError(NetworkResponse response) {
		super(response);
	}

}
