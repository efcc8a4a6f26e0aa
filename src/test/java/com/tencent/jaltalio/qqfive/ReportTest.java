package com.tencent.jaltalio.qqfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.jaltalio.mic.MonitorReport;
import com.sun.net.httpserver.HttpServer;
import com.tencent.wns.access.AccessCollector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/** each request the report server got: "METHOD path Host-header data" */
	final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	HttpServer server;
	String url;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String data = exchange.getRequestURI().getRawQuery();
			if ("POST".equals(exchange.getRequestMethod())) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				data = body.toString("UTF-8");
			}
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ exchange.getRequestHeaders().getFirst("Host") + " " + data);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, -1);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();

		QQFive game = Hall.start(new Intent(Intent.ACTION_MAIN));
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866000000000001");
		MonitorReport.CreateReportInstance();
		AccessCollector.getInstance().setServerUrl(url + "/w.cgi");
		MonitorReport.SetSampleRate(1);
		MonitorReport.SetCountLimited(1);
	}

	@After
	public void stop() {
		AccessCollector.getInstance().setBackupServerIPPort(null);
		server.stop(0);
	}

	static void report(String accessId) {
		MonitorReport.ReportData(accessId, 1, 0, "from", 2, 30, 4, "report", "stack", 50, "http://a/b", 6, 7);
	}

	/** waits until the collector's thread has done what it was given */
	static void idleCollector() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle();
			}
		}
	}

	String next() throws InterruptedException {
		idleCollector();
		return requests.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void clientValuesInEachReport() throws Exception {
		MonitorReport.SetAppID(2108417);
		MonitorReport.SetBuildVersion("b42");
		MonitorReport.SetQUA("V1_AND_QQFIVE");
		MonitorReport.SetReleaseVersion("1.0.0");
		MonitorReport.SetReportInterval(60000);
		assertEquals(2108417, MonitorReport.GetAppID());
		assertEquals("b42", MonitorReport.GetBuildVersion());
		assertEquals("V1_AND_QQFIVE", MonitorReport.GetQUA());
		assertEquals("1.0.0", MonitorReport.GetReleaseVersion());
		assertEquals(1, MonitorReport.GetCountLimited());
		assertEquals(60000, MonitorReport.GetReportInterval());
		assertEquals(1, MonitorReport.GetSampleRate());

		report("one");
		String request = next();
		assertTrue(request, request.startsWith("GET /w.cgi 127.0.0.1:"));
		for (String field : new String[] { "device=", "deviceinfo=imei%3D866000000000001%26model%3D", "sdkversion=2.0+ACO", "frequency=1",
				"count=1", "appid_1=2108417", "releaseversion_1=1.0.0", "build_1=b42", "qua_1=V1_AND_QQFIVE",
				"accessid_1=one", "connection_1=1", "flag_1=0", "modecode_1=2", "modeltime_1=30", "reason_1=4",
				"stack_1=stack", "time_1=50", "url_1=http%3A%2F%2Fa%2Fb", "useractioncode_1=6",
				"useractionseq_1=7" }) {
			assertTrue(field, request.contains(field));
		}

		AccessCollector.Client client = AccessCollector.getInstance().getClient();
		client.setSyncAppId(9);
		Parcel parcel = Parcel.obtain();
		client.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(client.toString(), AccessCollector.Client.CREATOR.createFromParcel(parcel).toString());
	}

	@Test
	public void keepsEverySampleRateReportAndPostsTheBatch() throws Exception {
		MonitorReport.SetSampleRate(2);
		MonitorReport.SetCountLimited(2);
		for (int i = 1; i <= 4; i++) {
			report("r" + i);
		}
		String request = next();
		assertTrue(request, request.startsWith("POST /w.cgi"));
		assertTrue(request.contains("frequency=2&count=2&"));
		assertTrue(request.matches(".*accessid_1=r1.*accessid_2=r3.*|.*accessid_1=r2.*accessid_2=r4.*"));
		assertNull(requests.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void timedFlushSendsWhatIsHeld() throws Exception {
		MonitorReport.SetCountLimited(10);
		MonitorReport.SetReportInterval(1000);
		AccessCollector.getInstance().flush();
		report("timed");
		idleCollector();
		assertNull(requests.poll(200, TimeUnit.MILLISECONDS));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		String request = next();
		assertTrue(request, request.contains("count=1&") && request.contains("accessid_1=timed"));
	}

	@Test
	public void failedBatchIsKeptAndBackupTried() throws Exception {
		AccessCollector.getInstance().setServerUrl(url + "/fail");
		report("kept");
		assertTrue(next().startsWith("GET /fail"));
		idleCollector();
		requests.clear();

		AccessCollector.getInstance().setServerUrl(url + "/w.cgi");
		report("next");
		String request = next();
		assertTrue(request, request.contains("count=2&") && request.contains("accessid_1=next")
				&& request.contains("accessid_2=kept"));

		AccessCollector.getInstance().setServerUrl(url + "/fail");
		AccessCollector.getInstance().setBackupServerIPPort("127.0.0.1:" + server.getAddress().getPort());
		report("backup");
		do {
			request = next();
		} while (request.startsWith("GET /fail"));
		assertTrue(request, request.startsWith("GET /w.cgi wspeed.qq.com ") && request.contains("accessid_1=backup"));
	}
}
