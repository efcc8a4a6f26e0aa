package com.tencent.wns.access;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A started HandlerThread whose Handler hands each message to the given Callback.
 */
public class HandlerThreadEx {
	private final Handler handler;

	public HandlerThreadEx(String name, boolean daemon, int priority, Handler.Callback callback) {
		HandlerThread thread = new HandlerThread(name, priority);
		// setDaemon has to come before start, or Thread throws IllegalThreadStateException.
		thread.setDaemon(daemon);
		thread.start();
		// getLooper waits until the started thread has its Looper, so the Handler is usable on
		// return.
		handler = new Handler(thread.getLooper(), callback);
	}

	public Handler getHandler() {
		return handler;
	}
}
