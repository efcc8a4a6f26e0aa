/*
 * Bridges the login interface used by MTLoginManager to the WtloginManager singleton. Each request
 * method logs and then forwards to that singleton. Its results come back through the
 * GameWtloginListener methods, which relay them to the listener set by setLoginListener, if one is
 * set.
 */
package com.jaltalio.MTLoginAdapter;

import android.content.Context;

import com.jaltalio.wtlogin.GameWtloginListener;
import com.jaltalio.wtlogin.WtloginManager;
import com.tencent.jaltalio.qqfive.Log;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtLogin implements IMTLogin  ,GameWtloginListener
{
	private static String TAG = "WtLogin";
	private IMTLoginListener mlistener = null;
	/**
	 * Initializes the SDK with the context and registers this object, so SDK results arrive at the
	 * callback methods below.
	 */
	public WtLogin(Context context) {
		WtloginManager.init(context);
		WtloginManager.getInstance().setGameLoginListener(this);
	}
	@Override
	public void CancelLogin() {
		Log.v(TAG, "CancelLogin");

		WtloginManager.getInstance().cancelLogin();
	}

	@Override
	public void Login(long appid, int dwMainSigMap,
			String userAccount, String password, boolean debugLogin) {
		Log.v(TAG, "Login");

		// Only the account, debug flag and password are passed on; appid and dwMainSigMap are not
		// used.
		WtloginManager.getInstance().login(userAccount, debugLogin, password);
	}

	@Override
	public void Logout() {
		Log.v(TAG, "Logout");
	}

	@Override
	public void LoginWithTGTGT(long appId, int i_tgtgt_sig_size,
			String s_uin, byte[] tgtgt_sig) {
		Log.v(TAG, "LoginWithTGTGT");

		// Only the uin is passed on, with debug off and a null password; the appId, size and
		// signature parameters are not used.
		WtloginManager.getInstance().login(s_uin, false, null);

	}

	@Override
	public void RefreshVerifyCode(String account) {
		Log.v(TAG, "RefreshVerifyCode");

		WtloginManager.getInstance().RefreshLoginVerifyCode(account);
	}

	@Override
	public void SendVerifyCode(String account, String verifycode) {
		Log.v(TAG, "SendVerifyCode");

		// The code text is turned into bytes with the platform default charset.
		WtloginManager.getInstance().SendLoginVerifyCode(account, verifycode.getBytes());
	}

	@Override
	public void sendWtloginWithA2A2key(byte[] a2a2key) {
		Log.v(TAG, "sendWtloginWithA2A2key");

		WtloginManager.getInstance().loginWithA2A2key(a2a2key);
	}

	@Override
	public void sendWtloginWithPwdMd5(String userAccount, byte[] md5pwd) {
		Log.v(TAG, "sendWtloginWithPwdMd5");

		WtloginManager.getInstance().loginWithPwdMd5(userAccount, md5pwd);

	}

	@Override
	public void setLoginListener(IMTLoginListener loginListener) {
		mlistener = loginListener;

	}

	@Override
	public void onLoginFailed(String uin, int errorCode, String errorStr) {
		Log.v(TAG, "onLoginFailed");
		// The relay is skipped when setLoginListener has not yet run.
		if(mlistener != null)
			mlistener.onLoginFailed(uin, errorCode, errorStr);
	}

	@Override
	public void onLoginRecvVerifyCode(String uin, byte[] jpgPicture,
			String jpgPictureSig) {
		Log.v(TAG, "onLoginRecvVerifyCode");

		if(mlistener != null)
			mlistener.onLoginRecvVerifyCode(uin, jpgPicture, jpgPictureSig);
	}

	@Override
	public void onLoginSucc(WloginSimpleInfo loginInfo) {
		Log.v(TAG, "onLoginSucc");
		
		// JNIInterface is given the account and A2A2 key, and is notified, before the listener is
		// called.
		JNIInterface.GetInstance().setMAccount(loginInfo._uin);
		JNIInterface.GetInstance().setA2A2(WtloginManager.getA2A2key());
		JNIInterface.GetInstance().notifyHallLoginSuc();
		
		String strSid = WtloginManager.getSid();
		Log.v(TAG, "wtlogin onLoginSucc strSid length:" + (strSid != null ? strSid.length() : 0));
		
		// A null sid is replaced with an empty array, so the listener always gets a non-null sid.
		if(mlistener != null)
			mlistener.onLoginSucc(WtloginManager.MQQGAME_GTKEY_ST, WtloginManager.MQQGAME_ST,WtloginManager. getA2A2key(), strSid != null ? strSid.getBytes() : new byte[0]);
	
	}

	@Override
	public void onLoginTimeout(String uin) {
		Log.v(TAG, "onLoginTimeout");

		if(mlistener != null)
			mlistener.onLoginTimeout(uin);

	}
}
