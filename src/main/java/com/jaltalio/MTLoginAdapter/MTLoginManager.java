/*
 * Connects a Cocos2d-x game's native code to the Java login layer through a singleton that is both
 * the request front end and the result listener. Calls from the game are posted to a Handler,
 * which runs them on the login backend created in Initialize. Login results come back through the
 * listener methods, are queued onto the GL thread with queueEvent, and are passed to the native
 * methods. The current account is kept in mCurrUin so that later verify-code calls can reuse it.
 */
package com.jaltalio.MTLoginAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.tencent.jaltalio.qqfive.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MTLoginManager implements IMTLoginListener{
	private static String TAG = MTLoginManager.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so GetInstance returns a non-null object before
	 * Initialize runs; the fields it depends on are still null until then.
	 */
	private static MTLoginManager instance = new MTLoginManager();
	public static MTLoginManager GetInstance() 
	{
		return instance;
	}

	/**
	 * Static copies of the last keys received: A2A2Key is set in onLoginSucc and TGTGT in
	 * AuthServiceSuccess. Each new result overwrites the previous value.
	 */
	public static byte[] A2A2Key;
	public static byte[] TGTGT;
	public static Bitmap verifyCodeImage;

	static final int HANDLER_LOGIN_INFO = 7;
	static final int HANDLER_LOGIN_TG_INFO = 8;
	static final int HANDLER_LOGIN_VERIFYCODE_INFO = 9;
	static final int HANDLER_LOGIN_CANCEL_INFO = 10;
	static final int HANDLER_LOGIN_FRESH_VERIFYCODE_INFO = 11;
	static final int HANDLER_LOGOUT_INFO = 12;
	static final int HANDLER_LOGIN_INIT_INFO = 13;


	
	private IMTLogin mMTLogin = null;
	private Cocos2dxGLSurfaceView mSurfaceView = null;
	private Activity mActivity = null;


	/**
	 * Must run before any login method, because those methods post to s_handler and use mMTLogin,
	 * and both are only assigned here.
	 */
	public void Initialize(final Activity activity, final Cocos2dxGLSurfaceView surfaceView)
	{
		mActivity = activity;
		mSurfaceView = surfaceView;

		mMTLogin = new WtLogin(mActivity);
		// Registers this object, so WtLogin's success, failure and verify-code results come back
		// into the listener methods below.
		mMTLogin.setLoginListener(this);
		
		// nativeInit is queued onto the GL thread rather than called directly, so the native side
		// is entered from its own render thread.
		mSurfaceView.queueEvent (new Runnable() {  
			@Override          
			public void run(){
				nativeInit( );
			} 
		});
		// A Handler built without a Looper binds to the looper of the calling thread. That thread
		// must therefore have a Looper, and every request posted below runs on it.
		s_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				Log.v(TAG, "handleMessage msgid = " + msg.what);
				super.handleMessage(msg);
			}
		}; 
	}
	
	public void UnInitialize()
	{
		
	}
	/**
	 * login SDK begin
	 */

	public void Login(final long appID, final int autokey_type, final String account , final String password)
	{
		// Saved before posting, so SendVerifyCode and RefreshVerifyCode can target this account
		// later.
		mCurrUin = account;


		// Copies the backend into a final local so the Runnable can capture it; the backend is
		// read when the call is posted.
		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				wtlogin.Login(appID, autokey_type, account, password, true);
			} 
		});
	}
	public void CancelLogin()
	{
		Log.v(TAG, "CancelLogin");

		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				wtlogin.CancelLogin();
			} 
		});
	}

	// input the vrifycode
	public void SendVerifyCode(final String input)
	{
		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				// mCurrUin is read when the Runnable runs, not when it is posted, so a login
				// started in between changes the account used.
				wtlogin.SendVerifyCode(mCurrUin, input);
			} 
		});

	}

	public void RefreshVerifyCode()
	{
		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				wtlogin.RefreshVerifyCode(mCurrUin);
			} 
		});

	}
	public void sendWtloginWithA2A2key(final byte[] a2a2key)
	{
		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				wtlogin.sendWtloginWithA2A2key(a2a2key);
			} 
		});
	}

	public void sendWtloginWithPwdMd5(final String userAccount, final byte[] md5pwd)
	{
		mCurrUin = userAccount;

		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				wtlogin.sendWtloginWithPwdMd5(userAccount, md5pwd);
			} 
		});
	}

	public void LoginWithTGTGT(final long appID, final int i_tgtgt_sig_size, final String s_uin, final byte[] tgtgt_sig){
		mCurrUin = s_uin;


		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				wtlogin.LoginWithTGTGT(appID, i_tgtgt_sig_size, s_uin, tgtgt_sig);
			} 
		});
	}

	public void Logout(){
		final IMTLogin wtlogin = mMTLogin;
		s_handler.post(new Runnable() {  
			@Override          
			public void run(){ 
				wtlogin.Logout();
			} 
		});
	}

	/**
	 * Remains null until Initialize assigns it; every request method posts through it.
	 */
	public static Handler s_handler;
	//Login SDK end

	/**
	 *  complete login SDK listen begin
	 */
	@Override
	public void AuthServiceCancelled() {
		// Listener callbacks arrive on the login backend's thread, so each native notification is
		// queued onto the GL thread.
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeAuthServiceCancelled();
			}
		});
	}

	@Override
	public void AuthServiceFailed(HashMap<String, Object> param) {
		Log.v(TAG, "AuthServiceFailed");
		// When the map has no "errorString" entry, the native side receives the fixed text "Auth
		// Failed" instead.
		final String errorStr = (String) param.get("errorString");
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(errorStr != null)
					nativeAuthServiceFailed(errorStr);
				else
					nativeAuthServiceFailed("Auth Failed");
			}
		});
	}

	@Override
	public void AuthServiceNeedLogin() {
		Log.v(TAG, "AuthServiceNeedLogin");
	}

	@Override
	public void AuthServiceSuccess(long lAccountID, HashMap<String, Object> param) {
		Log.v(TAG, "AuthServiceSuccess");
		final byte[] A2 = (byte[]) param.get("TGTGT");
		final byte[] A2Key = (byte[]) param.get("stSigKey");
		final byte[] stSig = (byte[]) param.get("stSig");
		// Only TGTGT is kept statically; the three arrays go to the native side with a null fourth
		// argument, since this path has no sid.
		TGTGT = A2;
		mSurfaceView.queueEvent(new Runnable() {  
			@Override          
			public void run(){ 
				nativeAuthServiceSuccess(A2, A2Key, stSig, null);
			} 
		});
	}

	@Override
	public void AuthServiceVerifyCode(final byte[] verifyCodeImage) {
		Log.v(TAG, "AuthServiceVerifyCode");

		mSurfaceView.queueEvent(new Runnable() {  
			@Override          
			public void run(){
				nativeAuthNeedVerifyCode(ToJPEGByte(verifyCodeImage));
			} 
		});
	}
	@Override
	public void ExchangeSigFailed(HashMap<String, Object> param) {
		Log.v(TAG, "ExchangeSigFailed");
	}

	@Override
	public void ExchangeSigSuccess(HashMap<String, Object> param) {
		Log.v(TAG, "ExchangeSigSuccess");
	}

	@Override
	public void RefreshVerifyCodeResult(HashMap<String, Object> param) {
		Log.v(TAG, "RefreshVerifyCodeResult");
		// Forwards a new image only when "result" is present and equals 0 and "verifyCode" is
		// non-null; otherwise nothing reaches the native side.
		Integer err = (Integer) param.get("result");
		if(err != null && err == 0)
		{
			final byte[] newVerifyCode = (byte[])param.get("verifyCode");
			if(newVerifyCode != null){
				
				mSurfaceView.queueEvent(new Runnable() {  
					@Override          
					public void run(){
						nativeAuthNeedVerifyCode(ToJPEGByte(newVerifyCode));
					} 
				});
			}
		}
	}
	/**
	 *  complete login SDK listen end
	 */

	private static byte[] ToJPEGByte(byte[] data)
	{
		// Decodes any image format BitmapFactory accepts and re-encodes it as JPEG at quality 100,
		// so the native side always receives JPEG bytes.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		return baos.toByteArray();
	}
	private static native void nativeInit();
	private static native void nativeAuthServiceSuccess(byte[] A2, byte[] A2Key, byte[] stSig, byte[] sid);
	private static native void nativeAuthServiceFailed(String errorStr);
	private static native void nativeAuthServiceCancelled();
	private static native void nativeAuthNeedVerifyCode(byte[] VerifyCodeImage);

	public static final long appIDLong = 2108417;
 
	public String mCurrUin = "";
	
	@Override
	public void onLoginFailed(String uin, int errorCode, final String errorStr) {
		Log.v(TAG, "onLoginFailed");
		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(errorStr != null)
					nativeAuthServiceFailed(errorStr);
				else
					nativeAuthServiceFailed("Auth Failed");
			}
		});
	}
	
		
	@Override
	public void onLoginRecvVerifyCode(String uin, final byte[] jpgPicture,
			String jpgPictureSig) {
		Log.v(TAG, "onLoginRecvVerifyCode");
		mSurfaceView.queueEvent(new Runnable() {  
			@Override          
			public void run(){
				nativeAuthNeedVerifyCode(ToJPEGByte(jpgPicture));
			} 
		});
	}
	
	/**
	 * The a2a2key goes in the first native argument, where AuthServiceSuccess passes TGTGT,
	 * followed by stKey, st and sid.
	 */
	@Override
	public void onLoginSucc(final byte[] stKey, final byte[] st, byte[] a2a2key,
			final byte[] sid) {

		Log.v(TAG, "onLoginSucc");

		A2A2Key = a2a2key;
		mSurfaceView.queueEvent(new Runnable() {  
			@Override          
			public void run(){ 
				try {
					// The sid is decoded as ISO8859_1 only to log its length; the native call
					// still receives the raw bytes.
					String strSid = new String(sid, "ISO8859_1");
					Log.v(TAG, "onLoginSucc strSid length:" + strSid.length());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				nativeAuthServiceSuccess(a2a2key, stKey, st, sid);
			} 
		});
	}
	
	/**
	 * A timeout is not forwarded, so the native side gets no callback for it.
	 */
	@Override
	public void onLoginTimeout(String uin) {

	}
}
