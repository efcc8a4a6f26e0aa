package com.jaltalio.MTLoginAdapter;

/**
 * Login entry points of the adapter; results are reported through the listener passed to
 * setLoginListener.
 */
public interface IMTLogin {
	/**
	 * 本地登录用户身份
	 * @param OpenId
	 * @param AppId
	 * @param OpenKey
	 * @param Sig
	 * @param isSaltPwd
	 */
	public abstract void Login(long OpenId, int AppId, String OpenKey, String Sig, boolean isSaltPwd);
	
	/**本地登录
	 * @param account
	 * @param AppId
	 * @param Sig
	 * @param SigKey
	 */
	public abstract void LoginWithTGTGT(long account, int AppId, String Sig, byte[] SigKey);
	
	/**
	 * 本地验证授权码
	 * @param account
	 * @param code
	 */
	public abstract void SendVerifyCode(String account, String code);
	
	/**
	 * 本地刷新授权码
	 * @param account
	 */
	public abstract void RefreshVerifyCode(String account);
	
	/**
	 * 设置登陆监听器
	 * @param listener
	 */
	public abstract void setLoginListener(IMTLoginListener listener);
	
	/**
	 * 取消登录
	 */
	public abstract void CancelLogin();
	
	/**
	 * 登出，清除该帐号的会话
	 */
	public abstract void Logout();
	
	/**
	 * wtlogin登录
	 * 
	 * @param a2key
	 */
	public abstract void sendWtloginWithA2A2key(byte[] a2key);
	
	/**
	 * Logs in with the account id and the MD5 digest of the password instead of the plain
	 * password.
	 */
	public abstract void sendWtloginWithPwdMd5(String openid, byte[] pwdMd5);
	
}
