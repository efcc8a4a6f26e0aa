/*
 * Holds login data passed in by a launching hall intent and exposes it to native code through
 * static accessors. The constructor stores the Activity and GLSurfaceView, publishes itself as
 * instance, reads the intent, then queues nativeInit on the GL thread. Nearly all state is static,
 * so a later constructor or setter call changes what every caller sees. Credential arrays are
 * reached by index 0 to 8 through getArrayLen and getByteArray. loginWithHallData starts a login
 * from this data, and GameWtloginController's success callback writes the account and key back
 * before notifyHallLoginSuc runs.
 */
package com.jaltalio.MTLoginAdapter;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.jaltalio.MTSDK.MTHelper;
import com.tencent.jaltalio.qqfive.Log;

public class JNIInterface {
	private static String TAG = "JNIInterface";
	
	public static final String GAME_NOTIFICATION_ACTION = "com.tencent.jaltalio.gamenotification";
	
	/**
	 * The switches in getArrayLen and getByteArray use the literal cases 0 to 8, so these fields
	 * must keep their initial values for the index lookups to match.
	 */
	public static int A8_INDEX = 0;
	public static int PC_D3_GTKEY_ST_INDEX = 1;
	public static int PC_D3_ST_INDEX = 2;
	public static int MB_D3_GTKEY_ST_INDEX = 3;
	public static int MB_D3_ST_INDEX = 4;
	public static int MB_ENCRYPT_A8_AUTH_INDEX = 5;
	public static int MB_ENCRYPT_D3_AUTH_INDEX = 6;
	public static int A2_A2KEY_INDEX = 7;
	public static int MD5_INDEX = 8;
	
	public static final int BROADCAST_ID_LOGIN_SUCCESS = 1;

	public static final String KEY_LOGIN_ACCOUNT = "KEY_LOGIN_ACCOUNT";
	public static final String KEY_ID = "KEY_ID";
	public static final String KEY_SAVE_PWD = "KEY_SAVE_PWD";
	public static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
	
	public static final String KEY_CUR_PWD = "KEY_CUR_PWD";
	public static final String KEY_WTLOGINACCOUNT = "KEY_WTLOGINACCOUNT";
	public static final String KEY_CUR_ACCOUNT = "KEY_CURACCOUNT";
	public static final String KEY_INTENT_REPORT_CHID = "KEY_REPORT_CHID";
	
	public static final String KEY_INTENT_MSF_SID="sid";
	public static final String KEY_INTENT_MSF_A8="a8";
	public static final String KEY_INTENT_MSF_D3_GTKEY_ST="d3_gtkey_st";
	public static final String KEY_INTENT_MSF_D3_ST="d3_st";
	public static final String KEY_INTENT_MSF_D3_SvcType="d3_SvcType";
	public static final String KEY_INTENT_MSF_D3A_GTKEY_ST="d3a_gtkey_st";
	public static final String KEY_INTENT_MSF_D3A_ST="d3a_st";
	public static final String KEY_INTENT_MSF_ENCRYPT_AUTH="encrypt_auth";
	public static final String KEY_INTENT_MSF_ENCRYPT_D3_AUTH="encrypt_d3_auth";
	
	public static final String KEY_A2_A2KEY="a2_a2key";
	
	public static final String KEY_START_FROM_HALL = "KEY_START_FROM_HALL";
	private static boolean mStartedFromHall = false;
	
	/**
	 * Zero means no account, and notifyHallLoginSuc only broadcasts when this is positive.
	 */
	private static long playerID;
	
	private static byte[] A8;
	private static byte[] PC_D3_GTKEY_ST;
	private static byte[] PC_D3_ST;
	private static byte[] MB_D3_GTKEY_ST;
	private static byte[] MB_D3_ST;
	private static byte[] MB_ENCRYPT_A8_AUTH;
	private static byte[] MB_ENCRYPT_D3_AUTH;
	private static byte[] mMd5Pwd;
	private static byte[] A2_A2KEY;
	
	private static String mChid;
	
	private static Activity mActivity;
	private static GLSurfaceView sGLSurfaceView = null;
	
	private String SID;
	
	/**
	 * Set only by the constructor, so each static JNI accessor checks it for null and returns 0,
	 * "0", null or false before one exists.
	 */
	public static JNIInterface instance = null;
	
	public static JNIInterface GetInstance()
	{
		return instance;
	}
	
	public JNIInterface(Activity act, GLSurfaceView glsv)
	{
		mActivity = act;
		sGLSurfaceView = glsv;
		instance = this;
		
		// Runs synchronously before the queued nativeInit, so the intent data is already stored
		// when native initialization runs on the GL thread.
		initWithIntent(mActivity.getIntent());
		
		sGLSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeInit();
			}
		});
	}
	
	private static native void nativeInit();
	
	public void initWithIntent(Intent intent)
	{
		if (intent != null) {
			boolean startedFromHall = intent.getBooleanExtra(KEY_START_FROM_HALL, false);
			
			Log.d(TAG, "startedFromHall : " + startedFromHall);
			
			mChid = intent.getStringExtra(KEY_INTENT_REPORT_CHID);
			Log.d(TAG, "mChid : " + mChid);
			
			// Only a hall launch reads account, password, SID and tokens; otherwise the static
			// fields keep whatever values they held before.
			if (startedFromHall) {
				setMStartedFromHall(startedFromHall);
				
				// The KEY_WTLOGINACCOUNT value below replaces this one when positive. For example,
				// a current account of 100 and a wtlogin account of 200 give 200, while a missing
				// wtlogin value reads as 0 and keeps 100.
				playerID = intent.getLongExtra(KEY_CUR_ACCOUNT, 0);
				byte[] tempPwd = intent.getByteArrayExtra(KEY_CUR_PWD);
				// A missing or empty password extra leaves the previously stored MD5 password in
				// place.
				if (tempPwd != null && tempPwd.length > 0) {
					setMMd5Pwd(tempPwd);
				}
				SID = intent.getStringExtra(KEY_INTENT_MSF_SID);
				
				long tempId = intent.getLongExtra(KEY_WTLOGINACCOUNT, 0);
				if (tempId > 0) {
					playerID = tempId;
				}
				
				// Each token is overwritten even when its extra is absent, and an absent extra
				// sets it to null.
				A8 = intent.getByteArrayExtra(KEY_INTENT_MSF_A8);
				PC_D3_GTKEY_ST = intent.getByteArrayExtra(KEY_INTENT_MSF_D3_GTKEY_ST);
				PC_D3_ST = intent.getByteArrayExtra(KEY_INTENT_MSF_D3_ST);
				MB_D3_GTKEY_ST = intent.getByteArrayExtra(KEY_INTENT_MSF_D3A_GTKEY_ST);
				MB_D3_ST = intent.getByteArrayExtra(KEY_INTENT_MSF_D3A_ST);
				MB_ENCRYPT_A8_AUTH = intent.getByteArrayExtra(KEY_INTENT_MSF_ENCRYPT_AUTH);
				MB_ENCRYPT_D3_AUTH = intent.getByteArrayExtra(KEY_INTENT_MSF_ENCRYPT_D3_AUTH);
				A2_A2KEY = intent.getByteArrayExtra(KEY_A2_A2KEY);
			}
			
		}
	}
	
	public boolean isMStartedFromHall() {
		return mStartedFromHall;
	}

	public void setMStartedFromHall(boolean mStartedFromHall) {
		JNIInterface.mStartedFromHall = mStartedFromHall;
	}

	public long getMAccount()
	{
		return playerID;
	}
	
	public void setMAccount(long account)
	{
		playerID = account;
	}
	
	/**
	 * Null or empty input is ignored, but non-numeric text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public void setMAccountStr(String account)
	{
		if(account != null && account.length() != 0)
		{
			playerID = Long.parseLong(account);
		}
	}
	
	public byte[] getMAccountByte()
	{
		// Produces the decimal digits as bytes, so account 12345 gives 5 bytes.
		return (""+playerID).getBytes();
	}
	
	public byte[] getMd5Pwd()
	{
		return mMd5Pwd;
	}
	
	public void setMMd5Pwd(byte[] pwd)
	{
		mMd5Pwd = pwd;
	}
	
	public byte[] getMMd5Pwd()
	{
		return mMd5Pwd;
	}
	
	public String getMSID() {
		return SID;
	}
	
	public static int getQQNumJNI()
	{
		if (instance != null) {
			return (int)instance.getMAccount();
		}
		
		return 0;
	}
	
	public static String getQQStrJNI()
	{
		if (instance != null) {
			return "" + instance.getMAccount();
		}
		
		return "0";
	}
	
	public static String getMd5StrJNI()
	{
		if (instance != null) {
			return com.qq.taf.jce.HexUtil.bytes2HexStr(instance.getMMd5Pwd());
		}
		return "0";
	}
	
	public byte[] getA2()
	{
		if (A2_A2KEY != null) {
			return A2_A2KEY;
		}
		
		return null;
	}
	
	public int getA2Len()
	{
		if (A2_A2KEY != null) {
			return A2_A2KEY.length;
		}
		
		return 0;
	}
	
	public void setA2A2(byte[] a2a2key)
	{
		A2_A2KEY = a2a2key;
	}
	
	/**
	 * Returns 0 both for an absent array and for an index outside 0 to 8. For example, type 7 with
	 * a 16-byte A2 key gives 16.
	 */
	public int getArrayLen(int type) {
		int result = 0;
		
		// 下标与 *_INDEX 字段的初始值一一对应
		switch (type) {
		case 0:
			if(A8 != null){
				result = A8.length;
			}
			break;
		case 1:
			if(PC_D3_GTKEY_ST != null){
				result = PC_D3_GTKEY_ST.length;
			}
			break;
		case 2:
			if(PC_D3_ST != null){
				result = PC_D3_ST.length;
			}
			break;
		case 3:
			if(MB_D3_GTKEY_ST != null){
				result = MB_D3_GTKEY_ST.length;
			}
			break;
		case 4:
			if(MB_D3_ST != null){
				result = MB_D3_ST.length;
			}
			break;
		case 5:
			if(MB_ENCRYPT_A8_AUTH != null){
				result = MB_ENCRYPT_A8_AUTH.length;
			}
			break;
		case 6:
			if(MB_ENCRYPT_D3_AUTH != null){
				result = MB_ENCRYPT_D3_AUTH.length;
			}
			break;
		case 7:
			if(A2_A2KEY != null){
				result = A2_A2KEY.length;
			}
			break;
		case 8:
			if (mMd5Pwd != null) {
				result = mMd5Pwd.length;
			}
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Returns the stored array itself, or null for an absent array or an unknown index.
	 */
	public byte[] getByteArray(int type) {
		byte[] result = null;
		
		switch (type) {
		case 0:
			result = A8;
			break;
		case 1:
			result = PC_D3_GTKEY_ST;
			break;
		case 2:
			result = PC_D3_ST;
			break;
		case 3:
			result = MB_D3_GTKEY_ST;
			break;
		case 4:
			result = MB_D3_ST;
			break;
		case 5:
			result = MB_ENCRYPT_A8_AUTH;
			break;
		case 6:
			result = MB_ENCRYPT_D3_AUTH;
			break;
		case 7:
			result = A2_A2KEY;
			break;
		case 8:
			result = mMd5Pwd;
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	public String getChid() {
		return mChid;
	}
	
	public void loginWithHallData()
	{
		Log.v(TAG, "loginWithHallData");
		if (mStartedFromHall) {
			// The A2 key wins whenever it has at least one byte, and the MD5 password is used only
			// when the key is null or empty.
			if (getArrayLen(A2_A2KEY_INDEX) > 0) {
				Log.v(TAG, "loginWithHallData  a2a2key");
				MTLoginManager.GetInstance().sendWtloginWithA2A2key(getByteArray(A2_A2KEY_INDEX));
			} else if (getMd5Pwd() != null) {
				Log.v(TAG, "loginWithHallData  md5pwd");
				// The numeric account is passed as its decimal string.
				MTLoginManager.GetInstance().sendWtloginWithPwdMd5("" + getMAccount(), getMd5Pwd());
			} else {
				Log.e(TAG, "loginWithHallData failed");
			}
		} else {
			Log.e(TAG, "loginWithHallData  AJ");
		}
	}
	
	public void notifyHallLoginSuc()
	{
		// 从大厅启动且带有帐号和密码时，把登录结果广播回大厅
		if (mStartedFromHall && playerID > 0 && mMd5Pwd != null && mMd5Pwd.length > 0) {
			// Sent only for a hall launch with a positive account and a non-empty MD5 password,
			// and it carries the account and the current A2 key.
			Intent intent = new Intent();
			intent.setClassName("com.tencent.jaltalio", GAME_NOTIFICATION_ACTION);
			intent.putExtra(KEY_ID, BROADCAST_ID_LOGIN_SUCCESS);
			intent.putExtra(KEY_LOGIN_ACCOUNT, playerID);
			intent.putExtra(KEY_A2_A2KEY, A2_A2KEY);
			intent.putExtra(KEY_SAVE_PWD, true);
			intent.putExtra(KEY_AUTO_LOGIN, true);
			mActivity.sendBroadcast(intent);
		}
		// Runs whether or not the broadcast above was sent.
		MTHelper.NotifyHallLoginSuc();
	}
	
	/**
	 * Returns the full long account, unlike getQQNumJNI, which casts it to int.
	 */
	public static long getMAccountJNI()
	{
		if (instance != null) {
			return instance.getMAccount();
		}
		
		return 0;
	}
	
	
	public static byte[] getA2JNI()
	{
		if (instance != null) {
			return instance.getA2();
		}
		
		return null;
	}
	
	public static int getA2LenJNI()
	{
		if (instance != null) {
			return instance.getA2Len();
		}
		
		return 0;
	}
	
	public static void SetMStartedFromHallJNI(boolean startedFromHall)
	{
		if (instance != null) {
			instance.setMStartedFromHall(startedFromHall);
		}
	}
	
	public static boolean isMStartedFromHallJNI()
	{
		if (instance != null) {
			return instance.isMStartedFromHall();
		}
		
		return false;
	}
}
