/*
 * Replacement of the obfuscated XMPP client class org.a.b.f_2 (a data form, XEP-0004) handing on to
 * Smack 4.4.8 (written from the app's calls): a form received from the server (Smack Form), or the
 * answer form made from it (Smack FillableForm) that is filled in and sent back.
 */
package org.a.b;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jivesoftware.smackx.xdata.form.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class f_2 {
	private final Form form;
	private final FillableForm answer;

	public f_2(Form form) {
		this(form, null);
	}

	private f_2(Form form, FillableForm answer) {
		this.form = form;
		this.answer = answer;
	}

	/** The answer form to send, or null for a received form. */
	public FillableForm getSmackAnswerForm() {
		return answer;
	}

	/** The fields of the form. */
	public Iterator<g_2> a() {
		DataForm data = answer != null ? answer.getDataForm() : form.getDataForm();
		List<g_2> fields = new ArrayList<g_2>();
		for (FormField field : data.getFields()) {
			fields.add(new g_2(field));
		}
		return fields.iterator();
	}

	/** Makes the answer form for this form. */
	public f_2 f() {
		return new f_2(form, form.getFillableForm());
	}

	/** Answers the field with the value(s) the received form gave it (if it gave any). */
	public void setDefaultAnswer(String variable) {
		FormField field = form.getField(variable);
		if (field == null) {
			throw new IllegalArgumentException("Couldn't find a field for the specified variable.");
		}
		if (field.hasValueSet()) {
			answer.write(field);
		}
	}

	public void a(String variable, List<String> values) {
		answer.setAnswer(variable, values);
	}

	public void a(String variable, boolean value) {
		answer.setAnswer(variable, value);
	}
}
