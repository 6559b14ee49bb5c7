/*
 * Binds a list of work-notification records to recycled card views, picking colours, texts and
 * visible sections from the record's type, cancel state, charge, label/content rows, cash-back
 * text and map destination. getView does the binding and calls buildJobText and buildPhoneText to
 * make tappable text. Taps go to four optional listener fields. Each field is read only when the
 * tap happens, so a listener can be set before or after rows are bound.
 */
package com.iss.yimi.activity.msg.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.model.WorknotificationItem;
import com.iss.yimi.util.DataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.CircularButton;

import java.util.ArrayList;

/**
 * Array-backed adapter whose rows share one layout, reused through a ViewHolder kept in each row
 * view's tag.
 */
public class WorknotificationAdapter extends ArrayAdapter<WorknotificationItem> {
	private LinearLayout.LayoutParams itemLayoutParams = null;
	/**
	 * Public and also set through the setters below. A null listener makes the matching tap do
	 * nothing.
	 */
	public CompanyClickListener companyClickListener;
	public PhoneClickListener phoneClickListener;
	public CancelClickListener cancelClickListener;
	public MapClickListener mapClickListener;

	/**
	 * Passes resource id 0 because getView inflates its own layout and never uses ArrayAdapter's
	 * default view.
	 */
	public WorknotificationAdapter(Context context, ArrayList<WorknotificationItem> list) {
		super(context, 0, list);
	}

	public void setOnCompanyClickListener(CompanyClickListener listener) {
		this.companyClickListener = listener;
	}

	public void setOnPhoneClickListener(PhoneClickListener listener) {
		this.phoneClickListener = listener;
	}

	public void setOnCancelInterfaseClickListener(CancelClickListener listener) {
		this.cancelClickListener = listener;
	}

	public void setOnMapClickListener(MapClickListener listener) {
		this.mapClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		LogUtils.e("WorknotificationAdapter", "getView position:" + position);
		if (convertView == null) {
			// Inflated with no parent, so the root gets no list layout params from the XML; they
			// are set explicitly below.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.v430_work_notification_item, null);
			vh = new ViewHolder();
			vh.showTime = (TextView) convertView.findViewById(R.id.show_time);
			vh.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			vh.cancelButton = (CircularButton) convertView.findViewById(R.id.cancel_button);
			vh.cancelTip = (TextView) convertView.findViewById(R.id.cancel_tip);
			vh.userName = (TextView) convertView.findViewById(R.id.user_name);
			vh.applyCompany = (TextView) convertView.findViewById(R.id.apply_company);
			vh.list = (LinearLayout) convertView.findViewById(R.id.list);
			vh.interfacePrompt = (TextView) convertView.findViewById(R.id.interface_prompt);
			vh.charge = (TextView) convertView.findViewById(R.id.charge);
			vh.hasInterfaceLayout = (LinearLayout) convertView.findViewById(R.id.has_interface);
			vh.hasInterfaceStep3Text = (TextView) convertView.findViewById(R.id.has_interface_step3_text);
			vh.noInterfaceLayout = (LinearLayout) convertView.findViewById(R.id.no_interface);
			vh.noInterfaceStep3Text = (TextView) convertView.findViewById(R.id.no_interface_step3_text);
			vh.mapButton = (CircularButton) convertView.findViewById(R.id.map_button);
			vh.fanxianTip = (TextView) convertView.findViewById(R.id.fanxian_tip);
			vh.yujieTip = (TextView) convertView.findViewById(R.id.yujie_tip);
			vh.fanxianContent = (TextView) convertView.findViewById(R.id.fanxian_content);

			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Clears what the previous item left on a recycled view. Rows added to list and the
		// optional texts would otherwise show under the wrong item.
		vh.list.removeAllViews();
		vh.fanxianContent.setVisibility(TextView.GONE);
		vh.fanxianTip.setVisibility(TextView.GONE);
		vh.interfacePrompt.setVisibility(TextView.GONE);
		vh.list.setVisibility(LinearLayout.GONE);
		vh.cancelButton.setVisibility(CircularButton.GONE);
		vh.cancelTip.setVisibility(TextView.GONE);
		// Needed so the ClickableSpan built by buildJobText receives taps; a plain TextView
		// ignores spans.
		vh.applyCompany.setMovementMethod(LinkMovementMethod.getInstance());

		final WorknotificationItem applyItem = getItem(position);
		vh.showTime.setText(applyItem.getShow_time());

		LogUtils.e("WorknotificationAdapter", "item.getType:" + applyItem.getType());

		vh.interfacePrompt.setText(applyItem.getNotice_content());
		// Tip text is shown through DataUtils.toHalfWidth only when it is not blank, and hidden
		// otherwise.
		if (!StringUtils.isBlank(applyItem.getTip_content())) {
			vh.yujieTip.setVisibility(View.VISIBLE);
			vh.yujieTip.setText(DataUtils.toHalfWidth(applyItem.getTip_content()));
		} else {
			vh.yujieTip.setVisibility(View.GONE);

		}
		// Types "2" and "4" get the green card with the has-interface steps. Any other type, null
		// included, falls to the blue card in the else branch.
		boolean isWorkNotification = applyItem.getType() != null && (applyItem.getType().equals("2") || applyItem.getType().equals("4"));
		if (isWorkNotification) {
			vh.contentLayout.setBackgroundResource(R.drawable.v430_btn_work_notification_bg_with_green);
			vh.title.setText(getContext().getString(R.string.v430_work_notification_has_interface_title));
			vh.interfacePrompt.setVisibility(TextView.VISIBLE);

			// Cancel state null or "0" hides both controls. "1" shows the button, which sends this
			// item's apply id. "2" and "3" grey the card and show one of two tip strings. Any
			// other value hides both controls.
			if (applyItem.getCancel() != null && !applyItem.getCancel().equals("0")) {
				if (applyItem.getCancel().equals("1")) {
					vh.cancelButton.setVisibility(CircularButton.VISIBLE);
					vh.cancelTip.setVisibility(TextView.GONE);
					final String applyId = applyItem.getApply_id();
					vh.cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cancelClickListener != null) {
								cancelClickListener.onCancelInterfaseClick(applyId);
							}
						}
					});
				} else if (applyItem.getCancel().equals("2")) {
					vh.contentLayout.setBackgroundResource(R.drawable.v430_btn_work_notification_bg_with_gray);
					vh.cancelButton.setVisibility(CircularButton.GONE);
					vh.cancelTip.setVisibility(TextView.VISIBLE);
					vh.cancelTip.setText(getContext().getString(R.string.v430_work_notification_cancel_success1));
				} else if (applyItem.getCancel().equals("3")) {
					vh.contentLayout.setBackgroundResource(R.drawable.v430_btn_work_notification_bg_with_gray);
					vh.cancelButton.setVisibility(CircularButton.GONE);
					vh.cancelTip.setVisibility(TextView.VISIBLE);
					vh.cancelTip.setText(getContext().getString(R.string.v430_work_notification_cancel_success2));
				} else {
					vh.cancelButton.setVisibility(CircularButton.GONE);
					vh.cancelTip.setVisibility(TextView.GONE);
				}
			} else {
				vh.cancelButton.setVisibility(CircularButton.GONE);
				vh.cancelTip.setVisibility(TextView.GONE);
			}

			// Shown only for a non-null, non-empty value other than "0". For example, "50" is
			// formatted into the charge string resource, while "0" hides the line.
			if (applyItem.getCharge() != null && !applyItem.getCharge().equals("") && !applyItem.getCharge().equals("0")) {
				vh.charge.setVisibility(TextView.VISIBLE);
				vh.charge.setText(getContext().getString(R.string.v430_work_notification_prompt_charge, applyItem.getCharge()));
			} else {
				vh.charge.setVisibility(TextView.GONE);
			}

			// Each entry is a row: index 0 is the label and index 1 is the value. One child view
			// is inflated and appended per row.
			if (applyItem.getLists() != null && applyItem.getLists().size() > 0) {
				vh.list.setVisibility(LinearLayout.VISIBLE);
				for (int i = 0; i < applyItem.getLists().size(); i++) {
					View child = LayoutInflater.from(getContext()).inflate(R.layout.v430_work_notification_lable_item, null);
					TextView lable = (TextView) child.findViewById(R.id.lable);
					TextView content = (TextView) child.findViewById(R.id.content);
					// A row with fewer than two elements or a null label throws before addView.
					// That row is then skipped and the rest still render.
					try {
						String lableText = applyItem.getLists().get(i).get(0);
						String contentText = applyItem.getLists().get(i).get(1);
						// When the label contains this marker text, the value becomes a tappable
						// phone span, which needs LinkMovementMethod on that TextView.
						if (lableText.indexOf("电话") != -1) {
							content.setMovementMethod(LinkMovementMethod.getInstance());
							content.setText(buildPhoneText(getContext(), contentText));
						} else {
							content.setText(contentText);
						}
						// pad short labels with ideographic spaces so they line up
						if (lableText.length() == 2) {
							// Example: a 2-character label becomes 4 characters (first, two
							// ideographic spaces, second). A 3-character label becomes 5
							// characters with one space between each pair. Other lengths are left
							// unchanged.
							lableText = lableText.substring(0, 1) + "　　" + lableText.substring(1);
						} else if (lableText.length() == 3) {
							lableText = lableText.substring(0, 1) + "　" + lableText.substring(1, 2) + "　" + lableText.substring(2);
						}
						lable.setText(lableText);
						vh.list.addView(child);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			vh.hasInterfaceLayout.setVisibility(LinearLayout.VISIBLE);
			vh.noInterfaceLayout.setVisibility(LinearLayout.GONE);
			// Type is known to be "2" or "4" here, so equals cannot hit null. "2" gets one step-3
			// caption and "4" the other.
			if (applyItem.getType().equals("2")) {
				vh.hasInterfaceStep3Text.setText("带您面试");
			} else {
				vh.hasInterfaceStep3Text.setText("前往面试");
			}

			// The cash-back content and its tip appear together only when the text is not blank.
			// Otherwise both stay hidden from the reset above.
			if (!StringUtils.isBlank(applyItem.getCash_back_content())) {
				vh.fanxianContent.setText(applyItem.getCash_back_content());
				vh.fanxianContent.setVisibility(TextView.VISIBLE);
				if (!StringUtils.isBlank(applyItem.getCash_back_content())) {
					vh.fanxianTip.setVisibility(TextView.VISIBLE);
				}
			}
		} else {
			// Blue card for every other type. The prompt and charge are hidden, and the
			// no-interface steps replace the has-interface ones.
			vh.contentLayout.setBackgroundResource(R.drawable.v430_btn_work_notification_bg_with_blue);
			vh.title.setText(getContext().getString(R.string.v430_work_notification_no_interface_title));
			vh.interfacePrompt.setVisibility(TextView.GONE);
			vh.charge.setVisibility(TextView.GONE);

			vh.hasInterfaceLayout.setVisibility(LinearLayout.GONE);
			vh.noInterfaceLayout.setVisibility(LinearLayout.VISIBLE);
			// The constant-first equals keeps a null type from throwing; only type "1" gets the
			// first caption.
			if ("1".equals(applyItem.getType())) {
				vh.noInterfaceStep3Text.setText("带您面试");
			} else {
				vh.noInterfaceStep3Text.setText("前往面试");
			}
			if (!StringUtils.isBlank(applyItem.getCash_back_content())) {
				vh.fanxianContent.setText(applyItem.getCash_back_content());
				vh.fanxianContent.setVisibility(TextView.VISIBLE);
				if (!StringUtils.isBlank(applyItem.getCash_back_content())) {
					vh.fanxianTip.setVisibility(TextView.VISIBLE);
				}
			}
		}

		vh.userName.setText(getContext().getString(R.string.v430_work_notification_user_name, applyItem.getUser_name()));

		// The company-job text is built for every type; buildJobText picks the trailing sentence
		// from the same type value.
		vh.applyCompany.setText(buildJobText(getContext(), applyItem.getJob_id(), applyItem.getJob_name(), applyItem.getCompany_id(), applyItem.getCompany_name(), applyItem.getType()));

		// The map button appears only for a non-null, non-empty destination. Coordinates and
		// destination are copied into finals at bind time, so a tap reports the values of the item
		// this row was last bound to.
		if (applyItem.getGps_destination() != null && !applyItem.getGps_destination().equals("")) {
			final double longitude = applyItem.getGps_lon();
			final double latitude = applyItem.getGps_lat();
			final String destination = applyItem.getGps_destination();

			vh.mapButton.setVisibility(CircularButton.VISIBLE);
			vh.mapButton.setText(getContext().getString(R.string.v430_work_notification_map, applyItem.getGps_destination()));
			vh.mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mapClickListener != null) {
						mapClickListener.onMapClick(longitude, latitude, destination);
					}
				}
			});
		} else {
			vh.mapButton.setVisibility(CircularButton.GONE);
		}
		return convertView;
	}

	/**
	 * Builds the first content string, then "companyName-jobName" as a green, non-underlined link
	 * that reports job id, company id and company name. The sentence tail is chosen by type. Any
	 * exception yields an empty builder instead of failing the row.
	 */
	private SpannableStringBuilder buildJobText(Context context, final String jobId, final String jobName, final String companyId, final String companyName, String type) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(context.getString(R.string.v430_work_notification_content1));

			String clickStr = companyName + "-" + jobName;

			builder.append(clickStr);

			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					if (companyClickListener != null) {
						companyClickListener.onCompanyClick(jobId, companyId, companyName);
					}
				}
			};
			// clickStr was just appended at the end, so lastIndexOf finds exactly its start even
			// if the leading resource text contains the same characters. For example, a prefix of
			// length 10 and a clickStr of length 7 give a span over 10 to 17.
			int position = builder.toString().lastIndexOf(clickStr);
			// INCLUSIVE_EXCLUSIVE lets text inserted at the span start join the link. The colour
			// span uses EXCLUSIVE_EXCLUSIVE, so nothing later added around it is coloured.
			builder.setSpan(clickableSpan, position, position + clickStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.v3_green)), position, position + clickStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Types "2" and "4" get content2, "0" gets content4, and everything else, null
			// included, gets content3.
			if (type != null && (type.equals("2") || type.equals("4"))) {
				builder.append(context.getString(R.string.v430_work_notification_content2));
			} else if (type != null && type.equals("0")) {
				builder.append(context.getString(R.string.v430_work_notification_content4));
			} else {
				builder.append(context.getString(R.string.v430_work_notification_content3));
			}
			return builder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new SpannableStringBuilder();
	}

	/**
	 * Wraps the whole phone string in a green, underlined link that reports the same string to
	 * phoneClickListener. It returns an empty builder if anything throws.
	 */
	private SpannableStringBuilder buildPhoneText(Context context, final String phone) {
		try {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(phone);
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(true);
				}

				@Override
				public void onClick(View widget) {
					if (phoneClickListener != null) {
						phoneClickListener.onPhoneClick(phone);
					}
				}
			};
			// The span covers from 0 to phone.length(), so the entire value is tappable.
			builder.setSpan(clickableSpan, 0, phone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.v3_green)), 0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return builder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new SpannableStringBuilder();
	}

	/**
	 * Caches the row's child views so that findViewById runs only once, when the row is first
	 * inflated.
	 */
	private class ViewHolder {
		TextView showTime;
		LinearLayout contentLayout;
		TextView title;
		CircularButton cancelButton;
		TextView cancelTip;
		TextView userName;
		TextView applyCompany;
		LinearLayout list;
		TextView interfacePrompt;
		TextView charge;
		LinearLayout hasInterfaceLayout;
		TextView hasInterfaceStep3Text;
		LinearLayout noInterfaceLayout;
		TextView noInterfaceStep3Text;
		CircularButton mapButton;
		TextView fanxianContent;
		TextView fanxianTip;
		TextView yujieTip;
	}

	/**
	 * Receives the job id, company id and company name captured when the item's job text was
	 * built.
	 */
	public interface CompanyClickListener {
		void onCompanyClick(String jobId, String companyId, String companyName);
	}

	public interface PhoneClickListener {
		void onPhoneClick(String phone);
	}

	/**
	 * Receives the apply id of the item whose cancel state was "1" when the row was bound.
	 */
	public interface CancelClickListener {
		void onCancelInterfaseClick(String applyId);
	}

	/**
	 * Receives the longitude, latitude and destination read from the item at bind time.
	 */
	public interface MapClickListener {
		void onMapClick(double longitude, double latitude, String destination);
	}
}
