/*
 * Wraps one WtloginHelper in a lazily created singleton so that static callers can start logins,
 * read the last account and device guid, check stored login state and clear login data.
 * WTInitialized must run first, because it parses the app id and creates the helper with a
 * WgWtLoginListener. That listener receives login results, packs each one into a LoginRet with the
 * platform id and a status flag, and forwards it through OnLoginNotify to native code.
 */
package com.example.wegame;

import android.app.Activity;
import android.util.Log;

import com.example.wegame.api.LoginRet;
import com.example.wegame.api.TokenRet;
import com.example.wegame.api.WTPlatformObserverForSO;
import com.qq.taf.jce.HexUtil;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WeGame {

    /**
     * Platform id set on every LoginRet that the listener builds.
     */
    public static final int WTPLATID = 1;

    /**
     * Values for LoginRet.flag: eFlag_Succ marks ret 0, eFlag_WT_NetError marks ret -1000, and
     * eFlag_WT_OtherError marks every other nonzero ret from OnGetStWithoutPasswd.
     */
    public static final int eFlag_Succ = 0;

    public static final int eFlag_WT_RtnVerifyCode = 0x3001;

    public static final int eFlag_WT_NetError = 0x3003;

    public static final int eFlag_WT_OtherError = 0x3100;

    /**
     * Type codes for TokenRet.type; succNotify fills only S_KEY, LS_KEY, ST, STKEY, SID and
     * ST_WEB.
     */
    public static final int eToken_WT_A5 = 0;

    public static final int eToken_WT_A8 = 1;

    public static final int eToken_WT_MINIA2 = 2;

    public static final int eToken_WT_LS_KEY = 3;

    public static final int eToken_WT_SID = 4;

    public static final int eToken_WT_TGT = 5;

    public static final int eToken_WT_ST_WEB = 6;

    public static final int eToken_WT_A4 = 7;

    public static final int eToken_WT_ST = 8;

    public static final int eToken_WT_STKEY = 9;

    public static final int eToken_WT_S_KEY = 10;

    /**
     * Created on the first getInstance call and then shared by WTPlatform and the listener
     * callbacks.
     */
    private static WeGame instance = null;

    /**
     * Null until WTInitialized runs, so the login, query and logout methods need that call first.
     */
    private WtloginHelper mLoginHelper = null;

    /**
     * App id passed to each helper call, as both source and destination where both are asked for;
     * it keeps its earlier value (0 at first) when the id string does not parse.
     */
    private long wtAppId = 0;

    public static WeGame getInstance() {
        if (instance == null) {
            instance = new WeGame();
        }

        return instance;
    }

    public void WTInitialized(Activity activity, String str_wtAppId) {
    	Log.d("WeGame", "Initialized appid: " + str_wtAppId);
		try {
			// A malformed string is only logged, so execution goes on and the helper is still
			// created with the old wtAppId.
			this.wtAppId = Long.parseLong(str_wtAppId);
		} catch (NumberFormatException e) {
			Log.e("wtlogin appid format error", "");
		}
    	
        // The helper gets the application context rather than the Activity itself.
        mLoginHelper = new WtloginHelper(activity.getApplicationContext());
        // Each call replaces the helper and registers a new listener, which reaches mLoginHelper
        // through the enclosing WeGame.
        mLoginHelper.SetListener(new WgWtLoginListener());
    }

    private boolean notEmpty(String accountName) {
        // Null and "" both count as empty; a name made only of spaces does not.
        return !(accountName == null || "".equals(accountName));
    }

    private boolean isEmpty(String accountName) {
        return !notEmpty(accountName);
    }

    // bind to JNI
    public void OnLoginNotify(LoginRet loginRet) {
    	Log.d("WeGame", "OnLoginNotify");
        // Every listener notify path ends here through getInstance(), handing the result to the
        // native static method.
        WTPlatformObserverForSO.OnLoginNotify(loginRet);
    }

    public String getLastAccount() {
        String account = "";
        // Returns "" when the helper has no last-login record or its account is null or empty.
        WloginLastLoginInfo li = mLoginHelper.GetLastLoginInfo();
        if (li != null && !isEmpty(li.mAccount)) 
        {
            account = li.mAccount;
        }
        return account;
    }

    public String getGuid() {
    	String guid = "";
    	// A null guid gives ""; otherwise each byte becomes two hex characters, so a 16-byte guid
    	// gives 32 characters.
    	byte[] guidByteArray =  mLoginHelper.GetGuid();
    	if (null == guidByteArray) 
    	{
			return guid;
		} 
    	else
    	{
			return HexUtil.bytes2HexStr(guidByteArray); 
		}
    }
    
    public boolean isLocalValid(String account) {
        // Valid means the helper says no password login is needed for this account under wtAppId.
        return !mLoginHelper.IsNeedLoginWithPasswd(account, this.wtAppId);
    }

    public boolean logout(String account) 
    {
    	// Returns the helper's result unchanged; WTPlatform returns false for null or empty
    	// accounts before they get here.
    	return mLoginHelper.ClearUserLoginData(account, wtAppId);
    }

    public void loginWithoutPassword(String account) {
    	// An empty account is only logged and no request is sent, so no LoginRet reaches native
    	// code for it.
    	if (isEmpty(account))
    	{
    		Log.d("WeGame WeGame loginWithoutPassword", "accountName empty");
    	}
    	else
    	{
	        WUserSigInfo sigInfo = new WUserSigInfo();
	        // Nothing is returned here; the registered listener reports the outcome.
	        mLoginHelper.GetStWithoutPasswd(account, this.wtAppId, this.wtAppId, sigInfo, 0);	        
    	}
        
    }

    /**
     * Turns helper callbacks into LoginRet objects; as an inner class it uses the helper of the
     * enclosing WeGame.
     */
    public class WgWtLoginListener extends WtloginListener {

		private void succNotify(String account, WUserSigInfo userSigInfo)
		{
			LoginRet lr = new LoginRet();
			WloginSimpleInfo info = new WloginSimpleInfo();
			// Uin and nickname come from the helper's basic info for the account, not from
			// userSigInfo.
			mLoginHelper.GetBasicUserInfo(account, info);
			Log.d("WeGame WeGame succNotify uin", "" + info._uin);
			
			lr.uin = info._uin;
			lr.nickName = new String(info._nick);
			lr.flag = eFlag_Succ;
			lr.platform = WTPLATID;
			
			// Each signature is hex-encoded; only SID and ST_WEB carry an expiry, cast from long
			// to int, and the other four use 0.
			lr.token.add(new TokenRet(eToken_WT_S_KEY, HexUtil.bytes2HexStr(userSigInfo._sKey)
													, 0));
			lr.token.add(new TokenRet(eToken_WT_LS_KEY, HexUtil.bytes2HexStr(userSigInfo._lsKey)
													, 0));
			lr.token.add(new TokenRet(eToken_WT_ST, HexUtil.bytes2HexStr(userSigInfo._userStSig)
													, 0));
			lr.token.add(new TokenRet(eToken_WT_STKEY, HexUtil.bytes2HexStr(userSigInfo._userSt_Key)
													, 0));
			lr.token.add(new TokenRet(eToken_WT_SID, HexUtil.bytes2HexStr(userSigInfo._sid)
													, (int)userSigInfo._sid_expire_time));
			lr.token.add(new TokenRet( eToken_WT_ST_WEB, HexUtil.bytes2HexStr(userSigInfo._userStWebSig)
													, (int)userSigInfo._userStWebSig_expire_time));
			getInstance().OnLoginNotify(lr);
		}
		
		private void netErrorNotify(WUserSigInfo userSigInfo)
		{
			LoginRet lr = new LoginRet();
			lr.flag = eFlag_WT_NetError;
			lr.desc = "WTLogin返回错误";
			lr.platform = WTPLATID;
			
			Log.d("WeGame", "WeGame netErrorNotify: " + lr.desc);
			getInstance().OnLoginNotify(lr);
		}
		
		private void otherErrorNotify(WUserSigInfo userSigInfo)
		{
			LoginRet lr = new LoginRet();
			lr.flag = eFlag_WT_OtherError;
			// The description is the helper's last error message, read at callback time.
			lr.desc = mLoginHelper.GetLastErrMsg().getMessage();
			lr.platform = WTPLATID;
			
			Log.d("WeGame", "WeGame netErrorNotify: " + lr.desc);
			getInstance().OnLoginNotify(lr);
		}
		
		private void verifyCodeNotify(byte[] image_buf, int ret)
		{
			LoginRet lr = new LoginRet();
			lr.platform = WTPLATID;
			// The caller's ret becomes the flag unchanged; image_buf must be non-null because its
			// length is read.
			lr.flag = ret;
			lr.verify_code_img = image_buf;
			lr.verify_code_img_len = image_buf.length;
			Log.d("WeGame WeGame verifyCodeNotify image_buf.length", lr.verify_code_img_len + "");
			getInstance().OnLoginNotify(lr);
		}
		/* 
         * GetStWithoutPasswd 不需要密码登陆时的回调
         */
        @Override
        public void OnGetStWithoutPasswd(String account, long dwSrcAppid,
                long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo, int ret) {
            Log.d("WeGame WeGame qqLoginUin OnGetStWithoutPasswd", account);

            // ret 0 is success, -1000 gives the network-error flag and any other value gives
            // eFlag_WT_OtherError; userSigInfo is read only on success.
            if (ret == 0) 
            {
                Log.d("WeGame WeGame qqLoginUin OnGetStWithoutPasswd", account + " : " + "S_SUCCESS");
                
                succNotify(account, userSigInfo);
            }
            else if(ret == -1000)
            {    
            	Log.d("WeGame WeGame qqLoginUin OnGetStWithoutPasswd", account + " : " + "E_NO_RET");
                netErrorNotify(userSigInfo);
            }
            else
            {
            	Log.d("WeGame WeGame qqLoginUin OnGetStWithoutPasswd", account + " : " + "else");
                otherErrorNotify(userSigInfo);
            }
        }
	}
 
    
    public void WGLoginWithA2(String account, String a2, String d2, String d2Key) 
    {
    	// Row 0 is the single byte 1; rows 1 to 3 hold a2, d2 and d2Key decoded from hex, so
    	// "0a1b" becomes the two bytes 0x0a and 0x1b.
    	byte[][] reserve_data=new byte[4][];
    	reserve_data[0]=new byte[1];
        reserve_data[0][0]=0x1;

    	reserve_data[1]=HexUtil.hexStr2Bytes(a2);
    	reserve_data[2]=HexUtil.hexStr2Bytes(d2);
    	reserve_data[3]=HexUtil.hexStr2Bytes(d2Key);

    	mLoginHelper.GetLastLoginInfo();
    	WUserSigInfo sigInfo = new WUserSigInfo();
    	// The tokens reach the helper only through reserve_data; the app id serves as both source
    	// and destination.
    	mLoginHelper.GetStWithoutPasswd(account,  this.wtAppId, this.wtAppId , -1L, 996082, 1L,  null, sigInfo, null, reserve_data, 0);
    	
    }

    public void WTLoginWithA2A2Key(byte[] a2a2key) 
    {
    	// A null array logs length 0 instead of throwing.
    	Log.d("WeGame", "WeGame loginWtihA2 A2 length: " + (a2a2key == null ? 0 : a2a2key.length));

    	WUserSigInfo sigInfo = new WUserSigInfo();
    	mLoginHelper.SetTimeOut(0);
    	// The immediate return code is only logged; the caller gets no status back.
    	int rt = mLoginHelper.GetStWithoutPasswd(a2a2key, this.wtAppId, sigInfo, 0);
    	
    	Log.d("WeGame", "WeGame loginWtihA2 return: " + rt);
    }
}
