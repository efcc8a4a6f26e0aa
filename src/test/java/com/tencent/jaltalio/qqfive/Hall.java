package com.tencent.jaltalio.qqfive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaltalio.MTLoginAdapter.JNIInterface;

import java.security.MessageDigest;

import nativegame.NativeGame;

import org.robolectric.Robolectric;

/** What the tests do as the QQ game hall and as the native game's main loop. */
public class Hall {
	/**
	 * The hall hands over the password as its 16-byte MD5 digest, and the tests compare against
	 * this.
	 */
	public static byte[] md5(String password) throws Exception {
		return MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
	}

	/** the Intent the hall starts the game with */
	public static Intent intent(long uin, String password) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra(JNIInterface.KEY_START_FROM_HALL, true);
		intent.putExtra(JNIInterface.KEY_CUR_ACCOUNT, uin);
		// With no password, KEY_CUR_PWD is left out, as for a hall start that carries an A2A2key.
		if (password != null) {
			intent.putExtra(JNIInterface.KEY_CUR_PWD, md5(password));
		}
		return intent;
	}

	/** starts QQFive and forgets what the native game received so far */
	public static QQFive start(Intent intent) {
		// Cleared before setup, so the calls made while the game starts are kept.
		NativeGame.calls.clear();
		return Robolectric.buildActivity(QQFive.class, intent).setup().get();
	}

	/** runs what waits on the main thread, as the game's loop would */
	public static void idle() {
		// Messages posted to the main thread run only when this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
