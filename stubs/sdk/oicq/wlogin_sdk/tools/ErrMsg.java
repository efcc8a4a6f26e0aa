/*
 * Part of the stand-in for the WTLogin sign-in SDK (see request/WtloginHelper): the error of a failed request.
 */
package oicq.wlogin_sdk.tools;

public class ErrMsg {
	private final String message;

	public ErrMsg(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
