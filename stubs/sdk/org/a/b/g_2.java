/*
 * Replacement of the obfuscated XMPP client class org.a.b.g_2 (a data form field) handing on to
 * Smack 4.4.8 (written from the app's calls): a Smack FormField.
 */
package org.a.b;

import org.jivesoftware.smackx.xdata.FormField;

public class g_2 {
	private final FormField field;

	g_2(FormField field) {
		this.field = field;
	}

	/** The field type as written in the form, e.g. "hidden", "boolean", "jid-multi". */
	public String e() {
		return field.getType() == null ? null : field.getType().toString();
	}

	/** The field's variable name, or null. */
	public String g() {
		return field.getFieldName();
	}
}
