/*
 * Wraps the WtloginManager singleton for game login and receives its login callbacks. The
 * constructor initializes the manager with a Context and then registers this object as its game
 * login listener, so results come back to this instance. Each action method fetches the singleton
 * again and forwards its arguments unchanged. On success, the account and A2 key are copied into
 * the JNIInterface singleton before the hall is notified. Timeouts are only printed, and failures
 * and verify-code callbacks do nothing.
 */
package com.jaltalio.MTLoginAdapter;

import android.content.Context;

import com.jaltalio.wtlogin.GameWtloginListener;
import com.jaltalio.wtlogin.WtloginManager;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

/**
 * 封装一些和Wtlogin相关的操作
 */
public class GameWtloginController implements GameWtloginListener{

	public GameWtloginController(Context context) {
		// 初始化
		WtloginManager.init(context);
		// 注册登录响应
		WtloginManager.getInstance().setGameLoginListener(this);
	}

	public void cancelLogin() {
		getWtloginManager().cancelLogin();
	}

	/**
	 * 清理指定uin的登录态
	 * 
	 * @param uin
	 */
	public void clearUserInfo(final long uin) {
		// 放到一个专门的线程中执行(线程优先级较低)
		Thread thr = new Thread() {

			@Override
			public void run() {
				// rmUserInfo takes the account as a string, so the numeric uin is turned into its
				// decimal form first.
				getWtloginManager().rmUserInfo(String.valueOf(uin));
			}

		};
		thr.setPriority(Thread.MIN_PRIORITY);
		thr.start();
	}

	public WtloginManager getWtloginManager() {
		return WtloginManager.getInstance();
	}

	public void login(String uin, String password) {
		// Always passes true as the second argument, so this is the same call as
		// sendWtloginOrChangeToken(uin, true, password).
		getWtloginManager().login(uin, true, password);
	}
	
	public void sendWtloginWithA2A2key(byte[] a2a2key) {
		getWtloginManager().loginWithA2A2key(a2a2key);
	}
	
	public void sendWtloginWithPwdMd5(String uin, byte[] pwdmd5) {
		getWtloginManager().loginWithPwdMd5(uin, pwdmd5);
	}
	
	public void sendWtloginOrChangeToken(String uin, boolean changetoken, String password) {
		getWtloginManager().login(uin, changetoken, password);
	}

	public void SendLoginVerifyCode(String code, byte[] uin) {
		getWtloginManager().SendLoginVerifyCode(code, uin);
	}

	public void RefreshLoginVerifyCode(String uin) {
		getWtloginManager().RefreshLoginVerifyCode(uin);
	}

	public static byte[] getA2A2KEY(){
		return WtloginManager.getA2A2key();
	}
	
	public static byte[] getST(){
		return WtloginManager.MQQGAME_ST;
	}
	
	public static byte[] getGTKEY_ST(){
		return WtloginManager.MQQGAME_GTKEY_ST;
	}
	
	@Override
	public void onLoginFailed(String uin, int errCode, String errMsg) {
		
	}

	@Override
	public void onLoginSucc(WloginSimpleInfo info) {
		// GetInstance() is null until a JNIInterface has been constructed, so this relies on one
		// already existing. Account and A2 key are stored first because notifyHallLoginSuc reads
		// them for its broadcast.
		JNIInterface.GetInstance().setMAccount(info._uin);
		JNIInterface.GetInstance().setA2A2(getA2A2KEY());
        JNIInterface.GetInstance().notifyHallLoginSuc();
	}

	@Override
	public void onLoginRecvVerifyCode(String uin, byte[] verifyCode, String PreSig) {
		
	}

	@Override
	public void onLoginTimeout(String uin) {
		// Only logs to standard output, so a timeout leaves no other state change.
		System.out.println("======onLoginTimeout()uin:"+uin);
	}
}
