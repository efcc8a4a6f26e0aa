/*
 * Static helpers that a Cocos2d-x game calls for device, network, package and launch data, and to
 * send broadcasts, open URLs, vibrate or grab the screen. Init must run first: it stores the
 * Activity, GL view and system services in static fields, copies the launch Intent's hall extras
 * into public static fields, and queues nativeInit on the GL thread. The other methods read those
 * shared fields. Credential arrays filled by Init are later handed out through getByteArray and
 * the small getters.
 */
package com.jaltalio.MTSDK;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.jaltalio.MTLoginAdapter.JNIInterface;
import com.tencent.jaltalio.qqfive.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MTHelper
{	
	private static String TAG = MTHelper.class.getSimpleName();
	
	/**
	 * Filled by Init and read by most methods below; any method that dereferences them without a
	 * null check or catch will throw if called before Init.
	 */
	private static Activity sActivity = null;
	private static Cocos2dxGLSurfaceView sGLSurfaceView = null;
	private static Application sApplication = null;
	private static PackageManager sPackageManager = null;
	private static TelephonyManager sTelephonyManager = null;
	private static ConnectivityManager sConnectivityManager = null;
	/**
	 * Cache for GetRootPath; computed on the first call and reused afterwards.
	 */
	private static String sRootPath = null;
	
	//hall start parma
  	public static boolean sStartedFromHall = false;
  	/**
  	 * Set from the launch Intent by Init only when sStartedFromHall is true; otherwise they keep
  	 * these defaults, so getByteArray and the getters return null and GetAccount returns "0".
  	 */
  	public static long sAccount = 0;
  	public static byte[] sMd5Pwd = null;
  	public static String SID;
  	public static byte[] A8 = null;
  	public static byte[] PC_D3_GTKEY_ST = null;
  	public static byte[] PC_D3_ST = null;
  	public static byte[] MB_D3_GTKEY_ST = null;
  	public static byte[] MB_D3_ST = null;
  	public static byte[] MB_ENCRYPT_A8_AUTH = null;
  	public static byte[] MB_ENCRYPT_D3_AUTH = null;

	/**
	 * Codes returned by GetNetworkType; the carrier codes are chosen from the subscriber ID
	 * prefix.
	 */
	private static final int E_REPORTINFO_NETTYPE_UNKNOWN			= 0;
	private static final int E_REPORTINFO_NETTYPE_WIFI				= 1;
	private static final int E_REPORTINFO_NETTYPE_CHINAUNICOM		= 2;
	private static final int E_REPORTINFO_NETTYPE_CHINAMOBILE		= 3;
	private static final int E_REPORTINFO_NETTYPE_CHINATELECOM		= 4;	
	
     //apn类型 
	private static final int APNTYPE_UNKNOWN = 0;
	/**
	 * Each nonzero value is a distinct power of two; GetAPNType returns exactly one of them, or
	 * APNTYPE_UNKNOWN.
	 */
	private static final int APNTYPE_DEFAULT = 1;
	private static final int APNTYPE_CMNET = 2;
	private static final int APNTYPE_CMWAP = 4;
	private static final int APNTYPE_WIFI = 8;
	private static final int APNTYPE_NET = 64;
	private static final int APNTYPE_WAP = 128;
	private static final int APNTYPE_UNINET = 16;
	private static final int APNTYPE_UNIWAP = 32;
	private static final int APNTYPE_CTNET = 256;
	private static final int APNTYPE_CTWAP = 512;
	private static final int APNTYPE_UNI3GNET = 8192;
	private static final int APNTYPE_UNI3GWAP = 16384;
	private static final int APNTYPE_UNIWIFI = 2048;
	private static final int APNTYPE_CMWIFI =  1024;
	private static final int APNTYPE_CTWIFI = 4096;
	private static final int APNTYPE_HKWIFI = 32768;
	public static final String APN_PROP_PROXY = "proxy";
	/**
	 * Queried by GetApnProxy to read the proxy column of the preferred APN row.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private static Uri APN_URI = Uri.parse("content://telephony/carriers");
	final static String First_Start_From_Downloader = "First_Start_From_Downloader";
	public static boolean isFirst_Start_From_Downloader = false;
	
	/**
	 * Decimal form of sAccount, e.g. 0 gives "0" when the game was not started from the hall.
	 */
	public static String GetAccount()
	{
		return Long.toString(MTHelper.sAccount);
	}

	/**
	 * Returns the proxy column of the first preferred-APN row, or null when the query yields no
	 * rows. Exceptions are not caught here; both callers catch them.
	 */
	private static String GetApnProxy()
	{
		ContentResolver contentResolver = sActivity.getContentResolver();
		Cursor cursor = contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
		cursor.moveToFirst();
		String proxy = null;
		// The break means at most one row is read; on an empty cursor isAfterLast is already true
		// after moveToFirst, so proxy stays null.
		while (!cursor.isAfterLast())
		{
			int colIndex = cursor.getColumnIndex(MTHelper.APN_PROP_PROXY);
			proxy = cursor.getString(colIndex);
			break;
		}
		cursor.close();
		return proxy;
	}

	/**
	 * Wi-Fi is detected by the network type name; any other active network is classified by the
	 * prefix of its lowercased APN name, checked in this order.
	 */
	public static int GetAPNType()
	{
		int type = APNTYPE_UNKNOWN;
		try{
			NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
			if (networkInfo != null)
			{
				if (networkInfo.getTypeName().toUpperCase().equals("WIFI"))
					type = APNTYPE_WIFI; //wifi
				else
				{
					//classify by APN name
					String apn = networkInfo.getExtraInfo().toLowerCase();
					// A name matching no prefix leaves APNTYPE_UNKNOWN. A null extra info makes
					// toLowerCase throw, and the empty catch below returns APNTYPE_UNKNOWN as
					// well.
					if (apn.startsWith("cmwap"))
						type = APNTYPE_CMWAP;
					else if(apn.startsWith("cmnet")
						||apn.startsWith("epc.tmobile.com"))
						type = APNTYPE_CMNET;
					else if(apn.startsWith("uniwap"))
						type = APNTYPE_UNIWAP;
					else if(apn.startsWith("uninet"))
						type = APNTYPE_UNINET;
					else if(apn.startsWith("wap"))
						type = APNTYPE_WAP;
					else if(apn.startsWith("net"))
						type = APNTYPE_NET;
					else if(apn.startsWith("#777"))
					{
						// For this prefix, a non-empty proxy on the preferred APN selects the WAP
						// type, and a null or empty one selects the NET type.
						String proxy = GetApnProxy();
						if (proxy != null && proxy.length() > 0)
						{
						type = APNTYPE_CTWAP;	
							
						}
						else
						{
							type = APNTYPE_CTNET;
						}
					}
					else if(apn.startsWith("ctwap"))
						type = APNTYPE_CTWAP;
					else if(apn.startsWith("ctnet"))
						type = APNTYPE_CTNET;
					else if(apn.startsWith("3gwap"))
						type = APNTYPE_UNI3GWAP;
					else if(apn.startsWith("3gnet"))
						type = APNTYPE_UNI3GNET;
				}
				
			}
		}catch(Exception es) {}
		return type;
	}


	/**
	 * Same classification as GetAPNType, including the proxy lookup, but returns the lowercase
	 * name instead of a bit value; failures yield "unknown".
	 */
	public static String GetAPNTypeStr()
	{
		String apntype = "unknown";
		
		try{
			NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
			if (networkInfo == null)
				apntype = "unknown";
			else if(networkInfo.getTypeName().toUpperCase().equals("WIFI"))
				apntype = "wifi";
			else
			{
				String apn = networkInfo.getExtraInfo().toLowerCase();
				if(apn.startsWith("cmwap"))
					apntype = "cmwap";
				else if(apn.startsWith("cmnet")||
						apn.startsWith("epc.tmobile.com"))
					apntype = "cmnet";
				else if(apn.startsWith("uniwap"))
					apntype = "uniwap";
				else if(apn.startsWith("uninet"))
					apntype = "uninet";
				else if(apn.startsWith("wap"))
					apntype = "wap";
				else if(apn.startsWith("net"))
					apntype = "net";
				else if(apn.startsWith("#777"))
				{
					String proxy = GetApnProxy();
					if (proxy != null && proxy.length() > 0)
					{
					apntype = "ctwap";	
						
					}
					else
					{
						apntype = "ctnet";
					}
				}
				else if(apn.startsWith("ctwap"))
					apntype = "ctwap";
				else if(apn.startsWith("ctnet"))
					apntype = "ctnet";
				else if(apn.startsWith("3gwap"))
					apntype = "3gwap";
				else if(apn.startsWith("3gnet"))
					apntype = "3gnet";
				else
					apntype = "unknown";
			}
		}catch(Exception es) {}
		
		return apntype;
	}

	/**
	 * Reads the CHANNEL meta-data entry of the application. It returns -1 when the entry is
	 * missing, is not an integer, or when metaData is null, since the NullPointerException is
	 * caught and printed.
	 */
	public static int GetChannel()
	{
		int ret = -1;

		try{
			ApplicationInfo appInfo = sPackageManager.getApplicationInfo(MTHelper.GetPackageName(), PackageManager.GET_META_DATA);
			Object obj =appInfo.metaData.get("CHANNEL");
			if(obj == null)
				return ret;
			
			try{
				ret = Integer.parseInt(obj.toString());
			}catch(Exception ex)
			{
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public static long GetCurrentTime()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Returns the telephony device ID. When it is unavailable or empty, returns a 16-digit string
	 * of random digits instead.
	 */
	public static String GetDeviceIMEI()
	{
		StringBuffer strTemp = new StringBuffer("");
		if (sTelephonyManager != null)
		{
			String toAppend = sTelephonyManager.getDeviceId();
			if(toAppend != null)
				strTemp.append(toAppend);
		}
		if(strTemp.length() == 0)
		{
			// Time-seeded random long reduced below 1e16, formatted without decimals and
			// left-padded with zeros. For example, "4821" becomes twelve zeros followed by 4821.
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat df = new DecimalFormat("0");
			String toAppend = df.format(Math.abs(random.nextLong()%1E16F));
			strTemp.append(toAppend);
			int iLen = strTemp.length();
			for (int i=iLen; i<16; i++)
				strTemp.insert(0, '0');
			
		}
		return strTemp.toString();
		
	}

	/**
	 * Same scheme as GetDeviceIMEI, using the subscriber ID, with the same 16-digit random
	 * fallback.
	 */
	public static String GetDeviceIMSI() {
		StringBuffer sBuffer = new StringBuffer("");
		if (sTelephonyManager != null) {
			String toAppend = sTelephonyManager.getSubscriberId();
			if (toAppend != null) {
				sBuffer.append(toAppend);
			}
		}
		if (sBuffer.length() == 0) {
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat df = new DecimalFormat("0");
			String toAppend = df.format(Math.abs(random.nextLong() % 1E16F));
			sBuffer.append(toAppend);
			int iLen = sBuffer.length();
			for (int i = iLen; i < 16; i++)
				sBuffer.insert(0, '0');
		}
		return sBuffer.toString();
	}
	
	public static String GetDeviceName()
	{
		return android.os.Build.MODEL;
	}

	/**
	 * Returns the package versionName, or null after printing the stack trace if the lookup
	 * throws.
	 */
	public static String GetGameVersion()
	{
		String version = null;

		try {
			PackageInfo packageInfo = sPackageManager.getPackageInfo(MTHelper.GetPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Delegates to the JNIInterface singleton rather than to the fields set by Init.
	 */
	public static String GetHallChid() {
		return JNIInterface.GetInstance().getChid();
	}

	/**
	 * 1 or 0 from JNIInterface's own hall flag, not from sStartedFromHall.
	 */
	public static int GetLaunchType()
  	{
		return JNIInterface.GetInstance().isMStartedFromHall() ? 1 : 0;
  	}
	
	public static byte[] GetMbEncryptData() {
		return MTHelper.MB_ENCRYPT_D3_AUTH;
	}
	
	public static byte[] GetMbSt() {
		return MTHelper.MB_D3_ST;
	}
	
	public static byte[] GetMd5Pwd() {
		return MTHelper.sMd5Pwd;
	}
	
	/**
	 * The sActivity check makes this return unknown (0) before Init. Wi-Fi returns 1; a mobile
	 * network returns a carrier code only when the subscriber ID has one of the listed prefixes.
	 */
	public static int GetNetworkType()
	{
		int networkType = E_REPORTINFO_NETTYPE_UNKNOWN;

		if (sActivity != null)
		{
			NetworkInfo netInfo = sConnectivityManager.getActiveNetworkInfo();
			if(netInfo != null)
			{
				if(netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					networkType = E_REPORTINFO_NETTYPE_WIFI;
				}
				else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					// A null subscriber ID or an unlisted prefix leaves the result at
					// E_REPORTINFO_NETTYPE_UNKNOWN.
					String IMSI = sTelephonyManager.getSubscriberId();
					if(IMSI != null)
					{
						if(IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))
						{
							networkType = E_REPORTINFO_NETTYPE_CHINAMOBILE; //china mobile
						}
						else if(IMSI.startsWith("46001"))
						{
							networkType = E_REPORTINFO_NETTYPE_CHINAUNICOM; //china Unicom
						}
						else if(IMSI.startsWith("46003"))
						{
							networkType = E_REPORTINFO_NETTYPE_CHINATELECOM; //china Telecom
						}				
					}
				}
			}
		}
		return networkType;
	}
	
	public static String GetPackageName()
	{
		return sApplication.getPackageName();
	}

	/**
	 * The loop leaves preIndex at the last separator, e.g. "/data/app/x.apk" gives indices 0, 5, 9
	 * and the result "/data/app". A path without any separator gives an empty string.
	 */
	public static String GetRootPath()
	{
		if (null == sRootPath)
		{
			//drop the last path component of the package resource path
			String strPath = sApplication.getPackageResourcePath();
			int index = strPath.indexOf(File.separatorChar);
			int preIndex = 0;
			while (index >= 0) {  //preIndex ends at the last "/"
				preIndex = index;
				index = strPath.indexOf(File.separatorChar, preIndex + 1);
				if (-1==index)
				{
					break;
				}
			}
			sRootPath = strPath.substring(0, preIndex);
		}

		return sRootPath;
	}
	
	public static String GetSaveFilePath()
	{
		return sApplication.getFilesDir().getAbsolutePath();
	}

	/**
	 * There is no null check here, unlike GetDeviceIMEI, so calling it before Init throws.
	 */
	public static String GetSimOperatorName()
	{
		return sTelephonyManager.getSimOperatorName();
	}
	
	public static String GetSystemVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * The system services are fetched before the Intent is parsed, and nativeInit is queued last.
	 * This means native code running on the GL thread finds every static field already set.
	 */
	public static void Init(Activity activity, Cocos2dxGLSurfaceView glSurfaceView)
	{
		MTHelper.sActivity = activity;
		MTHelper.sGLSurfaceView = glSurfaceView;

		MTHelper.sApplication = MTHelper.sActivity.getApplication();
		MTHelper.sPackageManager = MTHelper.sActivity.getPackageManager();
		MTHelper.sTelephonyManager = (TelephonyManager) MTHelper.sActivity.getSystemService(Context.TELEPHONY_SERVICE);
		MTHelper.sConnectivityManager = (ConnectivityManager) MTHelper.sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//parse Args from starting
		
    	MTHelper.sStartedFromHall = activity.getIntent().getBooleanExtra("KEY_START_FROM_HALL", false);
      	Log.i(MTHelper.TAG, "mStartedFromHall=" + MTHelper.sStartedFromHall);
      	
      	// Credential extras are read only in this case; otherwise the fields keep their defaults.
      	if(MTHelper.sStartedFromHall)
      	{
          	MTHelper.sAccount = activity.getIntent().getLongExtra("KEY_CURACCOUNT", 0);
          	MTHelper.sMd5Pwd = activity.getIntent().getByteArrayExtra("KEY_CUR_PWD");
          	Log.i(MTHelper.TAG, "mAccount=" + MTHelper.sAccount + " mMd5Pwd=" + MTHelper.sMd5Pwd);
          	MTHelper.SID = activity.getIntent().getStringExtra("sid");
          	MTHelper.A8 = activity.getIntent().getByteArrayExtra("a8");
          	MTHelper.PC_D3_GTKEY_ST = activity.getIntent().getByteArrayExtra("d3_gtkey_st");
          	Log.i(MTHelper.TAG, "PC_D3_GTKEY_ST=" + MTHelper.PC_D3_GTKEY_ST);
          	MTHelper.PC_D3_ST = activity.getIntent().getByteArrayExtra("d3_st");
          	Log.i(MTHelper.TAG, "PC_D3_ST=" + MTHelper.PC_D3_ST);
          	MTHelper.MB_D3_GTKEY_ST = activity.getIntent().getByteArrayExtra("d3a_gtkey_st");
          	Log.i(MTHelper.TAG, "MB_D3_GTKEY_ST=" + MTHelper.MB_D3_GTKEY_ST);
          	MTHelper.MB_D3_ST = activity.getIntent().getByteArrayExtra("d3a_st");
          	Log.i(MTHelper.TAG, "MB_D3_ST=" + MTHelper.MB_D3_ST);
          	MTHelper.MB_ENCRYPT_A8_AUTH = activity.getIntent().getByteArrayExtra("encrypt_auth");
          	Log.i(MTHelper.TAG, "MB_ENCRYPT_A8_AUTH=" + MTHelper.MB_ENCRYPT_A8_AUTH);
          	MTHelper.MB_ENCRYPT_D3_AUTH = activity.getIntent().getByteArrayExtra("encrypt_d3_auth");
          	Log.i(MTHelper.TAG, "MB_ENCRYPT_D3_AUTH=" + MTHelper.MB_ENCRYPT_D3_AUTH);
      	}
      	
      	// queueEvent runs the Runnable on the GL render thread, where the native side is called.
      	sGLSurfaceView.queueEvent(
  			new Runnable() {	
  			@Override
  			public void run() 
  			{
  				MTHelper.nativeInit(MTHelper.sStartedFromHall ? 1 : 0);
  			}
  		});
	}
	
	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED; any exception gives false.
	 */
	public static boolean IsCanUseSDCard()
	{
		boolean result = false;

		try {
			result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns true only when the SIM state is READY; before Init the NullPointerException is
	 * caught and false is returned.
	 */
	public static boolean IsCanUseSIMCard()
	{
		boolean result = false;

		try {
			result = TelephonyManager.SIM_STATE_READY == sTelephonyManager.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static boolean IsStartedFromHall()
	{
		return MTHelper.sStartedFromHall;
	}

	/**
	 * Calls hasVibrator through reflection. If the method is missing or the call fails, the
	 * exception is printed and the default of true is returned.
	 */
	public static boolean IsSupportVibrate()
	{
		boolean ret = true;
		Vibrator vibrator = (Vibrator)sActivity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		Class<?> vibratorClass = vibrator.getClass();
		Method method;
		try {
			method = vibratorClass.getMethod("hasVibrator");
			if(method == null)
			{
				return ret;
			}
			try {
				ret = (Boolean)method.invoke(vibrator);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * Scans every network for a connected one whose type name is exactly "WIFI"; returns false
	 * before Init or when none is found.
	 */
	public static boolean IsWifiActive() 
	{
		boolean bIsWifiActive = false;
		if (sConnectivityManager != null) 
		{
			NetworkInfo[] infoArray = sConnectivityManager.getAllNetworkInfo();// 获取网络连接的信息

			if (infoArray != null)
			{ // 逐一查找网络连接信息
				for (int i = 0; i < infoArray.length; i++) {
					if (infoArray[i].getTypeName().equals("WIFI")
							&& infoArray[i].isConnected()) {
						bIsWifiActive = true;
						break;
					}
				}
			}
		}
		return bIsWifiActive;
	}
	
	/**
	 * Sends the login broadcast only when the game was started from the hall and both an account
	 * and a non-empty password hash are present.
	 */
	public static void NotifyHallLoginSuc()
	{
		if(!MTHelper.sStartedFromHall)
		{
			return;	
		}
		if(MTHelper.sAccount == 0 || MTHelper.sMd5Pwd == null || MTHelper.sMd5Pwd.length <= 0)
		{
			return;
		}
		// setPackage limits delivery to receivers in that one package.
		Intent intent = new Intent("com.tencent.jaltalio.gamenotification");
		intent.setPackage("com.tencent.jaltalio");
		intent.putExtra("KEY_ID", JNIInterface.BROADCAST_ID_LOGIN_SUCCESS);
		intent.putExtra("KEY_LOGIN_ACCOUNT", MTHelper.sAccount);
		intent.putExtra("KEY_LOGIN_PWD", MTHelper.sMd5Pwd);
		intent.putExtra("KEY_SAVE_PWD", true);
		intent.putExtra("KEY_AUTO_LOGIN", true);
		MTHelper.sActivity.sendBroadcast(intent);
		Log.i(MTHelper.TAG, "notifyHallLoginSuc:sendBroadcast=" + intent);
	}
	
	/**
	 * Sends the game ID with the same action but without a target package, and regardless of how
	 * the game was started.
	 */
	public static void NotifyHallStartSuc( int nGameID )
	{
		Intent intent = new Intent("com.tencent.jaltalio.gamenotification");
		intent.putExtra("KEY_ID", 3);
		intent.putExtra("KEY_GAME_ID", nGameID);
		MTHelper.sActivity.sendBroadcast(intent);
		Log.i(MTHelper.TAG, "notifyHallStartSuc:sendBroadcast=" + intent);
	}

	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW; it needs Init to have set sActivity.
	 */
	public static void OpenURL(String url)
	{
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		MTHelper.sActivity.startActivity(intent);
	}

	public static void PlayVibrate()
	{
		Vibrator vibrator = (Vibrator)sActivity.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);
	}

	/**
	 * A missing file is a no-op, and the result of delete is ignored.
	 */
	public static void RemoveFile(String fullPathFilename)
	{
		File file = new File(fullPathFilename);
		if(file.exists()) 
			file.delete();
	}

	/**
	 * Reads a full-display-sized block from the current GL framebuffer and returns it as an
	 * ARGB_8888 Bitmap. It must run on the GL thread that owns gl.
	 */
	public static Bitmap SavePixels(GL10 gl) {  
         int w = sActivity.getResources().getDisplayMetrics().widthPixels;  
         int h = sActivity.getResources().getDisplayMetrics().heightPixels;  
         int b[] = new int[w * h];  
         int bt[] = new int[w * h];  
         IntBuffer ib = IntBuffer.wrap(b);  
         ib.position(0);  
         gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);   

         // Flips rows, because glReadPixels returns the bottom row first, and swaps bytes 0 and 2
         // of each int.
         for (int i = 0; i < h; i++) {  
             for (int j = 0; j < w; j++) {  
                 int pix = b[i * w + j];  
                 // Example: pix 0xFF112233 gives pb 0x11 and pr 0x330000, so pix1 is 0xFF332211.
                 int pb = (pix >> 16) & 0xff;  
                 int pr = (pix << 16) & 0x00ff0000;  
                 int pix1 = (pix & 0xff00ff00) | pr | pb;  
                 bt[(h - i - 1) * w + j] = pix1; 
             }  
         }  
         return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);  
     } 

	/**
	 * Kills the current process at once, so no further lifecycle callbacks run.
	 */
	public static void TerminateProcess()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Maps codes 0 to 6 to the credential arrays in declaration order, from A8 to
	 * MB_ENCRYPT_D3_AUTH; any other code returns null.
	 */
	public static byte[] getByteArray(int enType)
	{
		switch ( enType)
		{
			case 0:
			{
				return MTHelper.A8;
			}
			case 1:
			{
				return MTHelper.PC_D3_GTKEY_ST;
			}
			case 2:
			{
				return MTHelper.PC_D3_ST;
			}
			case 3:
			{
				return MTHelper.MB_D3_GTKEY_ST;
			}
			case 4:
			{
				return MTHelper.MB_D3_ST;
			}
			case 5:
			{
				return MTHelper.MB_ENCRYPT_A8_AUTH;
			}
			case 6:
			{
				return MTHelper.MB_ENCRYPT_D3_AUTH;
			}
		}
		
		return null;
	}

	/**
	 * Returns the language code of the default locale, such as "en".
	 */
	public static String getCurrentLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	private static native void nativeInit(int isStartFromHall);
	
}
