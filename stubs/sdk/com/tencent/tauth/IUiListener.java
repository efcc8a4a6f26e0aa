/*
 * Part of the stand-in for the QQ open SDK's sharing (see com.tencent.connect.share.QQShare).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
