/*
 * Static entry points of the push client. Public methods either queue a Runnable through
 * common.b_2.a, or build a net.b_2 request and call a() on it directly. Every URL is the prefix
 * from j.b joined to a path by c(Context, String). Throttling goes through a(String), which
 * records the current time under a key and reports whether an hour has passed. The static fields b
 * and c hold the last joined tag string and the last value read from j.k.
 */
package com.lorravik.push.common;

import android.content.Context;
import android.text.TextUtils;

import com.lorravik.push.AuthSmsCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class d {

	final static String a = d.class.getSimpleName();

	static String b = "";
	static String c = "";

	public static z a(Context context) {

		// ret goes to callback e and is returned after a() is called on the request. The log line
		// records ret as it stands at that moment.
		final z ret = new z();

		List<com.lorravik.push.net.a_2> params = new ArrayList();
		params.add(new com.lorravik.push.net.a_2("app", com.lorravik.push.util.j.c(context)));

		String uri = c(context,String.format("/api/q/a/%s", com.lorravik.push.util.j.a(context)));

		new com.lorravik.push.net.b_2(uri, params, new e(ret)).a();

		com.lorravik.push.util.g.a(a, ret.toString());
		return ret;
	}

	public static void a(Context context, String alias) {
		// An alias flagged by util.b_2.a becomes "", so the equals call below always has a
		// non-null receiver.
		if (com.lorravik.push.util.b_2.a(alias)) {
			alias = "";
			com.lorravik.push.util.g.a(a, "alias is null , please fix it !");
		}
		
		// a("alias_lasttime") runs first on every call, so it refreshes the stored time whenever
		// it returns true. The alias is queued again after an hour, or when it differs from the
		// value stored under "mpush_shared_alias".
		if (a("alias_lasttime")
				|| !alias.equals((String) com.lorravik.push.util.i.b(
						"mpush_shared_alias", ""))) {
			com.lorravik.push.common.b_2.a(new f(alias, context));
		}
	}

	public static void a(Context context, String mobile, int time, AuthSmsCallBack callBack) {

		// Bad input is reported to the caller's thread at once through callBack, with no task
		// queued. A time of 0 is accepted.
		if (mobile == null || mobile.length() == 0 || time < 0) {
			callBack.callBack(new Exception("参数不合法"), null);
			return;

		}

		// v takes a Handler, so u is one; it wraps callBack for the response.
		u cb = new u(callBack);

		v task = new v(mobile,time,context,cb);
		com.lorravik.push.common.b_2.a(task);
	
	}

	public static void a(Context context, Map customViews) {
		if (com.lorravik.push.util.b_2.a(customViews)) {
			com.lorravik.push.util.g.b(a, "custonViews is null");
		} else {
			o task = new o(customViews,context);
			com.lorravik.push.common.b_2.a(task);
		}
	}



	public static void a(Context context, boolean force) {

		// force skips the j.a check keyed by "statis-set-lastTime".
		if (force || com.lorravik.push.util.j.a("statis-set-lastTime", context)) {
			com.lorravik.push.common.b_2.a(new q(context));
		}

	}

	public static void a(Context context, boolean enable, String... tags) {

		i task = new i(context,enable,tags);
		com.lorravik.push.common.b_2.a(task);

	}

	public static void a(Context context, String... tags) {
		// This check runs before queueing, so the caller gets the exception directly. a(Context,
		// boolean, String...) does no such check, and an empty set fails later inside i.run.
		if (tags == null || tags.length == 0) {
			throw new RuntimeException("[mpush] tag is null");
		}

		h deleteTagTask = new h(tags,context);
		com.lorravik.push.common.b_2.a(deleteTagTask);

	}
	
	/**
	 * 判断给定key上次操作是否已经超过一小时
	 * 
	 * @param key
	 * @return
	 */
	public static boolean a(String key) {
		// Example: if the stored time is 1,800,000 ms old, it returns false and leaves the stamp
		// unchanged, so the hour still counts from the earlier send. At 3,600,000 ms or more it
		// returns true and stores now. A difference of 0, as when i.b returns the default
		// currentTime, also returns true.
		long currentTime = System.currentTimeMillis();
		long lastTime = (Long) com.lorravik.push.util.i.b(key,
				currentTime);
		if (currentTime - lastTime < 3600000
				&& currentTime - lastTime != 0) {
			return false;
		}
		com.lorravik.push.util.i.a(key, currentTime);
		return true;
	}

	public static void b(Context context) {

		com.lorravik.push.common.b_2.a(new s(context));
	}
	
	

	public static void b(Context context, boolean ignore) {
		com.lorravik.push.util.g.a(a, "ignore " + ignore);
		com.lorravik.push.common.b_2.a(new l(ignore,context));
	}

	static String c(Context context,String uriPart) {

		String host = com.lorravik.push.util.j.b(context);
		
		return host+uriPart;
	}

	public static void c(Context context) {

		// x is queued only when util.b_2.a flags the value of "mpush_statis_only".
		if (com.lorravik.push.util.b_2.a(com.lorravik.push.util.e.d("mpush_statis_only"))) {
			com.lorravik.push.common.b_2.a(new x(context));
		}

	}

	static void c(final Context context,boolean enable, String... tags) {

		if (tags == null || tags.length == 0) {
			throw new RuntimeException("[mpush] tag is null");
		}

		// Within the hour window, enabling an unchanged tag set sends nothing. Tags are joined
		// each followed by a comma, so ["ab","c"] gives "ab,c," and ["a","bc"] gives "a,bc,".
		if (enable && !a("tags_lasttime")) {

			String lastTags = (String) com.lorravik.push.util.i
					.b("mpush_shared_tags", "");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < tags.length; i++) {
				sb.append(tags[i]).append(',');
			}
			d.b = sb.toString();
			if (lastTags.equals(d.b)) {
				return;
			}
		}

		// Disable requests skip the dedup above and are always sent; every tag becomes its own
		// "tag" parameter.
		List<com.lorravik.push.net.a_2> params = new ArrayList();
		for (String tag : tags) {
			params.add(new com.lorravik.push.net.a_2("tag", tag));
		}

		params.add(new com.lorravik.push.net.a_2("off", enable ? "0" : "1"));
		params.add(new com.lorravik.push.net.a_2("app", com.lorravik.push.util.j
				.c(context)));

		String uri = c(context,String.format("/api/dv/%s/tag",
				com.lorravik.push.util.j.a(context)));

		new com.lorravik.push.net.b_2(uri, params, new j(tags,enable)).a();

	}

	public static void d(final Context context) {

		com.lorravik.push.util.g.a(a, "try to upload appList");

		// c is static, so it keeps the last value read even when nothing is sent.
		c = com.lorravik.push.util.j.k(context);

		// Nothing is sent when the value is empty or equals the one stored under
		// "mpush_shared_applist" (default "0").
		if (TextUtils.isEmpty(c)
				|| c.equals(com.lorravik.push.util.i
						.b("mpush_shared_applist", "0"))) {
			return;
		}

		List<com.lorravik.push.net.a_2> params = new ArrayList();
		params.add(new com.lorravik.push.net.a_2("apps", c));
		String uri = c(context,String.format("/api/collect/app/%s",
				com.lorravik.push.util.j.a(context)));
		new com.lorravik.push.net.b_2(uri, params, new k()).a();

	}

	public static void e(final Context context) {

		// When util.h.d(context) is true, queues s via b(context), then the statistics task with
		// force false, then n, in that order.
		if (com.lorravik.push.util.h.d(context)) {
			b(context);

			a(context, false);

			com.lorravik.push.common.b_2
					.a(new n(context));
		}

	}

	static void h(final Context context) {
		com.lorravik.push.util.g.a(a,
				String.format("try upload basic info"));
		int appVersion = com.lorravik.push.util.j.e(context);
		String operator = com.lorravik.push.util.h.c(context);
		if (com.lorravik.push.util.b_2.a(operator)) {
			operator = "0";
		}
		String appkey = com.lorravik.push.util.j.c(context);
		String appVer = appVersion + "";
		String version = "1.7.2";
		String delay = "" + com.lorravik.push.util.i.b("mpush_shared_line_error", 0);
		String net = com.lorravik.push.util.h.b(context);

		String oldstring = (String) com.lorravik.push.util.i.b("Statis_string",
				"");
		// Builds a pipe-joined fingerprint. For example, operator "0", appkey "k", appVer "3", sdk
		// "1.7.2", delay "0" and net "n" give "0|k|3|1.7.2|0|n".
		String newstring = operator + "|";
		newstring += appkey + "|";
		newstring += appVer + "|";
		newstring += version + "|";
		newstring += delay + "|";
		newstring += net;

		if (!newstring.equals(oldstring)) {

			List<com.lorravik.push.net.a_2> params = new ArrayList();
			params.add(new com.lorravik.push.net.a_2("operator", operator));
			params.add(new com.lorravik.push.net.a_2("app", appkey));
			params.add(new com.lorravik.push.net.a_2("appver", appVer));
			params.add(new com.lorravik.push.net.a_2("sdkver", version));
			params.add(new com.lorravik.push.net.a_2("reconnect", delay));
			params.add(new com.lorravik.push.net.a_2("net", net));

			// The fingerprint is stored before the request is sent, so a request that fails is not
			// repeated until one of the fields changes.
			com.lorravik.push.util.i
					.a("Statis_string", newstring);
			String uri = c(context,String.format("/api/statis/%s",
					com.lorravik.push.util.j.a(context)));
			new com.lorravik.push.net.b_2(uri, params, new r()).a();

		}
	}

	static void i(final Context context) {

		List<String> tag_errors = (List<String>) com.lorravik.push.util.e
				.b("mpush_db_tag_error");

		if (!com.lorravik.push.util.b_2.a(tag_errors)) {
			String[] tags = new String[tag_errors.size()];
			for (int i = 0; i < tag_errors.size(); i++) {
				// Strips the key prefix, so "mpush_db_tag_news" becomes "news". The tags are then
				// resent with enable true, which goes through c's hour window and dedup.
				tags[i] = tag_errors.get(i).replace("mpush_db_tag_", "");
			}

			c(context,true, tags);
		}
	}

}
