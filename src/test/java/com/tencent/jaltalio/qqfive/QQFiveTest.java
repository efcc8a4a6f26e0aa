package com.tencent.jaltalio.qqfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.wegame.api.WTPlatform;
import com.jaltalio.MTLoginAdapter.JNIInterface;
import com.jaltalio.MTSDK.MTHelper;
import com.tencent.jaltalio.qqfive.qqShare.JShareManager;

import java.util.Arrays;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QQFiveTest {
	@Test
	public void startFromHallSetsUpEveryPart() throws Exception {
		Hall.start(Hall.intent(10001, "five2013"));

		assertEquals(Arrays.asList("MTHelper.nativeInit(1)", "MTTimer.nativeInit()", "JNIInterface.nativeInit()",
				"MTLoginManager.nativeInit()", "MonitorReport.nativeInit()"), NativeGame.calls);
		assertEquals(10001, JNIInterface.GetInstance().getMAccount());
		assertEquals(10001, MTHelper.sAccount);
		assertEquals(32, WTPlatform.WTGetGuid().length());
		assertFalse(JShareManager.isQQInstalled());

		GameJNI.showProtocolUrl("http://localhost/protocol.html");
		Hall.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof VWebDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
