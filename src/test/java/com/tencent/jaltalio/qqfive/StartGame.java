package com.tencent.jaltalio.qqfive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaltalio.MTLoginAdapter.JNIInterface;

import java.security.MessageDigest;

import nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example (mvn -q test -Dtest=StartGame): the QQ game hall starts QQ五子棋 with the account
 * 10001 of the sign-in stand-in and its MD5 password, the native game asks for the hall's login,
 * and what the native game received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void startFromHall() throws Exception {
		Intent hall = new Intent(Intent.ACTION_MAIN);
		hall.putExtra(JNIInterface.KEY_START_FROM_HALL, true);
		hall.putExtra(JNIInterface.KEY_CUR_ACCOUNT, 10001L);
		hall.putExtra(JNIInterface.KEY_CUR_PWD, MessageDigest.getInstance("MD5").digest("five2013".getBytes("UTF-8")));
		Robolectric.buildActivity(QQFive.class, hall).setup();

		JNIInterface.GetInstance().loginWithHallData();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("The native game received:");
		for (String call : NativeGame.calls) {
			System.out.println("  " + call);
		}
	}
}
