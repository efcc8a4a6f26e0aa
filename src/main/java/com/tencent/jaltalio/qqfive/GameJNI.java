/*
 * Static bridge that turns calls into Handler messages so the work runs on whatever thread owns
 * the stored Handler. Each message carries a fixed what code and usually a URL string or a
 * JShareData payload. Context, activity and handler are kept in static fields that their setters
 * fill. setHandler must run before any send method, because every sender dereferences mHandler.
 */
package com.tencent.jaltalio.qqfive;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.jaltalio.qqfive.qqShare.JShareData;

public class GameJNI {
	private static Context mContext = null;
	private static Activity mActivity = null;
	private static Handler mHandler = null;

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Type 0 maps to what 5 and any other value maps to 4. VWebDialog passes its view type here
	 * when it closes.
	 */
	public static void closeUrl(int type) {
		Message msg = new Message();
		if (type != 0) {
			msg.what = 4;
		} else {
			msg.what = 5;
		}
		mHandler.sendMessage(msg);
	}

	public static void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	public static void showProtocolUrl(String url) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	public static void showUrl(String url) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	public static void shareToWXOneFriend(String url) {
		Message msg = new Message();
		msg.what = 6;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	public static void shareToWXFriendCircle(String url) {
		Message msg = new Message();
		msg.what = 7;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	/**
	 * Only the URL is filled in here, while shareToQZone also sets the title and content.
	 */
	public static void shareToQQ(String url) {
		Message msg = new Message();
		JShareData data = new JShareData();
		data.setUrl(url);
		msg.obj = data;
		msg.what = 8;
		mHandler.sendMessage(msg);
	}

	public static void shareToQZone(String url, String title, String content) {
		Message msg = new Message();
		JShareData data = new JShareData();
		data.setUrl(url);
		data.setTitle(title);
		data.setContent(content);
		msg.obj = data;
		msg.what = 9;
		mHandler.sendMessage(msg);
	}
}
