package com.lorravik.push.common;

/**
 * The tag answer. On success an enabled tag set is kept as "mpush_shared_tags" (joined as d.c
 * joins them) and the tags' error marks are cleared; on failure each tag is marked
 * "mpush_db_tag_error" so that d.i sends it again.
 */
final class j implements com.lorravik.push.net.c {

	final String[] a;
	final boolean b;

	j(String[] tags, boolean enable) {
		this.a = tags;
		this.b = enable;
	}

	@Override
	public void a(String body) {
		StringBuffer sb = new StringBuffer();
		for (String tag : a) {
			sb.append(tag).append(',');
			com.lorravik.push.util.e.a("mpush_db_tag_" + tag, "");
		}
		if (b) {
			com.lorravik.push.util.i.a("mpush_shared_tags", sb.toString());
		}
	}

	@Override
	public void b(String error) {
		com.lorravik.push.util.g.b(d.a, "set tags failed: " + error);
		for (String tag : a) {
			com.lorravik.push.util.e.a("mpush_db_tag_" + tag, "mpush_db_tag_error");
		}
	}
}
