/*
 * Part of the stand-in for the WTLogin sign-in SDK (see WtloginHelper): the account that logged in last.
 */
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
	public String mAccount;
}
