package com.tencent.wns.access;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * One HTTP request at a time, directly or through the system's proxy.
 */
public class Http {

	public enum HttpProxyMode {
		NeverTry, Direct, ViaProxy
	}

	public enum HttpProxy {
		/** the system's proxy (http.proxyHost / http.proxyPort), if one is set */
		Default;

		/**
		 * The properties are read on each call, so a proxy set later applies to the next request.
		 * An unset or empty host means a direct connection, and a missing port means 80.
		 */
		Proxy toProxy() {
			String host = System.getProperty("http.proxyHost");
			if (host == null || host.length() == 0) {
				return Proxy.NO_PROXY;
			}
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.getInteger("http.proxyPort", 80)));
		}
	}

	/**
	 * GET sends the query after the url, POST sends it as the body.
	 *
	 * @return the HTTP status code, or -1 when no answer came
	 */
	public static int doRequest(String url, String method, String query, boolean followRedirects,
			HttpProxy proxy, int connectTimeout, int readTimeout, String host) {
		HttpURLConnection conn = null;
		try {
			boolean isGet = "GET".equals(method);
			// The query is appended as given, so it must already be URL-encoded; a null query
			// sends the bare url.
			URL target = new URL(isGet && query != null ? url + "?" + query : url);
			// A null proxy connects directly.
			conn = (HttpURLConnection) target.openConnection(proxy == null ? Proxy.NO_PROXY : proxy.toProxy());
			conn.setRequestMethod(method);
			conn.setInstanceFollowRedirects(followRedirects);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (host != null) {
				conn.setRequestProperty("Host", host);
			}
			// The body must be written before getResponseCode sends the request; it goes out as
			// UTF-8 form data.
			if (!isGet && query != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// Every status is returned as it is, including 3xx when followRedirects is false; only
			// an exception gives -1.
			return conn.getResponseCode();
		} catch (Exception e) {
			Log.w("Http", "request to " + url + " failed: " + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Only 200 counts; other 2xx codes such as 204 do not.
	 */
	public static boolean isSuccess(int code) {
		return code == HttpURLConnection.HTTP_OK;
	}
}
