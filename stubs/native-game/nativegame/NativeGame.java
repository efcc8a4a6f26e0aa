/*
 * Stand-in for the native game (the cocos2d-x C++ library that the engine loads): Robolectric
 * shadows that implement each `native` method of the Java side by recording the call, with
 * readable arguments (byte arrays as hex), in one list that tests and the example read, and by
 * logging it. Named in src/test/resources/robolectric.properties.
 */
package nativegame;

import android.util.Log;

import com.example.wegame.api.LoginRet;
import com.example.wegame.api.TokenRet;
import com.example.wegame.api.WTPlatformObserverForSO;
import com.jaltalio.MTLoginAdapter.JNIInterface;
import com.jaltalio.MTLoginAdapter.MTLoginManager;
import com.jaltalio.MTSDK.MTHelper;
import com.jaltalio.MTSDK.MTTimer;
import com.jaltalio.mic.MonitorReport;
import com.qq.taf.jce.HexUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeGame {
	/** every call the native game received, in order, e.g. "MTHelper.nativeInit(1)" */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			sb.append(i > 0 ? ", " : "").append(a instanceof byte[] ? HexUtil.bytes2HexStr((byte[]) a) : a);
		}
		String call = sb.append(')').toString();
		calls.add(call);
		Log.i("NativeGame", call);
	}

	@Implements(WTPlatformObserverForSO.class)
	public static class ShadowWTPlatformObserverForSO {
		@Implementation
		protected static void OnLoginNotify(LoginRet ret) {
			StringBuilder tokens = new StringBuilder();
			for (TokenRet t : ret.token) {
				tokens.append(tokens.length() > 0 ? ", " : "").append(t.type).append(':').append(t.value);
			}
			record("WTPlatformObserverForSO.OnLoginNotify", "flag=" + ret.flag, "desc=" + ret.desc,
					"uin=" + ret.uin, "nickName=" + ret.nickName, "tokens=[" + tokens + "]");
		}
	}

	@Implements(JNIInterface.class)
	public static class ShadowJNIInterface {
		@Implementation
		protected static void nativeInit() {
			record("JNIInterface.nativeInit");
		}
	}

	@Implements(MTHelper.class)
	public static class ShadowMTHelper {
		@Implementation
		protected static void nativeInit(int isStartFromHall) {
			record("MTHelper.nativeInit", isStartFromHall);
		}
	}

	@Implements(MTTimer.class)
	public static class ShadowMTTimer {
		@Implementation
		protected static void nativeInit() {
			record("MTTimer.nativeInit");
		}

		@Implementation
		protected static void nativeOnTimer(int event) {
			record("MTTimer.nativeOnTimer", event);
		}
	}

	@Implements(MonitorReport.class)
	public static class ShadowMonitorReport {
		@Implementation
		protected static void nativeInit() {
			record("MonitorReport.nativeInit");
		}
	}

	@Implements(MTLoginManager.class)
	public static class ShadowMTLoginManager {
		@Implementation
		protected static void nativeInit() {
			record("MTLoginManager.nativeInit");
		}

		@Implementation
		protected static void nativeAuthServiceSuccess(byte[] a2, byte[] a2Key, byte[] stSig, byte[] sid) {
			record("MTLoginManager.nativeAuthServiceSuccess", a2, a2Key, stSig, sid);
		}

		@Implementation
		protected static void nativeAuthServiceFailed(String error) {
			record("MTLoginManager.nativeAuthServiceFailed", error);
		}

		@Implementation
		protected static void nativeAuthServiceCancelled() {
			record("MTLoginManager.nativeAuthServiceCancelled");
		}

		@Implementation
		protected static void nativeAuthNeedVerifyCode(byte[] image) {
			record("MTLoginManager.nativeAuthNeedVerifyCode", image);
		}
	}
}
