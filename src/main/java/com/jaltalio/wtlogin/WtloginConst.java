/*
 * Integer result codes for login handling. WtloginManager compares its callback results against
 * several of them and passes some on to onLoginFailed.
 */
package com.jaltalio.wtlogin;

public class WtloginConst {

	/**
	 * CODE_ values are four-digit numbers and do not overlap any RESULT_ value below.
	 */
	public static final int	CODE_OK							= 1000;
	public static final int	CODE_FAIL						= 1001;
	public static final int	CODE_TIMEOUT					= 1002;
	public static final int	CODE_INVALIDREQUEST				= 1007;
	public static final int	CODE_USER_GRAYFAIL				= 2009;

	/**
	 * The ESSO names carry negative values, which keeps them apart from the non-negative RESULT_
	 * codes; ESSOConnFull is the one outside the -10000 range.
	 */
	public static final int	ESSOVerify						= -10000;
	public static final int	ESSOA2Illegal					= -10006;
	public static final int	SocketException					= 1009;
	/**
	 * Shares the value 33 with RESULT_UinInBlacklist, so both names match the same code and cannot
	 * both appear as case labels of one switch.
	 */
	public static final int	UinBlack						= 33;
	public static final int	RESULT_infoUncomplited			= 6;
	public static final int	RESULT_NoPriChgToken			= 48;							// 没有权限,不可修改密码
	/**
	 * WtloginManager treats this value as success in each callback that inspects a result.
	 */
	public static final int	RESULT_Succ						= 0;							// 成功
	public static final int	RESULT_PasswdErr				= 1;
	/**
	 * On this result WtloginManager fetches the picture and passes it to onLoginRecvVerifyCode, or
	 * reports a failure when no picture is available.
	 */
	public static final int	RESULT_NeedVerifyCode			= 2;							// 需要验证码
	public static final int	RESULT_vsClient					= 3;
	/**
	 * WtloginManager also passes this code for failed picture fetches and for any unmatched result
	 * after a verification-code check, not only for a wrong code.
	 */
	public static final int	RESULT_VerifyCodeErr			= 4;							// 验证码错误
	public static final int	RESULT_TimeOut					= 9;
	public static final int	RESULT_TooMuchLogin				= 10;
	public static final int	RESULT_SIGErr					= 11;
	public static final int	RESULT_NameCountOpErr			= 130;
	public static final int	RESULT_OutofTime				= 16;
	public static final int	RESULT_UnknownERR				= 14;
	public static final int	RESULT_SCForbidden				= 7;
	public static final int	NoLoginError					= 2001;
	public static final int	RESULT_SessionOpErr				= 129;
	public static final int	RESULT_UinFreeze				= 32;
	public static final int	RESULT_OpenSystemErr			= 134;
	public static final int	RESULT_UinBlock					= 40;
	public static final int	RESULT_UinServiceTimeout		= 41;
	public static final int	RESULT_DBLoginOpErr				= 131;
	public static final int	RESULT_UinInBlacklist			= 33;
	public static final int	RESULT_NeedSmsVerifyCode		= 160;
	public static final int	RESULT_TooMuchSms				= 161;
	public static final int	RESULT_GetSmsFailed				= 162;
	public static final int	RESULT_SmsVerifyErr				= 163;
	public static final int	RESULT_NameErr					= 5;
	public static final int	RESULT_SCVerifyCodeErr			= 128;
	public static final int	RESULT_UinErr					= 18;
	/**
	 * When a ticket request without a password returns this for the MQQ app id, WtloginManager
	 * retries with the A1 stored for the account.
	 */
	public static final int	RESULT_A2TimeOut				= 15;
	public static final int	A2OverTime						= 229;
	public static final int	ESSOA2NotFound					= -10004;
	public static final int	RESULT_AppidErr					= 8;
	public static final int	RESULT_PtLoginOpErr				= 132;
	public static final int	ESSOA2VerifiedFailed			= -10003;
	public static final int	RESULT_UinLock					= 42;
	public static final int	ESSOA2NotPacked					= -10005;
	public static final int	ESSOA2Outdate					= -10001;
	public static final int	ESSOConnFull					= -302;
	public static final int	ESSOVerifyTimeOut				= -10007;
	public static final int	pwdOrActError					= 2005;
	public static final int	ESSOBidError					= -10009;
	public static final int	RESULT_CFTCountNotAllow			= 44;
	public static final int	RESULT_NotCFTCount				= 43;
	public static final int	RESULT_StaffForbidden			= 113;
	public static final int	RESULT_NameRequire				= 12;
	public static final int	RESULT_ClientChallengeFailed	= 133;
}
