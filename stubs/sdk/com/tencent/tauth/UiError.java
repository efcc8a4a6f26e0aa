/*
 * Part of the stand-in for the QQ open SDK's sharing (see com.tencent.connect.share.QQShare): why a share failed.
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
