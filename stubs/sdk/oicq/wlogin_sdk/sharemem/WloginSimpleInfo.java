/*
 * Part of the stand-in for the WTLogin sign-in SDK (see request/WtloginHelper): an account's uin and nickname.
 */
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
	public long _uin;
	public byte[] _nick = new byte[0];
}
