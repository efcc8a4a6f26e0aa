/*
 * Part of the stand-in for the WTLogin sign-in SDK (see WtloginHelper): the tickets of one login.
 */
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
	/** A1, to log in again without the password */
	public byte[] _userPasswdSig;
	/** 4 bytes of A8, then the creation time (2 bytes, high byte first) */
	public byte[] _userA8;
	public byte[] _userSt_Key;
	public byte[] _userStSig;
	public byte[] _sKey;
	public byte[] _lsKey;
	public byte[] _sid;
	public long _sid_expire_time;
	public byte[] _userStWebSig;
	public long _userStWebSig_expire_time;
}
