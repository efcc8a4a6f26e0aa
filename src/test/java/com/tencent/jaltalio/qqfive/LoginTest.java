/*
 * Robolectric tests of the login paths: password logins, picture codes, TGTGT, key and MD5 logins,
 * logins from launch-intent data, the WTPlatform calls and GameWtloginController. Results are read
 * from NativeGame.calls, the list of calls the Java side made into the native game; after
 * Hall.idle, its last entry is the outcome of the latest login. Each test reuses the
 * MTLoginManager singleton and starts QQFive anew before it runs.
 */
package com.tencent.jaltalio.qqfive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.wegame.api.WTPlatform;
import com.jaltalio.MTLoginAdapter.GameWtloginController;
import com.jaltalio.MTLoginAdapter.JNIInterface;
import com.jaltalio.MTLoginAdapter.MTLoginManager;
import com.jaltalio.MTLoginAdapter.WtLogin;
import com.jaltalio.MTSDK.MTHelper;
import com.jaltalio.wtlogin.WtloginManager;
import com.qq.taf.jce.HexUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import nativegame.NativeGame;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The same app id QQFive.onCreate passes to WTPlatform, here kept as a long.
	 */
	static final long APP = MTLoginManager.appIDLong;
	MTLoginManager login = MTLoginManager.GetInstance();

	@Before
	public void start() throws Exception {
		Hall.start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Returns the newest recorded native call, or null if none was made since the last clear.
	 */
	static String last() {
		List<String> calls = NativeGame.calls;
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	/** what the game gets when a login succeeds: A2A2key, ST key, ST and sid */
	static String success() {
		// Builds the expected success call from the tickets the login stored, so it must be called
		// after that login's idle. Each byte array is written as hex, and the sid as hex of its
		// default-charset bytes.
		return "MTLoginManager.nativeAuthServiceSuccess(" + HexUtil.bytes2HexStr(WtloginManager.getA2A2key()) + ", "
				+ HexUtil.bytes2HexStr(WtloginManager.MQQGAME_GTKEY_ST) + ", "
				+ HexUtil.bytes2HexStr(WtloginManager.MQQGAME_ST) + ", "
				+ HexUtil.bytes2HexStr(WtloginManager.getSid().getBytes()) + ")";
	}

	@Test
	public void passwordLogin() {
		// A correct password reports success and stores the account number and A2A2key in
		// JNIInterface.
		login.Login(APP, 0, "10002", "qqfive");
		Hall.idle();
		assertEquals(success(), last());
		assertEquals(10002, JNIInterface.GetInstance().getMAccount());
		assertArrayEquals(WtloginManager.getA2A2key(), JNIInterface.GetInstance().getA2());

		login.Login(APP, 0, "10002", "wrong");
		Hall.idle();
		// A wrong password gives a failure call carrying the message text.
		assertEquals("MTLoginManager.nativeAuthServiceFailed(帐号或密码错误，请重新输入)", last());

		// a login whose tickets hold no session id still reaches the game
		WtloginManager.setSid(null);
		WtLogin wtLogin = new WtLogin(RuntimeEnvironment.getApplication());
		wtLogin.setLoginListener(login);
		// Calling onLoginSucc directly on a WtLogin whose listener is login reports a success with
		// no Login call in between.
		wtLogin.onLoginSucc(new WloginSimpleInfo());
		assertTrue(last(), last().startsWith("MTLoginManager.nativeAuthServiceSuccess(") && last().endsWith(", )"));
	}

	@Test
	public void pictureCodeAfterWrongPassword() {
		// A second WtloginHelper lets the test read the current picture code for an account and
		// send it back as the answer.
		WtloginHelper server = new WtloginHelper(RuntimeEnvironment.getApplication());
		login.Login(APP, 0, "10003", "wrong");
		// Two wrong passwords in a row turn the next answer into a picture-code request whose hex
		// picture data starts with FFD8.
		login.Login(APP, 0, "10003", "wrong");
		Hall.idle();
		assertTrue(last(), last().startsWith("MTLoginManager.nativeAuthNeedVerifyCode(FFD8"));
		login.SendVerifyCode(new String(server.GetPictureData("10003")));
		Hall.idle();
		// The right code only clears the picture step, and the wrong password is then still
		// reported.
		assertEquals("MTLoginManager.nativeAuthServiceFailed(密码错误)", last());

		login.Login(APP, 0, "10003", "gomoku5");
		Hall.idle();
		// After this, even the right password needs a picture code for this account.
		assertTrue(last().startsWith("MTLoginManager.nativeAuthNeedVerifyCode(FFD8"));

		byte[] code = server.GetPictureData("10003");
		// A wrong code brings a new picture, so the stored code changes.
		login.SendVerifyCode("0000");
		Hall.idle();
		assertTrue(last().startsWith("MTLoginManager.nativeAuthNeedVerifyCode(FFD8"));
		assertNotEquals(new String(code), new String(server.GetPictureData("10003")));

		code = server.GetPictureData("10003");
		int calls = NativeGame.calls.size();
		// RefreshVerifyCode makes exactly one native call, a new picture request with a different
		// code.
		login.RefreshVerifyCode();
		Hall.idle();
		assertEquals(calls + 1, NativeGame.calls.size());
		assertTrue(last().startsWith("MTLoginManager.nativeAuthNeedVerifyCode(FFD8"));
		assertNotEquals(new String(code), new String(server.GetPictureData("10003")));

		// Answering with the current code completes the pending password login.
		login.SendVerifyCode(new String(server.GetPictureData("10003")));
		Hall.idle();
		assertEquals(success(), last());
		assertEquals(10003, JNIInterface.GetInstance().getMAccount());
	}

	@Test
	public void loginsWithoutPassword() throws Exception {
		login.Login(APP, 0, "10004", "tianyuan");
		Hall.idle();
		// Keeps the A2A2key from this password login for sendWtloginWithA2A2key below.
		byte[] a2a2key = WtloginManager.getA2A2key();

		NativeGame.calls.clear();
		// A TGTGT login with no password succeeds for 10004, which just logged in with a password,
		// and fails for 10005, which has not.
		login.LoginWithTGTGT(APP, 0, "10004", null);
		Hall.idle();
		assertEquals(success(), last());

		login.LoginWithTGTGT(APP, 0, "10005", null);
		Hall.idle();
		assertEquals("MTLoginManager.nativeAuthServiceFailed(密码为空或错误)", last());

		// The saved key logs 10004 back in without a password, and a password MD5 logs in 10005.
		login.sendWtloginWithA2A2key(a2a2key);
		Hall.idle();
		assertEquals(success(), last());
		assertEquals(10004, JNIInterface.GetInstance().getMAccount());

		login.sendWtloginWithPwdMd5("10005", Hall.md5("shuangsan"));
		Hall.idle();
		assertEquals(success(), last());
		assertEquals(10005, JNIInterface.GetInstance().getMAccount());

		NativeGame.calls.clear();
		// Login, CancelLogin and Logout run back to back before any idle, and together they leave
		// no native call.
		login.Login(APP, 0, "10005", "shuangsan");
		login.CancelLogin();
		login.Logout();
		Hall.idle();
		assertTrue(NativeGame.calls.isEmpty());
	}

	@Test
	public void startFromHall() throws Exception {
		Intent intent = Hall.intent(10001, "five2013");
		// Seven tickets, one per launch-intent key, each three bytes long and starting with its
		// own index so that a swapped slot shows up. getByteArray(i) must return ticket i and
		// getArrayLen(i) must return 3.
		byte[][] tickets = new byte[7][];
		String[] keys = { JNIInterface.KEY_INTENT_MSF_A8, JNIInterface.KEY_INTENT_MSF_D3_GTKEY_ST,
				JNIInterface.KEY_INTENT_MSF_D3_ST, JNIInterface.KEY_INTENT_MSF_D3A_GTKEY_ST,
				JNIInterface.KEY_INTENT_MSF_D3A_ST, JNIInterface.KEY_INTENT_MSF_ENCRYPT_AUTH,
				JNIInterface.KEY_INTENT_MSF_ENCRYPT_D3_AUTH };
		for (int i = 0; i < keys.length; i++) {
			tickets[i] = new byte[] { (byte) i, 1, 2 };
			intent.putExtra(keys[i], tickets[i]);
		}
		intent.putExtra(JNIInterface.KEY_INTENT_REPORT_CHID, "hall-chid");
		Hall.start(intent);

		JNIInterface jni = JNIInterface.GetInstance();
		// loginWithHallData logs in from the intent's account and MD5 password and reports success
		// like a normal login.
		jni.loginWithHallData();
		Hall.idle();
		assertEquals(success(), last());
		// Two broadcasts follow. The first goes to the gamenotification component with the account
		// and A2A2key; the second is a GAME_NOTIFICATION_ACTION broadcast to the
		// com.tencent.jaltalio package with the password MD5.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.tencent.jaltalio.gamenotification", sent.get(0).getComponent().getClassName());
		assertEquals(10001, sent.get(0).getLongExtra(JNIInterface.KEY_LOGIN_ACCOUNT, 0));
		assertArrayEquals(WtloginManager.getA2A2key(), sent.get(0).getByteArrayExtra(JNIInterface.KEY_A2_A2KEY));
		assertEquals(JNIInterface.GAME_NOTIFICATION_ACTION, sent.get(1).getAction());
		assertEquals("com.tencent.jaltalio", sent.get(1).getPackage());
		assertArrayEquals(Hall.md5("five2013"), sent.get(1).getByteArrayExtra("KEY_LOGIN_PWD"));

		for (int i = 0; i < keys.length; i++) {
			assertArrayEquals(tickets[i], jni.getByteArray(i));
			assertEquals(3, jni.getArrayLen(i));
		}
		// Past the seven ticket slots, named indexes hold the A2A2key and the 16-byte password
		// MD5.
		assertArrayEquals(WtloginManager.getA2A2key(), jni.getByteArray(JNIInterface.A2_A2KEY_INDEX));
		assertArrayEquals(Hall.md5("five2013"), jni.getByteArray(JNIInterface.MD5_INDEX));
		assertEquals(HexUtil.bytes2HexStr(Hall.md5("five2013")), JNIInterface.getMd5StrJNI());
		assertEquals(16, jni.getArrayLen(JNIInterface.MD5_INDEX));
		assertEquals(10001, JNIInterface.getQQNumJNI());
		assertArrayEquals(WtloginManager.getA2A2key(), JNIInterface.getA2JNI());
		assertTrue(JNIInterface.isMStartedFromHallJNI());
		// A hall start reads as launch type 1 in MTHelper, which also exposes the intent's channel
		// id, the MD5, and tickets 4 and 6.
		assertEquals(1, MTHelper.GetLaunchType());
		assertEquals("hall-chid", MTHelper.GetHallChid());
		assertArrayEquals(Hall.md5("five2013"), MTHelper.GetMd5Pwd());
		assertArrayEquals(tickets[4], MTHelper.GetMbSt());
		assertArrayEquals(tickets[6], MTHelper.GetMbEncryptData());

		// with an A2A2key the hall's login needs no password
		intent = Hall.intent(10001, null);
		intent.putExtra(JNIInterface.KEY_A2_A2KEY, WtloginManager.getA2A2key());
		Hall.start(intent);
		JNIInterface.GetInstance().loginWithHallData();
		Hall.idle();
		assertEquals(success(), last());
	}

	@Test
	public void wtPlatformLogins() {
		login.Login(APP, 0, "10006", "huaqi66");
		Hall.idle();
		byte[] a2a2key = WtloginManager.getA2A2key();
		// The expected notify text with six tokens, each written id:hex, in this order. The
		// literal part is quoted so that only the token values may vary.
		String succeeded = Pattern.quote("WTPlatformObserverForSO.OnLoginNotify(flag=0, desc=, uin=10006, "
				+ "nickName=花棋, tokens=[") + "10:\\w+, 3:\\w+, 8:\\w+, 9:\\w+, 4:\\w+, 6:\\w+\\]\\)";

		WTPlatform.WTLoginWithoutPassword("10006");
		Hall.idle();
		assertTrue(last(), last().matches(succeeded));

		NativeGame.calls.clear();
		// Of these two calls, one with an empty account and one with an unknown account, exactly
		// one native notify is recorded: a failure with flag 12544 and uin 0.
		WTPlatform.WTLoginWithoutPassword("");
		WTPlatform.WTLoginWithoutPassword("10008");
		Hall.idle();
		assertEquals(1, NativeGame.calls.size());
		assertEquals("WTPlatformObserverForSO.OnLoginNotify(flag=12544, desc=登录态已失效，请输入密码, uin=0, "
				+ "nickName=null, tokens=[])", last());

		// Logout returns true for a logged-in account. Logging in with the first 16 bytes of the
		// A2A2key as hex then succeeds again.
		assertTrue(WTPlatform.WTLogout("10006"));
		WTPlatform.WTLoginWithA2("10006", HexUtil.bytes2HexStr(Arrays.copyOf(a2a2key, 16)), "00", "00");
		Hall.idle();
		assertTrue(last(), last().matches(succeeded));

		assertTrue(WTPlatform.WTLogout("10006"));
		WTPlatform.WTLoginWithA2A2Key(a2a2key);
		Hall.idle();
		assertTrue(last(), last().matches(succeeded));
	}

	@Test
	public void wtPlatformQueries() {
		login.Login(APP, 0, "10006", "huaqi66");
		Hall.idle();
		// After the login, the account is locally valid and is the last account. The guid is 32
		// uppercase hex digits and stays the same across calls.
		assertTrue(WTPlatform.WTIsLocalValid("10006"));
		assertEquals("10006", WTPlatform.WTGetLastAccount());
		String guid = WTPlatform.WTGetGuid();
		assertTrue(guid.matches("[0-9A-F]{32}"));
		assertEquals(guid, WTPlatform.WTGetGuid());

		// Logout returns false for an empty account and for one already logged out.
		assertFalse(WTPlatform.WTLogout(""));
		assertTrue(WTPlatform.WTLogout("10006"));
		assertFalse(WTPlatform.WTIsLocalValid("10006"));
		assertFalse(WTPlatform.WTLogout("10006"));
	}

	@Test
	public void gameWtloginController() throws Exception {
		// GameWtloginController logs in on its own and fills the same JNIInterface account and A2
		// as MTLoginManager; ST is 32 bytes and GTKEY_ST is 16.
		GameWtloginController controller = new GameWtloginController(RuntimeEnvironment.getApplication());
		controller.login("10007", "sihuo44");
		Hall.idle();
		assertEquals(10007, JNIInterface.GetInstance().getMAccount());
		byte[] a2a2key = GameWtloginController.getA2A2KEY();
		assertArrayEquals(a2a2key, JNIInterface.GetInstance().getA2());
		assertEquals(32, GameWtloginController.getST().length);
		assertEquals(16, GameWtloginController.getGTKEY_ST().length);

		// Resetting the account to 0 before each relogin shows that the next call set it again.
		JNIInterface.GetInstance().setMAccount(0);
		controller.sendWtloginWithPwdMd5("10007", Hall.md5("sihuo44"));
		Hall.idle();
		assertEquals(10007, JNIInterface.GetInstance().getMAccount());

		JNIInterface.GetInstance().setMAccount(0);
		controller.sendWtloginWithA2A2key(a2a2key);
		Hall.idle();
		assertEquals(10007, JNIInterface.GetInstance().getMAccount());

		assertNotNull(controller.getWtloginManager().getSimpleAccount(10007));
		controller.clearUserInfo(10007);
		// clearUserInfo may take effect later, so the test polls up to 100 times at 20 ms, about 2
		// s, before asserting.
		for (int i = 0; i < 100 && controller.getWtloginManager().getSimpleAccount(10007) != null; i++) {
			Thread.sleep(20);
		}
		assertNull(controller.getWtloginManager().getSimpleAccount(10007));
	}
}
