/*
 * A mutable holder for one share (image url, title and content), passed as msg.obj to QQFive's QQ
 * and QZone share cases.
 */
package com.tencent.jaltalio.qqfive.qqShare;

/**
 * 一次分享的内容：图片地址、标题和正文
 */
public class JShareData {
	private String mUrl;
	private String mTitle;
	private String mContent;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}
}
