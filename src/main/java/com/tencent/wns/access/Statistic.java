package com.tencent.wns.access;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One report: 20 fields, set by number. Records come from a pool and go back to it.
 */
public class Statistic {
	/** the field names, by field number, as the report server reads them */
	private static final String[] FIELDS = { "apn", "timestamp", "appid", "releaseversion", "build", "qua",
			"uin", "detail", "useractioncode", "useractionseq", "accessid", "flag", "modecode", "modeltime",
			"reason", "stack", "time", "url", "connection", "runmode" };
	/**
	 * At most 64 records are kept for reuse; a record recycled beyond that is left to the GC.
	 */
	private static final int POOL_SIZE = 64;
	private static final List<Statistic> pool = new ArrayList<Statistic>();

	private final String[] values = new String[FIELDS.length];

	private Statistic() {
	}

	/**
	 * Returns the last record recycled, or a new one when the pool is empty; either way every
	 * value is null.
	 */
	public static Statistic obtain() {
		synchronized (pool) {
			if (!pool.isEmpty()) {
				return pool.remove(pool.size() - 1);
			}
		}
		return new Statistic();
	}

	public void recycle() {
		// Values are cleared before pooling so that a reused record never carries fields from an
		// earlier report.
		Arrays.fill(values, null);
		synchronized (pool) {
			if (pool.size() < POOL_SIZE) {
				pool.add(this);
			}
		}
	}

	/**
	 * index is a field number from 0 to 19, as in FIELDS; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setValue(int index, long value) {
		values[index] = String.valueOf(value);
	}

	public void setValue(int index, String value) {
		values[index] = value;
	}

	public static String utf8encode(String value) {
		if (value == null) {
			// An unset field is written as an empty value, e.g. uin_1=.
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Appends the count and every field of each record (name_n=value, n from 1) to the head.
	 */
	public static String format(StringBuilder head, List<Statistic> reports) {
		// head is changed as well as returned. With two records this appends
		// &count=2&apn_1=...&runmode_1=...&apn_2=...&runmode_2=..., 40 fields in all.
		head.append("&count=").append(reports.size());
		for (int n = 1; n <= reports.size(); n++) {
			String[] values = reports.get(n - 1).values;
			for (int i = 0; i < FIELDS.length; i++) {
				head.append('&').append(FIELDS[i]).append('_').append(n).append('=').append(utf8encode(values[i]));
			}
		}
		return head.toString();
	}
}
