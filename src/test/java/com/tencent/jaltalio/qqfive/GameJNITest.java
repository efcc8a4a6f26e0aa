/*
 * Robolectric tests that call GameJNI's web-page and share entry points on a started QQFive. Each
 * call only posts work, so every check comes after Hall.idle has run the queued main-thread
 * messages. Web pages are read back as the latest shown dialog and the last url its WebView
 * loaded. Shares are checked through toasts and the next started activity intent.
 */
package com.tencent.jaltalio.qqfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.tencent.jaltalio.qqfive.qqShare.JShareManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameJNITest {
	QQFive game;

	@Before
	public void start() {
		// Each test starts a fresh QQFive with a plain MAIN intent, which also clears
		// NativeGame.calls.
		game = Hall.start(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Idles first so the posted show message runs. It then takes the newest dialog and asserts
	 * that it is showing and that url was loaded in its gameWebview; it fails if no dialog opened.
	 */
	VWebDialog openedDialog(String url) {
		Hall.idle();
		VWebDialog dialog = (VWebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.gameWebview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		return dialog;
	}

	@Test
	public void webPagesOpenAndClose() {
		GameJNI.showProtocolUrl("http://localhost/protocol.html");
		VWebDialog dialog = openedDialog("http://localhost/protocol.html");
		// closeUrl(0) closes the protocol page opened by showProtocolUrl.
		GameJNI.closeUrl(0);
		Hall.idle();
		assertFalse(dialog.isShowing());

		GameJNI.showUrl("http://localhost/rank.html");
		dialog = openedDialog("http://localhost/rank.html");
		// The dialog's own gameWebBtn button also closes it.
		dialog.findViewById(R.id.gameWebBtn).performClick();
		Hall.idle();
		assertFalse(dialog.isShowing());

		GameJNI.showUrl("http://localhost/help.html");
		dialog = openedDialog("http://localhost/help.html");
		ShadowWebView web = shadowOf((WebView) dialog.findViewById(R.id.gameWebview));
		// Two history entries give the WebView a page to go back to. The first back press
		// therefore goes back and keeps the dialog open, and the second, with no history left,
		// closes it.
		web.pushEntryToHistory("http://localhost/help.html");
		web.pushEntryToHistory("http://localhost/rules.html");
		back(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(1, web.getGoBackInvocations());
		back(dialog);
		assertFalse(dialog.isShowing());

		// a second page of the same type takes the first one's place
		GameJNI.showUrl("http://localhost/help.html");
		VWebDialog first = openedDialog("http://localhost/help.html");
		GameJNI.showUrl("http://localhost/rank.html");
		dialog = openedDialog("http://localhost/rank.html");
		// showUrl pages share one slot, so the rank page closes the help page opened just before
		// it.
		assertFalse(first.isShowing());
		GameJNI.closeUrl(1);
		Hall.idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Sends a full back press, down then up, and idles so that any close it triggers is applied.
	 */
	static void back(VWebDialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Hall.idle();
	}

	@Test
	public void shareToQQ() {
		// Without the QQ package installed, both shares fail with a toast and start no activity.
		assertFalse(JShareManager.isQQInstalled());
		GameJNI.shareToQQ("/sdcard/qqfive/shot.png");
		Hall.idle();
		assertEquals("QQ炫耀失败，请重试", ShadowToast.getTextOfLatestToast());
		GameJNI.shareToQZone("/sdcard/qqfive/shot.png", "五连胜", "我在QQ五子棋赢了");
		Hall.idle();
		assertEquals("QZone炫耀失败，请重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Installing the package in the shadow package manager makes isQQInstalled true, so the
		// same calls now start an activity.
		shadowOf(game.getPackageManager()).installPackage(qq);
		assertTrue(JShareManager.isQQInstalled());

		GameJNI.shareToQQ("/sdcard/qqfive/shot.png");
		Hall.idle();
		Intent sent = shadowOf(game).getNextStartedActivity();
		// The QQ intent carries the local path and app name as extras. The QZone intent carries
		// title, summary and a one-element imageUrl list.
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertEquals("/sdcard/qqfive/shot.png", sent.getStringExtra("imageLocalUrl"));
		assertEquals("QQ五子棋", sent.getStringExtra("appName"));

		GameJNI.shareToQZone("/sdcard/qqfive/shot.png", "五连胜", "我在QQ五子棋赢了");
		Hall.idle();
		Bundle extras = shadowOf(game).getNextStartedActivity().getExtras();
		assertEquals("五连胜", extras.getString("title"));
		assertEquals("我在QQ五子棋赢了", extras.getString("summary"));
		assertEquals(Arrays.asList("/sdcard/qqfive/shot.png"), extras.getStringArrayList("imageUrl"));
	}

	@Test
	public void shareToWeChat() {
		// Both WX shares follow the same path and differ only in the target activity class.
		GameJNI.shareToWXOneFriend("/sdcard/qqfive/shot.png");
		Hall.idle();
		Intent friend = shadowOf(game).getNextStartedActivity();
		GameJNI.shareToWXFriendCircle("/sdcard/qqfive/shot.png");
		Hall.idle();
		Intent moments = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, friend.getAction());
		assertEquals("com.tencent.mm", friend.getComponent().getPackageName());
		assertEquals(Uri.parse("file:///sdcard/qqfive/shot.png"), friend.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
		assertEquals(Uri.parse("file:///sdcard/qqfive/shot.png"), moments.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
