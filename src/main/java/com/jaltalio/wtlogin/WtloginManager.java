/*
 * Wraps one WtloginHelper behind a lazily created singleton: login and its variants choose a
 * request, and the helper later answers through the anonymous WtloginListener built in
 * initLoginHelper. Successful answers store ticket bytes, A8, creation time, Sid and A2A2KEY in
 * static fields shared by all callers, and only the MQQ path calls onLoginSucc. Failures and
 * verification pictures go to the GameWtloginListener when one is set. init(Context) should run
 * before getInstance, which otherwise builds the helper with a null Context, and init() clears the
 * stored session fields.
 */
package com.jaltalio.wtlogin;

import android.content.Context;

import com.tencent.jaltalio.qqfive.Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginManager {
    private static Context context;
    /**
     * Byte counts taken from _userA8: the first A8_LENGTH bytes become A8 and the next
     * CRT_TIME_LENGTH bytes become CRT_TIME, so _userA8 must hold at least 6 bytes.
     */
    private static final byte CRT_TIME_LENGTH = 2;
    private static final byte A8_LENGTH = 4;

    /**
     * Only APPID_IM2MQQGAME is used to start a request here; the other two ids are matched in
     * OnGetStWithoutPasswd to pick which ticket fields to fill.
     */
    private static final int APPID_IM2PCQQGAME = 2106369;
    private static final int APPID_IM2MQQGAME = 2108417;
    private static final int APPID_IM2SOCIALOPENGAME = 681026901;
    /**
     * Passed to helper.SetTimeOut before each login request.
     */
    private static final int TIMEOUT = 30000;
    /**
     * Creation time held low byte first and decoded by getCrt_time; it stays null until an MQQ
     * success.
     */
    public static byte[] CRT_TIME;
    private static byte[] A2A2KEY;


    public static WtloginManager instance;
    public static WloginSimpleInfo myAccount;
    private static String Sid;
    /**
     * Set from the account's mCreateTime after an MQQ success, but only when a listener is
     * attached; it is zero before that and again after init().
     */
    public static long loginSuccessTimeStamp = 0;

    /**
     * Ticket and key pair per app id; each pair stays null until that app's success callback
     * stores _userStSig and _userSt_Key.
     */
    public static byte[] PCQQGAME_GTKEY_ST = null;
    public static byte[] PCQQGAME_ST = null;

    public static byte[] MQQGAME_GTKEY_ST = null;
    public static byte[] MQQGAME_ST = null;

    public static byte[] OPENSOCIAL_GTKEY_ST = null;
    public static byte[] OPENSOCIAL_ST = null;

    private WtloginHelper helper = null;
    private GameWtloginListener hallLoginListener;

    private static byte[] A8 = null;

    private static final String TAG = WtloginManager.class.getSimpleName();

    /**
     * Reads bytes 2 to 5 of MQQGAME_ST as a big-endian int: with those bytes 0x01, 0x02, 0x03,
     * 0x04 it returns 0x01020304. Returns 0 when the ticket is missing or shorter than 6 bytes.
     */
    private static int getTimeStampFromD3AST() {
        if (MQQGAME_ST != null && MQQGAME_ST.length >= 6) {
            return ((MQQGAME_ST[2] << 24) + (MQQGAME_ST[3] << 16)
                    + (MQQGAME_ST[4] << 8) + (MQQGAME_ST[5] << 0));
        }
        return 0;
    }

    /**
     * True only once both the MQQ and PCQQ ticket pairs plus A8 and CRT_TIME are present; the
     * open-social pair and A2A2KEY are not required.
     */
    public static boolean checkTokenHasValue() {
        return MQQGAME_ST != null && MQQGAME_GTKEY_ST != null
                && PCQQGAME_ST != null && PCQQGAME_GTKEY_ST != null
                && A8 != null && CRT_TIME != null;
    }

    public static byte[] getA2A2key() {
        return A2A2KEY;
    }

    public static byte[] getA8() {
        return A8;
    }

    /**
     * Example: if _userA8[4] is 0x12 and _userA8[5] is 0x34, CRT_TIME becomes {0x34, 0x12} and
     * this returns 0x1234, so the net effect reads those two A8 bytes big-endian.
     */
    public static short getCrt_time() {
        return getTimeStamp(CRT_TIME);
    }

    public static byte[] getCrt_timeBytes() {
        return CRT_TIME;
    }

    /**
     * Created on first use with the static context, which is null unless init(Context) or an
     * earlier construction set it.
     */
    public static WtloginManager getInstance() {
        if (instance == null)
            instance = new WtloginManager(context);
        return instance;
    }

    public static String getSid() {
        return Sid;
    }

    /**
     * timeBuf[0] is the low byte. The 0xFF masks stop negative bytes from sign-extending, and the
     * short cast turns values of 0x8000 and above negative; null or fewer than two bytes yields 0.
     */
    private static short getTimeStamp(byte[] timeBuf) {
        if (timeBuf == null || timeBuf.length < 2)
            return 0;
        return (short) (timeBuf[1] << 8 & 0xFF00 | timeBuf[0] << 0 & 0xFF);
    }

    /**
     * Fills the MQQ ticket fields and the derived A8, CRT_TIME, Sid and A2A2KEY, then notifies the
     * listener. This is the only path that calls onLoginSucc; the PCQQ and open-social handlers
     * just store tickets.
     */
    private void handleMQQgameStdata(String id, WUserSigInfo data) {
        if (data != null) {
            MQQGAME_GTKEY_ST = data._userSt_Key;
            MQQGAME_ST = data._userStSig;
            A8 = new byte[A8_LENGTH];

            for (int i = 0; i < A8_LENGTH; i++) {
                A8[i] = data._userA8[i];
            }

            CRT_TIME = new byte[CRT_TIME_LENGTH];

            // A8 之后的两个字节按倒序存放创建时间
            for (int i = 0; i < CRT_TIME_LENGTH; i++) {
                CRT_TIME[i] = data._userA8[A8_LENGTH + CRT_TIME_LENGTH - i - 1];
            }

            // Sid is replaced only when the response carries one, and new String decodes the raw
            // bytes with the platform default charset.
            if (data._sid != null)
                setSid(new String(data._sid));

            // A2A2KEY
            A2A2KEY = helper.GetA2A2KeyBuf(id, APPID_IM2MQQGAME);


            if (hallLoginListener != null) {
                WloginSimpleInfo info = new WloginSimpleInfo();

                helper.GetBasicUserInfo(id, info);

                // onLoginSucc fires before loginSuccessTimeStamp is updated, so the listener still
                // sees the previous value. Long.valueOf needs id to be a decimal number, or it
                // throws NumberFormatException.
                hallLoginListener.onLoginSucc(info);
                WloginLoginInfo loginInfo = getSimpleAccount(Long.valueOf(id));
                if (loginInfo != null) {
                    loginSuccessTimeStamp = loginInfo.mCreateTime;
                }
            }
        }
    }

    private void handlePCQQgameStdata(String id, WUserSigInfo data) {
        if (data != null) {
            PCQQGAME_GTKEY_ST = data._userSt_Key;
            PCQQGAME_ST = data._userStSig;
        }
    }

    private void handleSocialOpenStdata(String id, WUserSigInfo data) {
        if (data != null) {
            OPENSOCIAL_GTKEY_ST = data._userSt_Key;
            OPENSOCIAL_ST = data._userStSig;
        }
    }

    /**
     * Counts characters of the decimal form: 12345678901 has 11 and returns true, while 1234567890
     * has 10 and returns false. A minus sign counts as a character too.
     */
    public static boolean ifTelecomsOperatorUin(long uin) {
        String account = Long.toString(uin);
        return account != null && account.length() >= 11;
    }

    public static boolean ifTelecomsOperatorUin(String account) {
        return account != null && account.length() >= 11;
    }

    /**
     * Only the first call creates the instance; later calls, even with another Context, leave the
     * existing helper and the static context unchanged.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new WtloginManager(context);
    }

    /**
     * Builds a helper only when none exists, so cancelLogin must null helper first to get a fresh
     * one. Each callback reads hallLoginListener when it fires, so the listener can be set or
     * replaced after the helper is built.
     */
    private void initLoginHelper(Context context) {
        if (helper == null) {
            helper = new WtloginHelper(context);
            helper.SetListener(new WtloginListener() {
                // 验证码
                @Override
                public void OnCheckPictureAndGetSt(String id, byte[] t547,
                                                   WUserSigInfo data, int result) {
                    // Answer to SendLoginVerifyCode.
                    super.OnCheckPictureAndGetSt(id, t547, data, result);
                    // Another picture here means the entered code was not accepted, so the new
                    // image goes to the listener with a prompt to re-enter it.
                    if (result == WtloginConst.RESULT_NeedVerifyCode) {
                        byte[] picture = helper.GetPictureData(id);
                        if (picture == null) {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginFailed(id, WtloginConst.RESULT_VerifyCodeErr, "验证码错误");
                            }

                        } else {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginRecvVerifyCode(id,
                                        picture, "验证码错误，请重新输入");
                            }
                        }
                    } else if (result == WtloginConst.RESULT_Succ) {
                        if (data != null) {
                            // Stores the tickets and reports success through handleMQQgameStdata;
                            // when data is null neither happens and the listener gets no callback.
                            handleMQQgameStdata(id, data);

                            data = new WUserSigInfo();
                            data._userPasswdSig = helper
                                    .GetA1ByAccount(id, APPID_IM2MQQGAME);
                        }
                    } else if (result == WtloginConst.RESULT_PasswdErr) {
                        if (hallLoginListener != null) {
                            hallLoginListener.onLoginFailed(id, WtloginConst.RESULT_PasswdErr, "密码错误");
                        }
                    } else {
                        // Any other result is reported as RESULT_VerifyCodeErr, not as the actual
                        // result value.
                        if (hallLoginListener != null) {
                            hallLoginListener.onLoginFailed(id, WtloginConst.RESULT_VerifyCodeErr, "登录失败，请重新登录。");
                        }
                    }
                }

                @Override
                public void OnCheckPictureAndGetSt(String id,
                                                   byte[] t547, WUserSigInfo _sig, byte[][] psigs,
                                                   int result) {
                    // This overload only defers to the base class and notifies no listener.
                    super.OnCheckPictureAndGetSt(id, t547, _sig, psigs, result);
                }

                // 换cookie
                @Override
                public void OnGetStWithPasswd(String id, long appid,
                                              int subAppid, long dwMainSigMap, String t108,
                                              WUserSigInfo data, int result) {

                    // Answers every GetStWithPasswd call: password login, login with a stored A1,
                    // and the A2-timeout retry. On success, tickets are stored only when appid is
                    // the MQQ id.
                    if (result == WtloginConst.RESULT_NeedVerifyCode) {
                        byte[] picture = helper.GetPictureData(id);
                        if (picture == null) {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginFailed(id, result,
                                        "获取验证码失败！");
                            }
                        } else {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginRecvVerifyCode(id,
                                        picture, null);
                            }
                        }

                    } else if (result == WtloginConst.RESULT_Succ) {

                        if (appid == APPID_IM2MQQGAME) {
                            handleMQQgameStdata(id, data);
                        }

                        data = new WUserSigInfo();
                        data._userPasswdSig = helper
                                .GetA1ByAccount(id, APPID_IM2MQQGAME);

                    } else if (result == -1000) {
                        // Result -1000 is matched as a literal and gets a fixed network-problem
                        // message instead of the helper's error text.
                        if (hallLoginListener != null) {
                            hallLoginListener.onLoginFailed(id, result,
                                    "是不是网络不通啊？");
                        }
                    } else {
                        if (hallLoginListener != null) {
                            // Other failures use the helper's last error message; without one, the
                            // text embeds the code, so result 7 ends with "(ID:7)".
                            ErrMsg errMsg = helper.GetLastErrMsg();
                            if (errMsg != null) {
                                hallLoginListener.onLoginFailed(id, result,
                                        errMsg.getMessage());
                            } else {
                                hallLoginListener.onLoginFailed(id, result,
                                        "登录失败，未知错误(ID:" + result + ")");
                            }
                        }
                    }
                }

                // Multi-app overload; results delivered here are dropped.
                @Override
                public void OnGetStWithPasswd(String id, long dwSrcAppid,
                                              int subSrcAppid, long dwDstAppid, long[] dwMainSigMap,
                                              String t108, WUserSigInfo data, byte[][] psigs,
                                              int result) {
                }

                // 直接登录
                @Override
                public void OnGetStWithoutPasswd(String id, long dwSrcAppid,
                                                 long dwDstAppid, int subSrcAppid, long dwMainSigMap,
                                                 WUserSigInfo data, int result) {
                    // Answers GetStWithoutPasswd requests. dwDstAppid decides which ticket pair is
                    // filled, and only the MQQ id leads to onLoginSucc.
                    if (result == WtloginConst.RESULT_NeedVerifyCode) {
                        byte[] picture = helper.GetPictureData(id);
                        if (picture == null) {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginFailed(id, result,
                                        "获取验证码失败！");
                            }
                        } else {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginRecvVerifyCode(id,
                                        picture, null);
                            }
                        }
                    } else if (result == WtloginConst.RESULT_Succ) {

                        if (dwDstAppid == APPID_IM2SOCIALOPENGAME) {
                            handleSocialOpenStdata(id, data);
                        } else {
                            if (dwDstAppid == APPID_IM2PCQQGAME) {
                                handlePCQQgameStdata(id, data);
                            } else if (dwDstAppid == APPID_IM2MQQGAME) {
                                handleMQQgameStdata(id, data);
                            }

                            boolean bOK = checkTokenHasValue();
                            if (bOK) {
                            }
                        }
                    } else if (result == -1000) {
                        // 网络超时
                        if (hallLoginListener != null) {
                            hallLoginListener.onLoginFailed(id, result,
                                    "是不是网络不通啊？");
                        }
                    } else if (result == WtloginConst.RESULT_A2TimeOut) {
                        // A2超时
                        if (dwDstAppid == APPID_IM2MQQGAME) {
                            // A2 expired: retry with the account's stored A1 and an empty
                            // password, whose result arrives in OnGetStWithPasswd. For any other
                            // destination id this branch reports nothing.
                            byte[] A1 = helper.GetA1ByAccount(id,
                                    APPID_IM2MQQGAME);
                            if (A1 != null) {
                                WUserSigInfo userSigInfo = new WUserSigInfo();
                                userSigInfo._userPasswdSig = A1;

                                helper.GetStWithPasswd(id, APPID_IM2MQQGAME,
                                        "", userSigInfo, 0);
                            } else {
                                if (hallLoginListener != null) {
                                    ErrMsg errMsg = helper.GetLastErrMsg();
                                    if (errMsg != null) {
                                        hallLoginListener.onLoginFailed(id,
                                                result, errMsg.getMessage());
                                    } else {
                                        hallLoginListener.onLoginFailed(id,
                                                result, "未知错误");
                                    }
                                }
                            }
                        }
                    } else {
                        if (hallLoginListener != null) {
                            ErrMsg errMsg = helper.GetLastErrMsg();
                            if (errMsg != null) {
                                hallLoginListener.onLoginFailed(id, result,
                                        errMsg.getMessage());
                            } else {
                                hallLoginListener.onLoginFailed(id, result,
                                        "未知错误");
                            }
                        }
                    }
                }

                @Override
                public void OnGetStWithoutPasswd(String id, long dwSrcAppid,
                                                 long dwDstAppid, int subSrcAppid, long dwMainSigMap,
                                                 long[] dwSubDstAppid, WUserSigInfo data, byte[][] psigs,
                                                 int result) {
                }

                // Answers RefreshLoginVerifyCode: a fresh picture goes to onLoginRecvVerifyCode,
                // while a non-success result or a missing picture is reported with
                // RESULT_VerifyCodeErr.
                @Override
                public void OnRefreshPictureData(String id, byte[] picture,
                                                 int result) {
                    if (result == WtloginConst.RESULT_Succ) {
                        if (picture == null) {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginFailed(id, WtloginConst.RESULT_VerifyCodeErr,
                                        "获取验证码失败！");
                            }

                        } else {
                            if (hallLoginListener != null) {
                                hallLoginListener.onLoginRecvVerifyCode(id,
                                        picture, null);
                            }
                        }
                    } else {
                        if (hallLoginListener != null) {
                            hallLoginListener.onLoginFailed(id, WtloginConst.RESULT_VerifyCodeErr,
                                    "获取验证码失败！");
                        }
                    }
                }
            });
        }
    }

    /**
     * Private, so instances come only from init and getInstance; the Context is kept in a static
     * field that cancelLogin reuses.
     */
    private WtloginManager(Context context) {
        WtloginManager.context = context;
        initLoginHelper(context);
    }

    public static void setSid(String sid) {
        Sid = sid;
    }

    public void RefreshLoginVerifyCode(String id) {
        // The new picture, or a failure, arrives later in OnRefreshPictureData.
        helper.RefreshPictureData(id, 0);

    }

    public void SendLoginVerifyCode(String id, byte[] verifyCode) {
        WUserSigInfo data = new WUserSigInfo();
        // The helper checks the code and replies through OnCheckPictureAndGetSt.
        helper.CheckPictureAndGetSt(id, verifyCode, data, 0);
    }

    public void cancelLogin() {
        if (helper != null) {
            // After cancelling, the helper is dropped and rebuilt with the same listener wiring.
            // The rebuild uses the static context, which is null once clear() has run.
            helper.CancelRequest();

            helper = null;

            initLoginHelper(context);
        }
    }

    public void clear() {
        // The helper and stored tickets remain. Later callbacks still update the static fields but
        // notify nobody, and a later cancelLogin rebuilds the helper with a null Context.
        hallLoginListener = null;
        context = null;
    }

    /**
     * @param uin
     *            即 QQ
     * @return 该号码的登录信息，找不到时为 null
     */
    public WloginLoginInfo getSimpleAccount(long uin) {

        // Linear scan over the helper's stored logins; the first entry whose mUin matches wins,
        // and null comes back when the list is null or nothing matches.
        List<WloginLoginInfo> list = getUserList();
        if (list != null) {
            Iterator<WloginLoginInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                WloginLoginInfo item = iterator.next();
                if (item.mUin == uin) {
                    return item;
                }
            }
        }

        return null;
    }

    public List<WloginLoginInfo> getUserList() {
        // Needs helper to be non-null.
        return helper.GetAllLoginInfo();
    }

    public void init() {
        // Resets myAccount, Sid and the fields filled by the MQQ and PCQQ handlers; the helper's
        // own stored login data is untouched, and rmUserInfo is what clears it.
        setSid(null);

        myAccount = null;
        PCQQGAME_GTKEY_ST = null;
        PCQQGAME_ST = null;
        MQQGAME_GTKEY_ST = null;
        MQQGAME_ST = null;
        A8 = null;
        CRT_TIME = null;
        WtloginManager.loginSuccessTimeStamp = 0;
        A2A2KEY = null;

    }

    public boolean isNeedLoginWithPwd(String id) {
        return helper.IsNeedLoginWithPasswd(id, APPID_IM2MQQGAME);
    }

    /**
     * usePwd sends pwd directly. Otherwise the helper decides whether a password is needed, and an
     * exception counts as yes. When it is needed, a stored A1 with a last-login record is sent
     * with an empty password, else pwd is used, and a null pwd fails at once with -1003. When it
     * is not needed, a ticket request without a password is made. Every result comes back through
     * the listener callbacks.
     */
    public void login(String id, boolean usePwd, String pwd) {
        helper.SetTimeOut(TIMEOUT);

        if (!usePwd) {
            boolean needPwd = true;

            try {
                Log.i(TAG, "IsNeedLoginWithPasswd start");
                needPwd = helper
                        .IsNeedLoginWithPasswd(id, APPID_IM2MQQGAME);
                Log.i(TAG, "IsNeedLoginWithPasswd end");
            } catch (Exception e) {
                Log.i(TAG, "IsNeedLoginWithPasswd error");
                e.printStackTrace();
                needPwd = true;
            }

            if (needPwd) {
                WUserSigInfo data = new WUserSigInfo();
                data._userPasswdSig = helper.GetA1ByAccount(id,
                        APPID_IM2MQQGAME);
                // Reusing A1 requires all three: a last-login record exists, and A1 is non-null
                // and non-empty.
                if (helper.GetLastLoginInfo() == null || data._userPasswdSig == null || data._userPasswdSig.length <= 0) {
                    if (pwd != null) {
                        Log.i(TAG, "has not A1, login with pwd");
                        helper.GetStWithPasswd(id, APPID_IM2MQQGAME, pwd,
                                data, 0);
                    } else {
                        Log.i(TAG, "has not A1, pwd is null");
                        if (hallLoginListener != null) {
                            hallLoginListener.onLoginFailed(id, -1003, "密码为空或错误");
                        }
                    }
                } else {
                    Log.i(TAG, "has A1 local");
                    helper.GetStWithPasswd(id, APPID_IM2MQQGAME, "", data, 0);
                }
            } else {
                Log.i(TAG, "login with A2A2");
                helper.GetStWithoutPasswd(id, APPID_IM2MQQGAME,
                        APPID_IM2MQQGAME, new WUserSigInfo(), 0);
            }

        } else {
            if (pwd != null) {
                Log.i(TAG, "login with pwd");
                helper.GetStWithPasswd(id, APPID_IM2MQQGAME, pwd,
                        new WUserSigInfo(), 0);
            } else if (hallLoginListener != null) {
                hallLoginListener.onLoginFailed(id, -1003, "密码为空或错误");
            }
        }
    }

    public void loginWithA2A2key(byte[] a2a2key) {
        if (helper == null) {
            return;
        }

        // This overload takes the key bytes in place of an account string, with 0 as the sig map.
        helper.SetTimeOut(TIMEOUT);

        int dwMainSigMap = 0;
        helper.GetStWithoutPasswd(a2a2key, APPID_IM2MQQGAME,
                new WUserSigInfo(), dwMainSigMap);

    }

    public void loginWithPwdMd5(String id, byte[] pwdMd5) {
        if (helper == null) {
            return;
        }

        helper.SetTimeOut(TIMEOUT);
        try {
            // ISO-8859-1 maps each byte value 0 to 255 to exactly one char, so the digest passes
            // through the String parameter byte for byte. Java platforms must support this
            // charset, so the catch is not expected to run.
            helper.GetStWithPasswdMd5(id, APPID_IM2MQQGAME, new String(pwdMd5, "ISO-8859-1"),
                new WUserSigInfo(), 0);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void refetchSid(String id) throws Exception {
    }

    public void rmUserInfo(String id) {
        if (helper != null) {
            // Removes the helper's stored login data for this account under the MQQ app id; with a
            // null helper nothing happens.
            helper.ClearUserLoginData(id, APPID_IM2MQQGAME);
        }
    }

    public void setGameLoginListener(GameWtloginListener hallLoginListener) {
        // May be null; every callback checks for null before notifying.
        this.hallLoginListener = hallLoginListener;
    }
}
