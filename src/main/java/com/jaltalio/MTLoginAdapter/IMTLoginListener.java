package com.jaltalio.MTLoginAdapter;

import java.util.HashMap;

/**
 * Receives results of both the local AuthService login and the wtlogin flow. The parameter maps
 * have string keys and untyped values.
 */
public interface IMTLoginListener {
	
	/**
	 * 本地登录成功回调
	 * @param lAccountID
	 * @param param
	 */
	void AuthServiceSuccess(long lAccountID, HashMap<String, Object> param);
	
	/**
	 * 本地登录失败回调
	 * @param param
	 */
	void AuthServiceFailed(HashMap<String, Object> param);
	
	/**
	 * 取消本地登录回调
	 */
	void AuthServiceCancelled();
	
	/**
	 * 验证码图片监听
	 * @param verifyCodeImage
	 */
	void AuthServiceVerifyCode(byte[] verifyCodeImage);
	
	/**
	 * 验证码输入监听
	 */
	void AuthServiceNeedLogin();
	
	/**
	 * 刷新验证码回调
	 * @param param
	 */
	void RefreshVerifyCodeResult(HashMap<String, Object> param);

	/**
	 * 交换sig成功回调接口，适用于互联互通使用
	 * 
	 * @param param
	 */
	void ExchangeSigSuccess(HashMap<String, Object> param);

	/**
	 * 交换sig失败回调接口，适用于互联互通使用
	 * 
	 * @param param
	 */
	void ExchangeSigFailed(HashMap<String, Object> param);
	
	/**
	 * wtlogin的回调方法。
	 */
	
	void onLoginSucc(byte[] SigInfo, byte[] A2, byte[] USERCODE,byte[] WTSDK );
	
	/**
	 * Callbacks from here on belong to the wtlogin flow, not the AuthService login.
	 */
	void onLoginFailed(String errMsg, int errCode, String ctrlInfo);
	
	void onLoginRecvVerifyCode(String smsPhone, byte[] Picture, String PreSig);
	
	void onLoginTimeout(String errMsg);
}
