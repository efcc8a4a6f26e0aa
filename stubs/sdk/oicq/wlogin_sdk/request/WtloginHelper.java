/*
 * Stand-in for the WTLogin sign-in SDK's WtloginHelper and for its server, with only the members
 * qqfive calls. The server is the account table accounts.txt beside this file (uin password nickname).
 * Results reach the listener later on the main thread; CancelRequest drops this helper's pending ones.
 * A right password gives result 0 and new random tickets, and keeps the account's A1, A2A2key and
 * creation time on this "device" (shared by every helper in the process). A wrong password gives
 * result 1, and the account's next password login answers 2 until the picture code (its text as
 * bytes; nothing is drawn) is sent with CheckPictureAndGetSt.
 */
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.taf.jce.HexUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginHelper {
	private static final int RESULT_OK = 0;
	private static final int RESULT_PASSWORD_WRONG = 1;
	private static final int RESULT_NEED_CODE = 2;
	private static final int RESULT_NO_SESSION = 11;
	private static final int RESULT_NO_ACCOUNT = 18;
	private static final int A2_LENGTH = 16;

	private static final Random random = new Random();

	// the server: accounts, picture codes, held logins and the tickets it issued
	private static final Map<String, String[]> accounts = loadAccounts();
	private static final Set<String> needCode = new HashSet<String>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, Boolean> heldLogins = new HashMap<String, Boolean>();
	private static final Map<String, String> issued = new HashMap<String, String>();

	// this device: the kept logins, by account, and the last account
	private static final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	private static String lastAccount = null;
	private static byte[] guid = null;

	private static class Session {
		byte[] a1;
		byte[] a2a2key;
		long createTime;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private WtloginListener listener = new WtloginListener();
	private ErrMsg lastErrMsg = null;

	public WtloginHelper(Context context) {
	}

	public void SetListener(WtloginListener listener) {
		this.listener = listener;
	}

	public void SetTimeOut(int timeout) {
		// the stand-in's server always answers
	}

	public ErrMsg GetLastErrMsg() {
		return lastErrMsg;
	}

	public void CancelRequest() {
		handler.removeCallbacksAndMessages(null);
	}

	public int GetStWithPasswd(final String id, final long appid, final String pwd, final WUserSigInfo sig,
			final int mainSigMap) {
		handler.post(new Runnable() {
			public void run() {
				boolean right = isKnown(id) && ("".equals(pwd)
						? id.equals(issued.get(HexUtil.bytes2HexStr(sig._userPasswdSig)))
						: pwd.equals(accounts.get(id)[0]));
				listener.OnGetStWithPasswd(id, appid, 1, mainSigMap, null, sig, passwordLogin(id, right, sig));
			}
		});
		return 0;
	}

	public int GetStWithPasswdMd5(final String id, final long appid, final String md5, final WUserSigInfo sig,
			final int mainSigMap) {
		handler.post(new Runnable() {
			public void run() {
				boolean right = isKnown(id) && md5.equals(md5Text(accounts.get(id)[0]));
				listener.OnGetStWithPasswd(id, appid, 1, mainSigMap, null, sig, passwordLogin(id, right, sig));
			}
		});
		return 0;
	}

	public int GetStWithoutPasswd(final String id, final long srcAppid, final long dstAppid,
			final WUserSigInfo sig, final int mainSigMap) {
		return withoutPasswd(id, srcAppid, dstAppid, mainSigMap, sig, null);
	}

	/** logs in with an A2A2key (or its A2) that the server issued */
	public int GetStWithoutPasswd(final byte[] a2, final long appid, final WUserSigInfo sig, final int mainSigMap) {
		return withoutPasswd(null, appid, appid, mainSigMap, sig, a2);
	}

	/** reserve[1] may hold an A2 that the server issued for the account */
	public int GetStWithoutPasswd(String id, long srcAppid, long dstAppid, long dstAppPri, int mainSigMap,
			long subSrcAppid, long[] subDstAppids, WUserSigInfo sig, byte[][] psigs, byte[][] reserve, int seq) {
		return withoutPasswd(id, srcAppid, dstAppid, mainSigMap, sig, reserve != null ? reserve[1] : null);
	}

	private int withoutPasswd(final String account, final long srcAppid, final long dstAppid, final int mainSigMap,
			final WUserSigInfo sig, final byte[] ticket) {
		handler.post(new Runnable() {
			public void run() {
				String owner = issued.get(HexUtil.bytes2HexStr(ticket));
				String id = account != null ? account : owner != null ? owner : "";
				int result;
				if (!isKnown(id)) {
					result = RESULT_NO_ACCOUNT;
				} else if (sessions.containsKey(id) || id.equals(owner)) {
					result = succeed(id, sig);
				} else {
					result = fail(RESULT_NO_SESSION, "登录态已失效，请输入密码");
				}
				listener.OnGetStWithoutPasswd(id, srcAppid, dstAppid, 1, mainSigMap, sig, result);
			}
		});
		return 0;
	}

	public int CheckPictureAndGetSt(final String id, final byte[] code, final WUserSigInfo sig, int mainSigMap) {
		handler.post(new Runnable() {
			public void run() {
				int result;
				if (codes.containsKey(id) && codes.get(id).equalsIgnoreCase(new String(code))) {
					codes.remove(id);
					needCode.remove(id);
					result = passwordLogin(id, Boolean.TRUE.equals(heldLogins.remove(id)), sig);
				} else {
					newCode(id);
					result = RESULT_NEED_CODE;
				}
				listener.OnCheckPictureAndGetSt(id, null, sig, result);
			}
		});
		return 0;
	}

	public int RefreshPictureData(final String id, int mainSigMap) {
		handler.post(new Runnable() {
			public void run() {
				listener.OnRefreshPictureData(id, newCode(id), RESULT_OK);
			}
		});
		return 0;
	}

	public byte[] GetPictureData(String id) {
		String code = codes.get(id);
		return code == null ? null : code.getBytes();
	}

	public boolean IsNeedLoginWithPasswd(String id, long appid) {
		return !sessions.containsKey(id);
	}

	public WloginLastLoginInfo GetLastLoginInfo() {
		if (lastAccount == null) {
			return null;
		}
		WloginLastLoginInfo info = new WloginLastLoginInfo();
		info.mAccount = lastAccount;
		return info;
	}

	public List<WloginLoginInfo> GetAllLoginInfo() {
		List<WloginLoginInfo> list = new ArrayList<WloginLoginInfo>();
		for (Map.Entry<String, Session> e : sessions.entrySet()) {
			WloginLoginInfo info = new WloginLoginInfo();
			info.mUin = Long.parseLong(e.getKey());
			info.mCreateTime = e.getValue().createTime;
			list.add(info);
		}
		return list;
	}

	public byte[] GetA1ByAccount(String id, long appid) {
		Session s = sessions.get(id);
		return s == null ? null : s.a1;
	}

	public byte[] GetA2A2KeyBuf(String id, long appid) {
		Session s = sessions.get(id);
		return s == null ? null : s.a2a2key;
	}

	public boolean GetBasicUserInfo(String id, WloginSimpleInfo info) {
		if (!isKnown(id)) {
			return false;
		}
		info._uin = Long.parseLong(id);
		info._nick = accounts.get(id)[1].getBytes();
		return true;
	}

	public boolean ClearUserLoginData(String id, long appid) {
		if (id.equals(lastAccount)) {
			lastAccount = null;
		}
		return sessions.remove(id) != null;
	}

	public byte[] GetGuid() {
		if (guid == null) {
			guid = randomBytes(16);
		}
		return guid;
	}

	private boolean isKnown(String id) {
		if (accounts.containsKey(id)) {
			return true;
		}
		fail(RESULT_NO_ACCOUNT, "帐号" + id + "不存在");
		return false;
	}

	private int passwordLogin(String id, boolean right, WUserSigInfo sig) {
		if (!accounts.containsKey(id)) {
			return RESULT_NO_ACCOUNT;
		}
		if (needCode.contains(id)) {
			heldLogins.put(id, right);
			newCode(id);
			return RESULT_NEED_CODE;
		}
		if (!right) {
			needCode.add(id);
			return fail(RESULT_PASSWORD_WRONG, "帐号或密码错误，请重新输入");
		}
		return succeed(id, sig);
	}

	private int fail(int result, String message) {
		lastErrMsg = new ErrMsg(message);
		return result;
	}

	private static int succeed(String id, WUserSigInfo sig) {
		long now = System.currentTimeMillis() / 1000;
		Session s = new Session();
		s.a1 = issue(id, randomBytes(16));
		s.a2a2key = issue(id, randomBytes(2 * A2_LENGTH));
		issue(id, Arrays.copyOf(s.a2a2key, A2_LENGTH));
		s.createTime = now;
		sessions.put(id, s);
		lastAccount = id;

		sig._userPasswdSig = s.a1;
		sig._userA8 = Arrays.copyOf(randomBytes(4), 6);
		sig._userA8[4] = (byte) (now >> 8);
		sig._userA8[5] = (byte) now;
		sig._userSt_Key = randomBytes(16);
		sig._userStSig = randomBytes(32);
		sig._sKey = randomBytes(10);
		sig._lsKey = randomBytes(16);
		sig._sid = HexUtil.bytes2HexStr(randomBytes(12)).getBytes();
		sig._userStWebSig = randomBytes(16);
		sig._sid_expire_time = now + 30 * 24 * 3600;
		sig._userStWebSig_expire_time = now + 24 * 3600;
		return RESULT_OK;
	}

	private static byte[] issue(String id, byte[] ticket) {
		issued.put(HexUtil.bytes2HexStr(ticket), id);
		return ticket;
	}

	private static byte[] newCode(String id) {
		String code = Integer.toString(1000 + random.nextInt(9000));
		codes.put(id, code);
		return code.getBytes();
	}

	private static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static String md5Text(String password) {
		try {
			return new String(MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8")), "ISO-8859-1");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String[]> loadAccounts() {
		Map<String, String[]> map = new HashMap<String, String[]>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					WtloginHelper.class.getResourceAsStream("accounts.txt"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 3 && !f[0].startsWith("#")) {
					map.put(f[0], new String[] { f[1], f[2] });
				}
			}
			in.close();
		} catch (Exception e) {
			throw new IllegalStateException("accounts.txt", e);
		}
		return map;
	}
}
