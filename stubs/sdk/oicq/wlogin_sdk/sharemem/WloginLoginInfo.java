/*
 * Part of the stand-in for the WTLogin sign-in SDK (see request/WtloginHelper): a login kept on this device.
 */
package oicq.wlogin_sdk.sharemem;

public class WloginLoginInfo {
	public long mUin;
	/** when the login was made, in seconds */
	public long mCreateTime;
}
