/*
 * Wraps the QQ and QZone share APIs in a lazily created singleton that holds the hosting Activity.
 * initialize must be called before any other instance method, because the package check, both SDK
 * factories and both share calls read mActivity. shareToQQWithData sends a local image to QQ
 * through a QQShare built on first use. shareToQZoneWithData sends a title, a summary and an
 * optional image URL to QZone through a Tencent object built on first use. Both share methods
 * report errors with a long toast and a log line.
 */
package com.tencent.jaltalio.qqfive.qqShare;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class JShareManager {
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	
	/**
	 * Created by the first getInstance call and returned unchanged after that.
	 */
	public static JShareManager mInstance = null;
	
	private Activity mActivity = null;
	private Tencent mTencent = null;
	private QQShare mQQShare = null;
	private QQAuth mQQAuth = null;
	
	public static JShareManager getInstance() {
		if (mInstance == null) {
			mInstance = new JShareManager();
		}
		return mInstance;
	}
	
	public static String getSDCardDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * Returns true only when the package manager finds info for the name. A missing package throws
	 * NameNotFoundException, which is printed and leaves pi null, so the result is false.
	 */
	private boolean isPkgInstalled(String pkgName) {
        Context ctx = mActivity.getApplicationContext();
        PackageInfo pi = null;
        try { 
            PackageManager pm = ctx.getPackageManager();
            pi = pm.getPackageInfo(pkgName,0);
        } catch(PackageManager.NameNotFoundException e) { 
            e.printStackTrace();
        }
        if (pi == null) { 
            return false;
        } 
        else {
            return true;
        }
	}
	
	/**
	 * Goes through the singleton, so initialize must already have set mActivity.
	 */
	public static boolean isQQInstalled() {
		return JShareManager.getInstance().isPkgInstalled("com.tencent.mobileqq");
	}
	
	/**
	 * Builds the QQAuth and QQShare pair once, checking only mQQShare. Later calls return the same
	 * QQShare even if initialize has since supplied a different Activity.
	 */
	public QQShare initQQShareInstance() {
		if (mQQShare == null) {
			mQQAuth = QQAuth.createInstance(APP_ID, mActivity.getApplicationContext());
			mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
		}
		return mQQShare;
	}
	
	/**
	 * Creates the Tencent object once from APP_ID and the application context, then reuses it.
	 */
	public Tencent initTencentInstance() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, mActivity.getApplicationContext());
		}
		return mTencent;
	}
	
	public void initialize(Activity activity) {
		mActivity = activity;
	}
	
	public void shareToQQWithData(JShareData data) {
		Bundle params = new Bundle();
		// Image share type: QQ takes the picture from the local path in data.getUrl() rather than
		// from a web page link.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		Log.i("magic", "shareToQQWithLocalURL = " + data.getUrl());
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, data.getUrl());
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "QQ五子棋");
		// Makes sure mQQShare exists before the next line dereferences it.
		this.initQQShareInstance();
		mQQShare.shareToQQ(mActivity, params, new IUiListener() {
	            @Override
	            public void onCancel() {
	                
	            }
	            @Override
	            public void onComplete(Object response) {
	            	Log.v("magic", "onComplete");
	            }
	            @Override
	            public void onError(UiError e) {
	                // The toast uses the Activity held by the outer instance when the error
	                // arrives, not necessarily the one passed to shareToQQ.
	                Toast.makeText(JShareManager.this.mActivity, "QQ炫耀失败，请重试", Toast.LENGTH_LONG).show();
	                Log.v("magic", "shareToQQ#onError" + e.errorMessage);
	            }
		});
	}
	
	public void shareToQZoneWithData(JShareData data) {
	    final Bundle params = new Bundle();
	    // Qzone share type 1: image and text
	    params.putInt("req_type", 1);
	    params.putString("title", data.getTitle());
	    params.putString("summary", data.getContent());
	    params.putString ("targetUrl", "http://app.qq.com/#id=detail&#id=detail&amp;appid=" + APP_ID);
	    Log.i("magic", "url = " + data.getUrl());
	    // The imageUrl list is added only for a non-null, non-empty URL; otherwise the QZone share
	    // carries text only.
	    if (data.getUrl() != null && !"".equals(data.getUrl())) {
	    	ArrayList<String> urlList = new ArrayList<String>(); 
	    	urlList.add(data.getUrl());
	    	params.putStringArrayList("imageUrl", urlList);
	    }
	    params.putString("appName", "QQ五子棋");
	    initTencentInstance();
	    mTencent.shareToQzone(mActivity, params, new IUiListener() {
            @Override
            public void onCancel() {
            	Log.v("magic", "shareToQZone#onCancel");
            }
            @Override
            public void onComplete(Object response) {
            	Log.v("magic", "shareToQZone#onComplete");
            }
            @Override
            public void onError(UiError e) {
                Toast.makeText(JShareManager.this.mActivity, "QZone炫耀失败，请重试", Toast.LENGTH_LONG).show();
                Log.v("magic", "shareToQZone#onError" + e.errorMessage);
            }
	    });
	}
}
