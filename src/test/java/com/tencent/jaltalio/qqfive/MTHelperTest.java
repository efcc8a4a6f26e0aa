/*
 * Robolectric tests of MTHelper and MTTimer against shadowed system services. They cover network
 * and operator codes, device and app facts, opening a url, vibration, file removal, hall
 * notification, screenshots, process exit and timer ticks. Each test first starts QQFive, whose
 * onCreate initializes MTHelper and MTTimer; the connectivity and telephony shadows are then
 * changed to steer what MTHelper reports. Timer ticks arrive as native calls through the main
 * looper, so the timer tests sleep, then idle, then inspect NativeGame.calls.
 */
package com.tencent.jaltalio.qqfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.jaltalio.MTSDK.MTHelper;
import com.jaltalio.MTSDK.MTTimer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MTHelperTest {
	QQFive game;
	ShadowConnectivityManager net;
	ShadowTelephonyManager phone;

	@Before
	public void start() {
		game = Hall.start(new Intent(Intent.ACTION_MAIN));
		net = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
		phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * Builds a connected NetworkInfo of the given type. The type name is set by reflection to WIFI
	 * or MOBILE, and the APN goes in as extra info.
	 */
	static NetworkInfo network(int type, String apn) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(info).setExtraInfo(apn);
		return info;
	}

	@Test
	public void networkTypes() {
		// Wi-Fi gives APN type 8, the name wifi and network type 1.
		net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, null));
		assertEquals(8, MTHelper.GetAPNType());
		assertEquals("wifi", MTHelper.GetAPNTypeStr());
		assertEquals(1, MTHelper.GetNetworkType());

		// APNs go in upper-case and come back lower-case with fixed codes. An unlisted APN gives
		// code 0 and the name unknown.
		String[] apns = { "cmwap", "cmnet", "uniwap", "uninet", "3gwap", "3gnet", "ctnet", "other" };
		int[] types = { 4, 2, 32, 16, 16384, 8192, 256, 0 };
		for (int i = 0; i < apns.length; i++) {
			net.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, apns[i].toUpperCase()));
			assertEquals(apns[i], types[i], MTHelper.GetAPNType());
			assertEquals(i < 7 ? apns[i] : "unknown", MTHelper.GetAPNTypeStr());
		}

		// With a mobile network active, the network type follows the IMSI: 46000 and 46007 give 3,
		// 46001 gives 2, 46003 gives 4, and 310 gives 0.
		String[] imsis = { "460001234567890", "460071234567890", "460011234567890", "460031234567890", "310" };
		int[] operators = { 3, 3, 2, 4, 0 };
		for (int i = 0; i < imsis.length; i++) {
			phone.setSubscriberId(imsis[i]);
			assertEquals(imsis[i], operators[i], MTHelper.GetNetworkType());
		}

		// The active network is still mobile here, so IsWifiActive reads the Wi-Fi entry by type,
		// and it turns false once that entry is disconnected.
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(MTHelper.IsWifiActive());
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		assertFalse(MTHelper.IsWifiActive());
	}

	@Test
	public void deviceInfo() throws Exception {
		phone.setDeviceId("866000000000001");
		phone.setSubscriberId("460001234567890");
		assertEquals("866000000000001", MTHelper.GetDeviceIMEI());
		assertEquals("460001234567890", MTHelper.GetDeviceIMSI());
		// With no IMEI or IMSI, the helper still returns a 16-digit string.
		phone.setDeviceId(null);
		phone.setSubscriberId(null);
		assertTrue(MTHelper.GetDeviceIMEI().matches("\\d{16}"));
		assertTrue(MTHelper.GetDeviceIMSI().matches("\\d{16}"));

		phone.setSimOperatorName("中国移动");
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("中国移动", MTHelper.GetSimOperatorName());
		assertTrue(MTHelper.IsCanUseSIMCard());
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(MTHelper.IsCanUseSIMCard());

		assertEquals(10000, MTHelper.GetChannel());
		assertEquals("1.0.0", MTHelper.GetGameVersion());
		assertEquals("com.tencent.jaltalio.qqfive", MTHelper.GetPackageName());
		// The root path is the folder of the installed package file, and the save path is the
		// app's files dir.
		assertEquals(new File(game.getPackageResourcePath()).getParent(), MTHelper.GetRootPath());
		assertEquals(game.getFilesDir().getAbsolutePath(), MTHelper.GetSaveFilePath());
		// SD card use follows the external storage state: mounted gives true, removed gives false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(MTHelper.IsCanUseSDCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(MTHelper.IsCanUseSDCard());
		assertTrue(MTHelper.IsSupportVibrate());
		shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
		assertFalse(MTHelper.IsSupportVibrate());
		assertEquals(Build.VERSION.RELEASE, MTHelper.GetSystemVersion());
		assertEquals(Build.MODEL, MTHelper.GetDeviceName());
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh", MTHelper.getCurrentLanguage());
	}

	@Test
	public void actions() throws Exception {
		MTHelper.OpenURL("http://qqfive.qq.com/");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://qqfive.qq.com/", opened.getDataString());

		MTHelper.PlayVibrate();
		// PlayVibrate vibrates for 1000 ms.
		assertEquals(1000, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		File file = new File(game.getFilesDir(), "save.dat");
		assertTrue(file.createNewFile());
		MTHelper.RemoveFile(file.getPath());
		assertFalse(file.exists());

		// NotifyHallStartSuc broadcasts gamenotification with KEY_ID 3 and the given game id.
		MTHelper.NotifyHallStartSuc(7);
		Intent sent = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.tencent.jaltalio.gamenotification", sent.getAction());
		assertEquals(3, sent.getIntExtra("KEY_ID", 0));
		assertEquals(7, sent.getIntExtra("KEY_GAME_ID", 0));

		// GL gives RGBA bytes (red lowest in each int), bottom row first; row 0 is the bottom
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// Every GL10 call lands here. args[6] is glReadPixels' pixel buffer, and only
					// its first int, the bottom-left pixel, is set.
					IntBuffer pixels = (IntBuffer) args[6];
					pixels.put(0, 0xFF112233);
					return null;
				});
		// Worked example: 0xFF112233 holds bytes 33, 22, 11, FF from the lowest, so red is 33,
		// green 22, blue 11 and alpha FF, and the bitmap's ARGB is 0xFF332211. Because GL's row 0
		// is the bottom, that pixel lands at y = h - 1, and the top-left pixel stays 0.
		Bitmap shot = MTHelper.SavePixels(gl);
		int h = game.getResources().getDisplayMetrics().heightPixels;
		assertEquals(0xFF332211, shot.getPixel(0, h - 1));
		assertEquals(0, shot.getPixel(0, 0));

		// TerminateProcess kills the current process, which the shadow records instead of doing.
		MTHelper.TerminateProcess();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void timers() throws Exception {
		// Timer 5 ticks every 20 ms. After 200 ms at least two ticks must have arrived, shown by
		// the first and last tick indexes differing.
		MTTimer.SetTimer(5, 20);
		Thread.sleep(200);
		Hall.idle();
		assertTrue(NativeGame.calls.lastIndexOf("MTTimer.nativeOnTimer(5)") > NativeGame.calls.indexOf("MTTimer.nativeOnTimer(5)"));

		// After KillTimer, a 50 ms wait and an idle flush any ticks already queued; no tick may
		// arrive in the next 100 ms.
		MTTimer.KillTimer(5);
		Thread.sleep(50);
		Hall.idle();
		NativeGame.calls.clear();
		Thread.sleep(100);
		Hall.idle();
		assertTrue(NativeGame.calls.isEmpty());
	}

	@Test
	public void pauseHoldsTheTicks() throws Exception {
		// A second activity with its own controller; pausing it calls MTTimer.timerPause and
		// resuming it calls timerResume.
		ActivityController<QQFive> controller = Robolectric.buildActivity(QQFive.class).setup();
		MTTimer.SetTimer(6, 20);
		controller.pause();
		// The first 100 ms and idle drain ticks sent before the pause, and then none may arrive in
		// the next 300 ms.
		Thread.sleep(100);
		Hall.idle();
		NativeGame.calls.clear();
		Thread.sleep(300);
		Hall.idle();
		assertFalse(NativeGame.calls.contains("MTTimer.nativeOnTimer(6)"));

		controller.resume();
		// After resume, ticks for timer 6 must come back within 1.5 s.
		Thread.sleep(1500);
		Hall.idle();
		assertTrue(NativeGame.calls.contains("MTTimer.nativeOnTimer(6)"));
		// Killing the timer stops its ticks from reaching later tests.
		MTTimer.KillTimer(6);
	}
}
