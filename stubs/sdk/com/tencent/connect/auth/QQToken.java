/*
 * Part of the stand-in for the QQ open SDK (see com.tencent.connect.share.QQShare): the app's token.
 */
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
