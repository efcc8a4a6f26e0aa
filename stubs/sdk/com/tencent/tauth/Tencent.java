/*
 * Stand-in for the QQ open SDK's Tencent entry point, with only shareToQzone: it hands the
 * share to QQ as QQShare does (see com.tencent.connect.share.QQShare).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;

public class Tencent {
	private final QQAuth auth;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		new QQShare(activity, auth.getQQToken()).shareToQQ(activity, params, listener);
	}
}
