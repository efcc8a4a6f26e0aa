/*
 * Hosts the game on Android. onCreate puts a Cocos2dx GL view on screen, initializes the helper,
 * timer, login, report and share modules against it, and then gives this activity and mHandler to
 * GameJNI. Messages that reach mHandler run on the main thread, and their what code picks the
 * action: 2 and 3 open a web dialog, 4 and 5 close one, 6 and 7 send an image file to WX_PACKAGE,
 * and 8 and 9 share through JShareManager. onPause and onResume stop and restart the MTTimer
 * ticks.
 */
package com.tencent.jaltalio.qqfive;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.wegame.api.WTPlatform;
import com.jaltalio.MTLoginAdapter.JNIInterface;
import com.jaltalio.MTLoginAdapter.MTLoginManager;
import com.jaltalio.MTSDK.MTHelper;
import com.jaltalio.MTSDK.MTTimer;
import com.jaltalio.mic.MonitorReport;
import com.tencent.jaltalio.qqfive.qqShare.JShareData;
import com.tencent.jaltalio.qqfive.qqShare.JShareManager;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * 游戏入口：创建游戏视图，初始化各个模块，并处理 GameJNI 发来的消息
 */
public class QQFive extends Activity {
	private static final String WX_PACKAGE = "com.tencent.mm";

	private Cocos2dxGLSurfaceView mGLView;
	// 打开的网页对话框，下标为 viewType (0: 用户协议, 1: 网页)
	private final VWebDialog[] mWebDialogs = new VWebDialog[2];

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
			case 3:
				// what minus 2 maps code 2 to slot 0 and code 3 to slot 1, and each slot holds at
				// most one dialog.
				showWebDialog(msg.what - 2, (String) msg.obj);
				break;
			// Code 4 closes slot 1 and code 5 closes slot 0. This is why showWebDialog removes
			// code 5 for viewType 0 and code 4 for viewType 1.
			case 4:
				closeWebDialog(1);
				break;
			case 5:
				closeWebDialog(0);
				break;
			case 6:
				shareToWX((String) msg.obj, "com.tencent.mm.ui.tools.ShareImgUI");
				break;
			case 7:
				shareToWX((String) msg.obj, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
				break;
			case 8:
				// The cast requires obj to be a JShareData for codes 8 and 9; any other type
				// throws ClassCastException on the main thread.
				JShareManager.getInstance().shareToQQWithData((JShareData) msg.obj);
				break;
			case 9:
				JShareManager.getInstance().shareToQZoneWithData((JShareData) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLView);

		MTHelper.Init(this, mGLView);
		MTTimer.GetInstance().Init(mGLView);
		new JNIInterface(this, mGLView);
		MTLoginManager.GetInstance().Initialize(this, mGLView);
		MonitorReport.Init(this, mGLView);
		WTPlatform.WTInitialized(this, String.valueOf(MTLoginManager.appIDLong));
		JShareManager.getInstance().initialize(this);

		GameJNI.setContext(this);
		GameJNI.setActivity(this);
		GameJNI.setHandler(mHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MTTimer ticks stop while the activity is paused. pauseHoldsTheTicks checks that none
		// fire until onResume.
		MTTimer.timerPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MTTimer.timerResume();
	}

	private void showWebDialog(int viewType, String url) {
		// 关掉同类型的旧网页，并丢掉它关闭时发来的消息，免得新网页被它关掉
		closeWebDialog(viewType);
		mHandler.removeMessages(viewType == 0 ? 5 : 4);
		mWebDialogs[viewType] = new VWebDialog(this, url, viewType);
		mWebDialogs[viewType].show();
	}

	private void closeWebDialog(int viewType) {
		VWebDialog dialog = mWebDialogs[viewType];
		// The slot is cleared before dismiss, so a second close, or a close on an empty slot, does
		// nothing.
		mWebDialogs[viewType] = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// 把 url 处的图片发给微信 (好友或朋友圈)
	private void shareToWX(String url, String activityName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The explicit component sends the intent to one named activity of WX_PACKAGE. If that
		// activity is missing, startActivity throws ActivityNotFoundException.
		intent.setComponent(new ComponentName(WX_PACKAGE, activityName));
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
		startActivity(intent);
	}
}
