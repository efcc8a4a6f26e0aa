/*
 * Collects Statistic records and uploads them in batches over HTTP from a single background
 * handler thread. collect posts each record as MSG_REPORT. The handler keeps every sampleRate-th
 * record in a TwinBuffer and flushes early when the buffer reaches countLimit, while a
 * self-rescheduling MSG_FLUSH also flushes every interval milliseconds. A flush joins the exported
 * reports with those that failed last time, prefixes device fields and sends them to the main
 * server, falling back to a backup server. The class also receives connectivity broadcasts to
 * track the network name used by create and updateDeviceInfo, so setContext must be called before
 * getInstance.
 */
package com.tencent.wns.access;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AccessCollector extends BroadcastReceiver 
	implements Handler.Callback{

	/**
	 * DefTimeThreshold is 10 * 60 * 1000 ms, that is ten minutes. DefDataThreshold is 50 records,
	 * and DefSampleRate 10 keeps one record in ten.
	 */
	public static interface Access {
		public static final String Version = "2.0 ACO";
		public static final long DefTimeThreshold = 10 * 60 * 1000;
		public static final int DefDataThreshold = 50;
		public static final int DefSampleRate = 10;
		public static final String DefBackupIP = null;
		
		public static final String TimeThreshold = "access.time.interval";
		public static final String DataThreshold = "access.data.count";
		public static final String SampleRate = "access.samplerate";
		public static final String BackupIP = "access.server.backup";
		
		public static final String WtLogin = "wns.internal.login.wt";
		public static final String B2Login = "wns.internal.login.b2";
		public static final String Connect = "wns.internal.connect";
		public static final String HandShake = "wns.internal.handshake";
		public static final String DnsResolve = "wns.internal.dnsresolve";
		public static final String NetMatchInfo = "wns.internal.netmatchinfo";
		public static final String OpenSession = "wns.internal.opensession";
		public static final String Heartbeat = "wns.internal.heartbeat";

		public static final String GuestPostfix = ".qq";
    }
	
	/**
	 * Parcelable description of the reporting app. Only appId counts for equals and hashCode, so
	 * two clients with the same appId but different versions are equal.
	 */
	public static final class Client implements Parcelable {
		public Client() { }
		public Client(int appId, int release, String version, String build, String info, int syncAppId) {
			this.appId = appId;
			this.release = release;
			this.version = version;
			this.build = build;
			this.QUA = info;
			this.syncAppId = syncAppId;
		}
		
		public int getAppId() {
			return this.appId;
		}
		
		public String getBuild() {
			return this.build;
		}
		
		public int getRelease() {
			return this.release;
		}
		
		public String getVersion() {
			return this.version;
		}
		
		private int appId = 0;
		
		public void setAppId(int appId) {
			this.appId = appId;
		}
		
		public void setBuild(String build) {
			this.build = build;
		}
		
		public void setRelease(int release) {
			this.release = release;
		}
		
		public void setVersion(String version) {
			this.version = version;
		}
		
		public int getSyncAppId() {
			return this.syncAppId;
		}
		public void setSyncAppId(int syncAppId_){ this.syncAppId = syncAppId_;}
		
		public String getQUA(){
			return this.QUA;
		}
		public void setQUA(String info_){ QUA = info_;}
		private int release = 0;
		private String version = "N/A";
		private String build = "N/A";
		private String QUA = "N/A";
		private int syncAppId = 0;

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes appId, release, version, build, QUA and syncAppId in that order. readFromParcel
		 * must read them in the same order.
		 */
		public void writeToParcel(Parcel out, int flags) {
    		out.writeInt(this.getAppId());
    		out.writeInt(this.getRelease());
    		out.writeString(this.getVersion());
    		out.writeString(this.getBuild());
    		out.writeString(this.getQUA());
    		out.writeInt(this.getSyncAppId());
		}
		
		/**
		 * Reads into locals in the order writeToParcel wrote them, then applies the setters.
		 */
		public void readFromParcel(Parcel in) {
			int appId = in.readInt();
			int release = in.readInt();
			String version = in.readString();
			String build = in.readString();
			String qua = in.readString();
			int syncAppId = in.readInt();
			this.setAppId(appId);
			this.setRelease(release);
			this.setVersion(version);
			this.setBuild(build);
			this.setQUA(qua);
			this.setSyncAppId(syncAppId);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (getClass() != o.getClass())
				return false;
			
			Client ca = (Client)o;
			if (this.appId != ca.appId) {
				return false;
			}
			
			return true;
		}
		
		@Override
		public int hashCode(){
			return this.appId;
		}

		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();

			sb.append(appId);
			sb.append(";");

			sb.append(release);
			sb.append(";");

			sb.append(version);
			sb.append(";");

			sb.append(build);
			sb.append(";");

			sb.append(QUA);
			sb.append(";");

            sb.append(syncAppId);
            sb.append(";");

			return sb.toString();
		}

		public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
			public Client createFromParcel(Parcel in) {
				Client c = new Client();
				c.readFromParcel(in);
				return c;
			}

			public Client[] newArray(int size) {
				return new Client[size];
			}
		};
	}
	
	public static void setContext(Context ctx){
		sContext = ctx;
	}
	
	/**
	 * Must be set through setContext before the constructor runs, because the constructor
	 * registers the receiver on it.
	 */
	private static Context sContext = null;
	private static final String SDK_VERSION = Statistic.utf8encode(Access.Version);
	/**
	 * Encoded once at class load as model(release).
	 */
	private static final String DEVICE = Statistic.utf8encode(Build.MODEL
			+ "(" + Build.VERSION.RELEASE + ")");
	private static final String ACCESS_HOST = "wspeed.qq.com";

	/**
	 * Double-checked singleton. The field is volatile so other threads see a fully constructed
	 * instance.
	 */
	private static volatile AccessCollector instance = null;
	
	/**
	 * The volatile fields let values written by setters on other threads be seen by the handler
	 * thread.
	 */
	private volatile long interval = Access.DefTimeThreshold;
	private volatile int countLimit = Access.DefDataThreshold;
	private volatile int sampleRate = Access.DefSampleRate;
	
	private String serverUrl = "http://wspeed.qq.com/w.cgi";
	private String backupServerIPPort = Access.DefBackupIP;
	
	private String mApnName;
	private Client client;

	private volatile boolean flushing = false;
	private volatile boolean force = false;

	/**
	 * Counts every MSG_REPORT, kept or not, and drives sampling. It is only touched on the handler
	 * thread.
	 */
	private int requestCount;
	private final Random sampleRandom = new Random();
	private String mDeviceInfo;
	
	/**
	 * Starts as NeverTry. doAutoWapSend switches it to Direct or ViaProxy after the first
	 * successful send.
	 */
	private Http.HttpProxyMode proxyMode;

	private TwinBuffer<Statistic> reportBuffer;
	/**
	 * Holds the previous batch if its send failed; those reports are resent with the next flush.
	 */
	private List<Statistic> lastFailedReports;
	private HandlerThreadEx thread;
	private final static int MSG_FLUSH = 0x400;
	private final static int MSG_REPORT = 0x401;
	private volatile int mRunMode;

	public static AccessCollector getInstance() {
		if (instance == null) {
			synchronized (AccessCollector.class) {
				if (instance == null)
					instance = new AccessCollector();
			}
		}
		return instance;
	}

	/**
	 * Creates the handler thread, schedules the first periodic flush and registers for
	 * connectivity changes. mApnName reads wifi until a broadcast updates it.
	 */
	public AccessCollector() {
		super();
		
		this.proxyMode = Http.HttpProxyMode.NeverTry;
		this.reportBuffer = new TwinBuffer<Statistic>();
		this.lastFailedReports = new ArrayList<Statistic>();
		this.thread = new HandlerThreadEx("Wns.Access.Collector", false, Process.THREAD_PRIORITY_DEFAULT, this);
		
		mApnName="wifi";
		mRunMode = 0;
		prepareNextFlush();
		
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		sContext.registerReceiver(this, iFilter);
	}

	/**
	 * Every request uses 60000 ms for both timeouts and the given host value. In NeverTry mode it
	 * tries a direct request and then the default proxy. Once a mode is set, only that route is
	 * used.
	 */
	private boolean doAutoWapSend(String url, String hostValue, String method,
			String query) {
		switch (proxyMode) {
		case NeverTry:
			// Try a direct request first, then the default proxy, and remember which one worked
			boolean isSend = Http.isSuccess(Http.doRequest(url, method, query, true, null, 60000, 60000, hostValue));
			if (isSend) {
				proxyMode = Http.HttpProxyMode.Direct;
			}
			else {
				isSend = Http.isSuccess(Http.doRequest(url, method, query, true, Http.HttpProxy.Default, 60000, 60000, hostValue));
				if (isSend) {
					proxyMode = Http.HttpProxyMode.ViaProxy;
				}
			}
			return isSend;
		case Direct:
			return Http.isSuccess(Http.doRequest(url, method, query, true, null, 60000, 60000, hostValue));
		case ViaProxy:
			return Http.isSuccess(Http.doRequest(url, method, query, true, Http.HttpProxy.Default, 60000, 60000, hostValue));
		default:
			return false;
		}
	}

	/**
	 * The flushing flag turns a nested call into a no-op. doFlush runs from both message types on
	 * the handler thread.
	 */
	private void doFlush() {
		if (flushing) {
			Log.i("MONITOR", "Do flushing .........");
			return;
		} else {
			flushing = true;
		}

		Log.i("MONITOR", "Begin flushing .....");
		doReport(getFrequency());
		Log.i("MONITOR", "End flushing .....");
		flushing = false;
	}
	private boolean doReport(int frequency) {
		boolean result = true;

		// Only these freshly exported reports are kept for retry if this send fails.
		ArrayList<Statistic> reports = reportBuffer.exportAll();

		ArrayList<Statistic> totalReports = new ArrayList<Statistic>(reports);
		if(lastFailedReports != null){
			Log.i("MONITOR", "has last failed reports count = " + lastFailedReports.size());
			totalReports.addAll(lastFailedReports);
		}
		// When both lists are empty nothing is sent, and the result stays true.
		if (totalReports.size() >= 1) {
			Log.i("MONITOR", "Report size = " + totalReports.size());
			StringBuilder sb = new StringBuilder();
			String deviceInfo = Statistic.utf8encode(this.mDeviceInfo);

			sb.append("device").append('=').append(AccessCollector.DEVICE).append('&');
			sb.append("deviceinfo").append('=').append(deviceInfo).append('&');
			sb.append("sdkversion").append('=').append(AccessCollector.SDK_VERSION).append('&');
			sb.append("frequency").append('=').append(frequency);

			String post = Statistic.format(sb, totalReports);
			// One report goes as GET and several go as POST. For example, one new report plus two
			// retried ones makes three, so POST.
			String method = totalReports.size() > 1 ? "POST" : "GET";
			Log.i("MONITOR", "Report data : " + post);

			result = doSend(method, post);
			Log.i("MONITOR", "doSend result : " + result);
			// Previous failures are recycled and dropped whatever the result, so a report is
			// resent at most once.
			for(Statistic s : lastFailedReports){
				s.recycle();
			}
			lastFailedReports.clear();
			if(result){
				for (Statistic rep : reports) {
					rep.recycle();
				}
			}else{
				lastFailedReports.addAll(reports);
			}
		}
		return result;
	}

	/**
	 * Tries the main URL first. If that fails and a backup IP:port is set, it tries the backup
	 * with ACCESS_HOST as the host value.
	 */
	private boolean doSend(String method, String post) {
		boolean result = doAutoWapSend(this.getServerUrl(), null, method, post);
        if (!result) {
            String backupServerUrl = getBackupServerUrl();
            if (backupServerUrl != null)
                result = doAutoWapSend(backupServerUrl, ACCESS_HOST, method, post);
        }
        return result;
	}

	/**
	 * Null is ignored. Any other record is handed to the handler thread, which does all buffering
	 * and sending.
	 */
	public void collect(Statistic rep) {
		if (null == rep)
			return;

		Message msg = new Message();
		msg.what = MSG_REPORT;
		msg.obj = rep;
		thread.getHandler().sendMessage(msg);
	}

	/**
	 * Fills a pooled Statistic: slot 0 gets the network name, slot 1 the time in seconds (5000 ms
	 * becomes 5), slots 6 and 7 constants, and slot 19 the run mode. Slots 2 to 5 get the client
	 * fields only when a client is set.
	 */
	public Statistic create() {
		Statistic st = Statistic.obtain();
		
		Log.i("MONITOR", "Apn name : " + mApnName);
		st.setValue(0, mApnName);
		st.setValue(1, System.currentTimeMillis() / 1000L);
		st.setValue(6, "0");
		st.setValue(7, "");
		st.setValue(19, mRunMode);
		if (client != null) {
			st.setValue(2, client.getAppId());
			st.setValue(3, client.getVersion());
			st.setValue(4, client.getBuild());
			st.setValue(5, client.getQUA());
		}

		return st;
	}


	/**
	 * Removes any pending periodic flush before queuing an immediate one. The handler then
	 * reschedules, so the interval restarts from this flush.
	 */
	public void flush() {
		thread.getHandler().removeMessages(MSG_FLUSH);
		thread.getHandler().sendEmptyMessage(MSG_FLUSH);
	}

	public void forceDeliver(){
		this.force = true;
	}
	
	/**
	 * Builds a w.cgi URL from the stored IP:port, or returns null when none is set, which makes
	 * doSend skip the backup.
	 */
	public String getBackupServerUrl() {
		return backupServerIPPort == null ? null : "http://"
				+ backupServerIPPort + "/w.cgi";
	}

	public Client getClient() {
		return this.client;
	}

	public int getCountLimit() {
		return this.countLimit;
	}

	public int getFrequency() {
		return this.sampleRate;
	}

	public long getInterval() {
		return interval;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public boolean handleMessage(Message msg) {
		// After each MSG_FLUSH it schedules the next one, which keeps the periodic cycle going.
		if (msg.what == MSG_FLUSH) {
			Log.i("MONITOR", "Begin MSG_FLUSH");
			doFlush();
			prepareNextFlush();
			Log.i("MONITOR", "End MSG_FLUSH");
		} else if (msg.what == MSG_REPORT) {
			Log.i("MONITOR", "Begin MSG_REPORT");
			Statistic st = (Statistic) msg.obj;
			this.requestCount++;

			// Sampling: only every freq-th statistic is kept
			int freq = getFrequency();
			// With freq 10, requests 10, 20 and 30 are kept and the rest are dropped. A freq of 1
			// or less keeps every record.
			boolean isReport = (freq > 1 ? this.requestCount % freq == 0
					: true);

			Log.i("MONITOR", "isReport = " + isReport);

			if (isReport) {
				int size = this.reportBuffer.add(st);
				Log.i("MONITOR", "count limit = " + getCountLimit());
				// Reaching countLimit flushes at once, and the periodic flush keeps its own
				// schedule.
				if(size >= getCountLimit()){
					doFlush();
				}
			}
			Log.i("MONITOR", "End MSG_REPORT");
		}
		return true;
	}

	/**
	 * Reads the interval when scheduling, so setInterval takes effect from the next scheduled
	 * flush.
	 */
	private void prepareNextFlush() {
		thread.getHandler().sendEmptyMessageDelayed(MSG_FLUSH, getInterval());
	}

	public void setBackupServerIPPort(String backupServerIPPort) {
		this.backupServerIPPort = backupServerIPPort;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public void setCountLimit(int limit) {
		this.countLimit = limit;
	}

	public void setFrequency(int freq) {
		this.sampleRate = freq;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setRunMode(int mode_){
		mRunMode = mode_;
	}

	public void setServerUrl(String url) {
		this.serverUrl = url;
	}
	
	/**
	 * Builds an ampersand-joined key=value string and caches it in mDeviceInfo, which doReport
	 * encodes. It stores an empty string when there is no context or any checked value is null.
	 */
	public String updateDeviceInfo(){
		
		if(sContext == null){
			mDeviceInfo = "";
			return mDeviceInfo;
		}
		WindowManager wm = (WindowManager)sContext.getSystemService(Context.WINDOW_SERVICE); 
		TelephonyManager tm = (TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE); 
		DisplayMetrics display = new DisplayMetrics();
		if((display != null)&&(wm != null))
		wm.getDefaultDisplay().getMetrics(display);
		
		StringBuilder sb = new StringBuilder();
		
		if((sb == null)||(tm == null)||(tm.getDeviceId()==null)||(mApnName == null)||
		(display == null)||("mounted" == null)||(Environment.getExternalStorageState() == null)||
		(android.os.Build.MODEL == null)||(android.os.Build.VERSION.RELEASE == null)||
		(android.os.Build.MANUFACTURER == null))
		{
			mDeviceInfo = "";
		}else{
			sb.append("imei").append('=').append(tm.getDeviceId()).append('&');
			sb.append("model").append('=').append(android.os.Build.MODEL).append('&');
			sb.append("os").append('=').append(android.os.Build.VERSION.RELEASE).append('&');
			sb.append("apilevel").append('=').append(android.os.Build.VERSION.SDK_INT).append('&');
			// network is wifi only when mApnName is exactly wifi; any other name reports wan.
			sb.append("network").append('=').append(mApnName.equals("wifi") ? "wifi" : "wan").append('&');
			// sdcard is 1 when the external storage state is mounted, otherwise 0.
			sb.append("sdcard").append('=').append( "mounted".equals( Environment.getExternalStorageState() ) ? 1 : 0).append('&');
			sb.append("sddouble").append('=').append("0").append('&');
			sb.append("display").append('=').append(display.widthPixels+"*"+display.heightPixels).append('&');
			sb.append("manu").append('=').append(android.os.Build.MANUFACTURER).append('&');
			mDeviceInfo  = sb.toString();
		}

		return mDeviceInfo;
	
	}

	/**
	 * On a connectivity change it sets mApnName to wifi for a Wi-Fi network, otherwise to the
	 * network's extra info. A RuntimeException from getActiveNetworkInfo is ignored, and a null
	 * active network leaves the previous name.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectivityManager = (ConnectivityManager)sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				mApnName = "wifi";
			}

			
			NetworkInfo activeNetInfo=null;
			try {
				activeNetInfo = connectivityManager.getActiveNetworkInfo();
			}
			catch(RuntimeException re)  {   
			}
			
			if (activeNetInfo != null) {
				mApnName =  (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : activeNetInfo.getExtraInfo());
			}
		}
	}
}
