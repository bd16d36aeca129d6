/*
 * Fetches a remote control policy over HTTP at most once per stored interval and writes its
 * settings into local storage. The static a(Context) checks the interval with b(Context), calls
 * c(Context), builds the URL, downloads the body and hands it to b(String). That parser fills up
 * to four optional sections: a_2 for general limits, inner b for sampling values, c for a
 * key-to-long map, and the separately declared com.qihoo.sdk.report.b.b built from the "l" value.
 * Each section present is then pushed through the f, QHStatAgent and e.c calls, and every
 * exception is logged and swallowed.
 */
package com.qihoo.sdk.report.b;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.a.f;
import com.qihoo.sdk.report.a.g;
import com.qihoo.sdk.report.a.o;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class a {

	private String a_3;
	private a_2 b_3;
	private b c_3;
	private com.qihoo.sdk.report.b.b d;
	private c e;

	public c a() {
		return e;
	}

	public void a(c e) {
		this.e = e;
	}

	public void a(String a_3) {
		this.a_3 = a_3;
	}

	public a_2 b() {
		return b_3;
	}

	public void a(a_2 b_3) {
		this.b_3 = b_3;
	}

	public b c() {
		return c_3;
	}

	public void a(b c_3) {
		this.c_3 = c_3;
	}

	public com.qihoo.sdk.report.b.b d() {
		return d;
	}

	public void a(com.qihoo.sdk.report.b.b d) {
		this.d = d;
	}

	/**
	 * Never returns null. An empty string, "e", "{}" or JSON that fails to parse gives a policy
	 * with unset sections, and a parse failure part-way keeps whatever was set before it.
	 */
	public static a b(String json) {
		a policy = new a();
		try {
			if (!TextUtils.isEmpty(json)
				&& !json.equalsIgnoreCase("e")
				&& !json.equalsIgnoreCase("{}")) {
			  JSONObject jsonObject = new JSONObject(json);
			policy.a(g.b(jsonObject, "a", ""));
			// "l" defaults to -1 when the key is absent.
			policy.a(
				new com.qihoo.sdk.report.b.b(
					g.a(jsonObject, "l", (long) -1).longValue()));
			// Sections that are absent stay null, so a(Context) skips them.
			if (jsonObject.has("s")) {
				policy.a(b.a(
					jsonObject.getJSONObject("s")));
			}
			if (jsonObject.has("g")) {
				policy.a(a_2.a(
					jsonObject.getJSONObject("g")));
			}
			if (jsonObject.has("t")) {
				policy.a(c.a(
					jsonObject.getJSONObject("t")));
			}
		}
		} catch (JSONException e) {
			com.qihoo.sdk.report.a.c.a("Control", "", e);
		}
		return policy;
	}

	public static void a(Context context) {
		try {
			if (!b(context)) {
				return;
			}
			// Runs before the request, so it takes effect even if the download or parsing below
			// throws.
			c(context);

			boolean isBeta = QHConfig.isBetaVersion(context);
			String channel = com.qihoo.sdk.report.a.c.f(context);
			if (isBeta) {
				channel += "_beta";
			}
			// For channel "xyz" on a beta build the path is f.d_3 + "xyz_beta.html?m2=" + the
			// value from c.l(context).
			String url = f.d_3 + channel + ".html" + "?m2=" + com.qihoo.sdk.report.a.c.l(context);

			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			com.qihoo.sdk.report.a.c.a("Control", url + " : " + statusCode);
			// Only 2xx responses are parsed; any other status is just logged.
			Boolean success = statusCode >= 200 && statusCode < 300;
			if (success) {
				String res = EntityUtils.toString(response.getEntity());
				com.qihoo.sdk.report.a.c.a("Control", res);

				a policy = b(res);
				if (policy != null) {
					if (policy.b() != null) {
						// The "r" value, default 1, is narrowed to int for the default report
						// policy; the remaining fields go to their f setters one by one.
						QHStatAgent.setDefaultReportPolicy(context,
								(int) policy.b().a);
						f.b(
								context,
								policy.b().e);
						f.c(
								context,
								policy.b().m);
						f.d(
								context,
								policy.b().k);
						f.e(
								context,
								policy.b().g_2);
						f.f(
								context,
								policy.b().h);
						f.g(
								context,
								policy.b().i);
						f.h(
								context,
								policy.b().j);
						f.i(
								context,
								policy.b().l);
						f.j(
								context,
								policy.b().n);
						f.k(
								context,
								policy.b().o);
						f.l(
								context,
								policy.b().p);
					}
					// "activity", plan A and plan B take the inner b's a(), b() and c() values in
					// that order.
					if (policy.c() != null) {
						f.a(
								context,
								"activity",
								policy.c()
										.a());
						f.a(
								context,
								QHStatAgent.SamplingPlan.A.name(),
								policy.c()
										.b());
						f.a(
								context,
								QHStatAgent.SamplingPlan.B.name(),
								policy.c()
										.c());
						// Reads back the "activity" value just stored and calls e.c.a for
						// "activity" when the check is false.
						if (!f.c(context, "activity")) {
							com.qihoo.sdk.report.e.c.a(context, "activity");
						}
					}

					if (!policy.d().a()) {
						f.m(context,
								policy.d().b());
						com.qihoo.sdk.report.e.c.a(
								context,
								policy.d());
						// Each flag number is paired with a record name, and e.c.a is called for
						// every flag that a(int) reports as not set.
						if (!policy.d().a(12)) {
							com.qihoo.sdk.report.e.c.a(context, "terminate");
						}
						if (!policy.d().a(11)) {
							com.qihoo.sdk.report.e.c.a(context, "activity");
						}
						if (!policy.d().a(16)) {
							com.qihoo.sdk.report.e.c.a(context, "event");
						}
						if (!policy.d().a(17)) {
							com.qihoo.sdk.report.e.c.a(context, "social");
						}
					}

					// Every entry of the "t" map is stored under its own key.
					if (policy.a() != null) {
						HashMap values = policy.a()
								.a();
						Iterator iterator = values.keySet().iterator();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							f.b(context, key, (Long) values.get(key));
						}
					}

					com.qihoo.sdk.report.a.c.a("Control", "over");
				}
			}
		} catch (Exception e) {
			com.qihoo.sdk.report.a.c.a("Control", "", e);
		}
	}

	private static boolean b(Context context) {
		// Example: 24 becomes 86400 seconds, while 7200 is already at least 3600 and is kept as
		// is.
		long hour = f.h(context);
		// values below 3600 are taken as hours and converted to seconds
		if (hour < 3600) {
			hour = hour * 3600;
		}
		return o.a(context, o.a.ControlUpdateTime.name(), hour);
	}

	private static void c(Context context) {
		o.a(context, o.a.ControlUpdateTime.name());
	}

	/**
	 * Holds the "g" section as sixteen long fields, with a default used for each key the JSON
	 * lacks.
	 */
	public static class a_2 {
		private long a;
		private long b;
		private long c;
		private long d;
		private long e;
		private long f;
		private long m;
		private long g_2;
		private long h;
		private long i;
		private long j;
		private long l;
		private long k;
		private long n;
		private long o;
		private long p;

		public void a(long a) {
			this.a = a;
		}

		public void b(long b) {
			this.b = b;
		}

		public void c(long c) {
			this.c = c;
		}

		public void d(long d) {
			this.d = d;
		}

		public void e(long e) {
			this.e = e;
		}

		public void f(long f) {
			this.f = f;
		}

		public void g(long g_2) {
			this.g_2 = g_2;
		}

		public void h(long h) {
			this.h = h;
		}

		public void i(long i) {
			this.i = i;
		}

		public void j(long j) {
			this.j = j;
		}

		public void k(long k) {
			this.k = k;
		}

		public void l(long l) {
			this.l = l;
		}

		public void m(long m) {
			this.m = m;
		}

		public void n(long n) {
			this.n = n;
		}

		public void o(long o) {
			this.o = o;
		}

		public void p(long p) {
			this.p = p;
		}

		/**
		 * Keys do not always match setter names: "t" goes to m, "s" to g_2, "rt" to k and "rp" to
		 * l. Example defaults: "BG" is 8*60*60 = 28800, "b" is 2097152 and "ms" is 52428800.
		 */
		public static a_2 a(JSONObject jsonObject) {
			a_2 config = new a_2();
			config.a(
				g.a(jsonObject, "r", (long) 1).longValue());
			config.b(
				g.a(jsonObject, "G2", (long) 600));
			config.c(
				g.a(jsonObject, "G3", (long) 300));
			config.d(
				g.a(jsonObject, "G4", (long) 180));
			config.e(
				g.a(jsonObject, "BG", (long) (8 * 60 * 60)));
			config.f(
				g.a(jsonObject, "W", (long) 60));
			config.m(
				g.a(jsonObject, "t", (long) 24));
			config.g(
				g.a(jsonObject, "s", (long) 30 * 1000));
			config.h(
				g.a(jsonObject, "p", (long) (5 * 1024)));
			config.i(
				g.a(jsonObject, "b", (long) (2 * 1024 * 1024)));
			config.j(
				g.a(jsonObject, "ms", (long) (50 * 1024 * 1024)));
			config.k(
				g.a(jsonObject, "rt", (long) 1));
			config.l(
				g.a(jsonObject, "rp", (long) 1234));
			config.n(
				g.a(jsonObject, "fb", (long) 0));
			config.o(
				g.a(jsonObject, "me", (long) 100));
			config.p(
				g.a(jsonObject, "tm", (long) 30));
			return config;
		}
	}

	/**
	 * Holds the "t" section as a map from each JSON key to its long value.
	 */
	public static class c {
		private HashMap a;

		public HashMap a() {
			return a;
		}

		public static c a(JSONObject jsonObject) {
			c config = new c();
			config.a = new HashMap();
			Iterator iterator = jsonObject.keys();

			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				try {
					// A value that getLong cannot read throws, is logged, and only that key is
					// left out; the loop goes on.
					config.a.put(key, jsonObject.getLong(key));
				} catch (JSONException e) {
					com.qihoo.sdk.report.a.c.a("Control", "", e);
				}
			}
			return config;
		}
	}

	/**
	 * Holds the "s" section: "a" defaults to 0, "ea" and "eb" to 100.
	 */
	public static class b {
		private long a;
		private long b;
		private long c;

		public long a() {
			return a;
		}

		public void a(long a) {
			this.a = a;
		}

		public long b() {
			return b;
		}

		public void b(long b) {
			this.b = b;
		}

		public long c() {
			return c;
		}

		public void c(long c) {
			this.c = c;
		}

		public static b a(JSONObject jsonObject) {
			b config = new b();
			config.a(g.a(jsonObject, "a", 0L));
			config.b(
				g.a(jsonObject, "ea", 100L));
			config.c(
				g.a(jsonObject, "eb", 100L));
			return config;
		}
	}

}
