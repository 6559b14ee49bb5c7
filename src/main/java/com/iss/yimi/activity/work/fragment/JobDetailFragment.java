/*
 * Shows the details of one job posting and fills a layout from the job JSON the server returns.
 * The job is loaded once the fragment has both an activity-created view and a true visibility
 * hint, whichever of the two happens last. The flags viewCreated, visibleToUser and dataRequested
 * make that load run once per view lifetime. Replies come back through the base fragment's handler
 * with a message code: the job reply goes to bindJobDetail, and the related-topics reply goes to
 * showView. bindJobDetail also wires click and scroll listeners and stores requirement fields,
 * which hosts read through the getters afterwards.
 */
package com.iss.yimi.activity.work.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.msg.map.MapNavigator;
import com.iss.yimi.activity.service.MicunMoreTopicsActivity;
import com.iss.yimi.activity.service.MicunTalkDetailActivity;
import com.iss.yimi.activity.service.adapter.RelatedTopicsAdapter;
import com.iss.yimi.activity.service.request.RelatedTopicsRequest;
import com.iss.yimi.activity.service.model.RelatedTopicsItemModel;
import com.iss.yimi.activity.work.FactoryCarLinesActivity;
import com.iss.yimi.activity.work.request.WorkApplyRequest;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.FuliLinearView;
import com.iss.yimi.view.LabelLinearView;
import com.iss.yimi.view.RoundImageView;
import com.iss.yimi.widget.scrollview.ObservableScrollView;
import com.iss.yimi.widget.scrollview.ScrollViewListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JobDetailFragment extends BaseFragment implements OnClickListener {
	/**
	 * Message codes that tell the two request replies apart in handlerMessage, so they must stay
	 * distinct from each other.
	 */
	private final int MSG_JOB_INFO = 20100, MSG_RELATED_TOPICS = 10200;

	/**
	 * The job, company id and name come from arguments or saved state. reqSex, ageMin and ageMax
	 * stay null until bindJobDetail runs for the first time.
	 */
	private String jobId, companyId, companyName, reqSex, ageMin, ageMax;
	private FavoriteCallback favoriteCallback;
	/**
	 * dataRequested keeps loadJob from running again while the view lives. viewCreated is true
	 * between onActivityCreated and onDestroyView. shouldLoadTopics stays true until the first
	 * scroll of the current view.
	 */
	private boolean dataRequested = false, viewCreated = false,
			visibleToUser = false,shouldLoadTopics=true;
	/**
	 * Caps how many topic rows showView builds. When the total count is above this cap, the "more
	 * topics" link is shown.
	 */
	public static final int MAX_VISIBLE_TOPICS = 5;
	/**
	 * Request code used by both the topic-detail screen and the more-topics screen.
	 * onActivityResult only passes results to super.
	 */
	public static final int REQUEST_CODE_TOPIC = 20300;
	/**
	 * Gender-specific age bounds copied from the job JSON in bindJobDetail. The getters return
	 * null before the first bind.
	 */
	private String 	maleReqAgeMin,maleReqAgeMax,femaleReqAgeMin,femaleReqAgeMax;

	public String getMaleReqAgeMin() {
		return maleReqAgeMin;
	}

	public String getMaleReqAgeMax() {
		return maleReqAgeMax;
	}

	public String getFemaleReqAgeMin() {
		return femaleReqAgeMin;
	}

	public String getFemaleReqAgeMax() {
		return femaleReqAgeMax;
	}
	/**
	 * The bundle keys written here must match the ones read in onCreate and written in
	 * onSaveInstanceState.
	 */
	public static JobDetailFragment newInstance(String jobId, String companyId,
			String companyName) {
		JobDetailFragment fragment = new JobDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("job_id", jobId);
		bundle.putString("company_id", companyId);
		bundle.putString("company_name", companyName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is preferred over arguments because updateJob can change jobId after
		// creation, and onSaveInstanceState stores the current id rather than the original
		// argument.
		if (savedInstanceState == null) {
			jobId = getArguments().getString("job_id");
			companyId = getArguments().getString("company_id");
			companyName = getArguments().getString("company_name");
		} else {
			jobId = savedInstanceState.getString("job_id");
			companyId = savedInstanceState.getString("company_id");
			companyName = savedInstanceState.getString("company_name");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("job_id", jobId);
		outState.putString("company_id", companyId);
		outState.putString("company_name", companyName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.v4_works_info, container,
				false);
		// The charge row starts hidden, and bindJobDetail decides whether to show it from the
		// is_charge flag.
		currentView.findViewById(R.id.tr_works_info_charge).setVisibility(
				View.GONE);
		return currentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// viewCreated is set before the check so that a later setUserVisibleHint can load. If the
		// hint arrived earlier, visibleToUser is already true and the load happens here instead.
		viewCreated = true;
		// These metrics are measured once per view and passed to RelatedTopicsAdapter.setContent
		// in showView.
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		if (visibleToUser && !dataRequested) {
			dataRequested = true;
			loadJob(jobId);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (relatedTopics != null)
			relatedTopics.clear();
		// Resetting these flags makes a recreated view fetch the job again and re-arms the
		// one-time topic request for its first scroll.
		viewCreated = false;
		dataRequested = false;
		shouldLoadTopics = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		visibleToUser = isVisibleToUser;
		// Visibility is always recorded, but the load is deferred while there is no view or no job
		// id. For example, a true hint before view creation sets visibleToUser and returns, and
		// onActivityCreated then performs the load.
		if (StringUtils.isEmptyString(jobId) || !viewCreated)
			return;
		// Only the first visible transition triggers a load. Becoming hidden does not reset
		// dataRequested, so showing the fragment again does not refetch.
		if (isVisibleToUser && !dataRequested) {
			dataRequested = true;
			loadJob(jobId);
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// Topics replace the current list only when the reply passes login verification. A reply
		// with a null object is ignored.
		case MSG_RELATED_TOPICS:
			if (msg.obj != null) {
				RelatedTopicsRequest request = (RelatedTopicsRequest) msg.obj;
				if (request.verifyLoginAndToast(getActivity())) {
					relatedTopics.clear();
					relatedTopics.addAll(request.getItems());
					showView(request);
				}
			}
			break;
		case MSG_JOB_INFO:
			// The job reply is bound only when verifyLoginAndToast returns true for it.
			WorkApplyRequest request = (WorkApplyRequest) msg.obj;

			if (request.verifyLoginAndToast(getActivity()))
				bindJobDetail(request.getJson());
			break;
		default:
			break;
		}
	}

	/**
	 * The same id is ignored so no reload happens. A new id is loaded and the scroll view returns
	 * to the top, which needs a live view; newJobId must not be null because equals is called on
	 * it.
	 */
	public void updateJob(String newJobId) {
		if (!newJobId.equals(jobId)) {
			jobId = newJobId;
			loadJob(newJobId);
			View scrollView = getView().findViewById(R.id.scroll_view);
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * The parameter shadows the field. The reply is delivered to handlerMessage as MSG_JOB_INFO
	 * through the fragment's handler.
	 */
	private void loadJob(String jobId) {
		WorkApplyRequest request = new WorkApplyRequest();
		Bundle bundle = new Bundle();
		bundle.putString("job_id", jobId);
		request.load(getActivity().getApplicationContext(), bundle, getHandler(),
				MSG_JOB_INFO);
	}

	/**
	 * Most fields follow one pattern: set the text, then hide the row when the value is empty.
	 * optString returns an empty string for a missing key, so the empty check also covers absent
	 * keys. The method can run again after updateJob, so the dynamic containers are cleared before
	 * they are refilled.
	 */
	private void bindJobDetail(JSONObject json) {

		View currentView = getView();
		// Uses job_picture_1 and falls back to job_picture only when the first is empty.
		String imgUrl = json.optString("job_picture_1");
		if (StringUtils.isEmptyString(imgUrl)) {
			imgUrl = json.optString("job_picture");
		}

		ImageLoader.getInstance().displayImage(
				getActivity(),
				(ImageView) currentView.findViewById(R.id.v3_work_info_img),
				imgUrl);

		TextView tv = (TextView) currentView
				.findViewById(R.id.works_info_scale_job);
		tv.setText(json.optString("job_name"));

		tv = (TextView) currentView.findViewById(R.id.works_info_scale_date);
		tv.setText("更新时间：" + json.optString("job_datetime"));

		tv = (TextView) currentView.findViewById(R.id.company_property);
		tv.setText(json.optString("capital"));
		currentView.findViewById(R.id.company_property).setVisibility(
				StringUtils.isEmptyString(json.optString("capital")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView.findViewById(R.id.works_info_salary);
		// The currency suffix is always appended, but the row is hidden when salary is empty, so
		// the suffix never appears alone.
		tv.setText(json.optString("salary") + "元");
		currentView.findViewById(R.id.tr_works_info_salary).setVisibility(
				StringUtils.isEmptyString(json.optString("salary")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView
				.findViewById(R.id.works_info_salary_detail);
		tv.setText(json.optString("salary_detail"));
		currentView.findViewById(R.id.tr_works_info_salary_detail)
				.setVisibility(
						StringUtils.isEmptyString(json
								.optString("salary_detail")) ? View.GONE
								: View.VISIBLE);

		tv = (TextView) currentView.findViewById(R.id.works_info_work_time);
		tv.setText(json.optString("onoff_time"));
		currentView.findViewById(R.id.tr_works_info_work_time).setVisibility(
				StringUtils.isEmptyString(json.optString("onoff_time")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView.findViewById(R.id.works_info_address);
		tv.setText(json.optString("workplace"));
		currentView.findViewById(R.id.tr_works_info_address).setVisibility(
				StringUtils.isEmptyString(json.optString("workplace")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView
				.findViewById(R.id.works_info_address_environment);
		tv.setText(json.optString("work_environment"));
		currentView.findViewById(R.id.tr_works_info_address_environment)
				.setVisibility(
						StringUtils.isEmptyString(json
								.optString("work_environment")) ? View.GONE
								: View.VISIBLE);

		// The navigation listener is attached only when a gps object exists and both coordinates
		// are numeric, because optDouble yields NaN for missing or non-numeric values. The address
		// is city followed directly by destination.
		JSONObject gpsJson = json.optJSONObject("gps");
		if (gpsJson != null) {
			final double latitude = gpsJson.optDouble("lat");
			final double longitude = gpsJson.optDouble("lng");
			final String address = gpsJson.optString("city")
					+ gpsJson.optString("destination");
			if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
				currentView.findViewById(R.id.work_info_navigation)
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Logs the same event to two analytics services before opening the
								// map. Note that showMap takes longitude before latitude.
								MobclickAgent.onEvent(getActivity(),
										"work_detail_map");
								TCAgent.onEvent(getActivity(),
										"work_detail_map");
								MapNavigator.showMap(getActivity(), longitude,
										latitude, address);
								
							}
						});
			}
		}

		// Entries that are not objects or have empty content are skipped, and the label view is
		// hidden when none remain. When the tag array is absent, the label view's visibility is
		// left as it was.
		JSONArray jso = json.optJSONArray("tag");
		if (jso != null) {
			List<String> fuliList = new ArrayList<String>();
			String label = "";
			int length = jso.length();
			for (int i = 0; i < length; i++) {
				JSONObject subJson = jso.optJSONObject(i);
				if (subJson != null) {
					label = subJson.optString("content");
					if (!StringUtils.isEmptyString(label)) {
						fuliList.add(label);
					}
				}
			}
			currentView.findViewById(R.id.works_fuli_label).setVisibility(
					fuliList != null && fuliList.size() > 0 ? View.VISIBLE
							: View.GONE);
			if (fuliList != null && fuliList.size() > 0) {
				LabelLinearView labelView = (LabelLinearView) currentView
						.findViewById(R.id.works_fuli_label);
				labelView.setData(fuliList.toArray(new String[fuliList.size()]));
			}

		}

		// 福利和返现
		JSONArray fuli = json.optJSONArray("welfare");
		JSONArray otherFuli = json.optJSONArray("other_welfare");

		TableLayout fuliContainer = (TableLayout) currentView
				.findViewById(R.id.table_work_fuli_module);
		// Removes every child except the last one, so rows from an earlier bind go away while the
		// final fixed child stays. For example, 4 children means indices 0 to 2 are removed. New
		// rows are then inserted from index 0, ahead of the kept child.
		int childCount1 = fuliContainer.getChildCount();
		if (childCount1 > 1) {
			fuliContainer.removeViews(0, childCount1 - 1);
		}
		int viewIndex = 0;
		if (fuli != null && fuli.length() != 0) {

			int fuliLength = fuli.length();
			for (int i = 0; i < fuliLength; i++) {
				JSONObject subJson = fuli.optJSONObject(i);
				if (subJson != null) {
					String value = subJson.optString("detail");
					String label = subJson.optString("name");
					if (!StringUtils.isEmptyString(value)
							&& !StringUtils.isEmptyString(label)) {
						// A welfare row is built only when both detail and name are non-empty.
						View itemView = LayoutInflater.from(getActivity())
								.inflate(R.layout.v432_work_fuli, null);
						TextView fuliLabel = (TextView) itemView
								.findViewById(R.id.v3_works_info_label);
						int labelLength = label.length();
						// Pads short labels: a two-character label "ab" becomes "a", two
						// ideographic spaces, then "b". A three-character label gets two ASCII
						// spaces between each character. Other lengths are left as they are.
						if (labelLength == 2) {
							label = label.substring(0, 1) + "\u3000\u3000"
									+ label.substring(1);
						} else if (labelLength == 3) {
							label = label.substring(0, 1) + "  "
									+ label.substring(1, 2) + "  "
									+ label.substring(2);
						}
						fuliLabel.setText(label);
						((TextView) itemView
								.findViewById(R.id.v3_works_info_value))
								.setText(value);
						fuliContainer.addView(itemView, viewIndex++);
					}

				}

			}

		}

		// Container visibility follows the raw array length, not the number of rows actually
		// added.
		currentView.findViewById(R.id.table_work_fuli_module_container)
				.setVisibility(fuli == null || fuli.length() == 0 ? View.GONE
						: View.VISIBLE);

		// optInt defaults to 0, so a missing flag hides the whole cashback section.
		int fanliVisibility = json.optInt("cashback_display") == 1 ? View.VISIBLE
				: View.GONE;
		// The cashback header, table, free list and separator all share one visibility value taken
		// from the flag.
		currentView.findViewById(R.id.tb_fanli_info_header).setVisibility(
				fanliVisibility);
		currentView.findViewById(R.id.tb_fanli_info).setVisibility(
				fanliVisibility);
		currentView.findViewById(R.id.tb_mianfeifanli_info).setVisibility(
				fanliVisibility);
		currentView.findViewById(R.id.tb_fanli_sep).setVisibility(
				fanliVisibility);
		if (json.optInt("cashback_display") == 1) {
			final String cashbackInstruction = json
					.optString("cashback_instruction");
			currentView.findViewById(R.id.tb_fanli_info_title)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Bundle bundle = new Bundle();
							// Joins a fixed base address with the instruction path and drops one
							// leading slash so the join has no double slash. For example, "/a/b"
							// is appended as "a/b".
							StringBuilder sb = new StringBuilder("https://api.jobs.example:443/");
							if (cashbackInstruction.startsWith("/")) {
								sb.append(cashbackInstruction.substring(1));
							} else {
								sb.append(cashbackInstruction);
							}
							bundle.putString(
									"title",
									"入职奖励"
											+ getString(R.string.v4_work_hot_description));
							bundle.putString("url", sb.toString());
							startActivityWithBundleAndFinish(
									WebViewActivity.class, bundle, false);
						}
					});

			JSONArray fanxian = json.optJSONArray("cashback_detail");
			JSONArray otherFanxian = json.optJSONArray("cashback_other");

			TableLayout infoContentView = (TableLayout) currentView
					.findViewById(R.id.tb_fanli_info);

			// Keeps the first child and removes rows added by an earlier bind. For example, 5
			// children means 4 views are removed starting at index 1, and new rows are then
			// inserted from index 1.
			int childCount = infoContentView.getChildCount();
			if (childCount > 1) {
				infoContentView.removeViews(1, childCount - 1);
			}

			LinearLayout otherLayout = (LinearLayout) currentView
					.findViewById(R.id.tb_mianfeifanli_info);
			// The free-cashback list has no fixed children, so it is cleared entirely.
			otherLayout.removeAllViews();

			viewIndex = 1;
			if (fanxian != null && fanxian.length() != 0) {

				// 添加男女
				TableRow contentTitleTR = (TableRow) infoContentView
						.findViewById(R.id.tr_works_info_fanli);
				// A missing or blank amount becomes "0", and "0" hides both the gender label and
				// that gender's column in every item row. For example, a blank cashback_male gives
				// "0", which hides the male label and each row's male column.
				String maleTxt = json.optString("cashback_male", "0");
				if (StringUtils.isBlank(maleTxt)) {
					maleTxt = "0";
				}
				((TextView) contentTitleTR
						.findViewById(R.id.tr_works_info_fanli_male))
						.setText("男奖"
								+ maleTxt
								+ "元");

				String femaleTxt = json.optString("cashback_female", "0");
				if (StringUtils.isBlank(femaleTxt)) {
					femaleTxt = "0";
				}
				((TextView) contentTitleTR
						.findViewById(R.id.tr_works_info_fanli_female))
						.setText("女奖"
								+ femaleTxt
								+ "元");

				((TextView) contentTitleTR
						.findViewById(R.id.tr_works_info_fanli_female))
						.setVisibility("0".equals(femaleTxt) ? View.GONE
								: View.VISIBLE);
				((TextView) contentTitleTR
						.findViewById(R.id.tr_works_info_fanli_male))
						.setVisibility("0".equals(maleTxt) ? View.GONE
								: View.VISIBLE);

				int length = fanxian.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = fanxian.optJSONObject(i);
					if (object != null) {
						String item = object.optString("name");
						// Per-item amounts default to "0" when the key is missing, so the amount
						// check fails only when both values are explicit empty strings. A row
						// still needs a non-empty name.
						String male = object.optString("male", "0");
						String female = object.optString("female", "0");
						if (!StringUtils.isEmptyString(item)
								&& (!StringUtils.isEmptyString(male) || !StringUtils
										.isEmptyString(female))) {
							// Each row is taken from a freshly inflated whole layout and detached
							// from its parent before adding, because a view that still has a
							// parent cannot be added to another ViewGroup.
							TableRow item_fanli = (TableRow) LayoutInflater
									.from(getActivity())
									.inflate(R.layout.v4_works_info_fragment,
											null)
									.findViewById(
											R.id.tr_works_info_fanli_content);
							ViewGroup parent = ((ViewGroup) item_fanli
									.getParent());
							parent.removeView(item_fanli);

							((TextView) item_fanli
									.findViewById(R.id.tr_fanli_info_1))
									.setText(item);
							((TextView) item_fanli
									.findViewById(R.id.tr_fanli_info_3))
									.setText(male);
							((TextView) item_fanli
									.findViewById(R.id.tr_fanli_info_4))
									.setText(female);
							if ("0".equals(maleTxt)) {
								((TextView) item_fanli
										.findViewById(R.id.tr_fanli_info_3))
										.setVisibility(View.GONE);
							}
							if ("0".equals(femaleTxt)) {
								((TextView) item_fanli
										.findViewById(R.id.tr_fanli_info_4))
										.setVisibility(View.GONE);
							}
							infoContentView.addView(item_fanli, viewIndex++);
						}

					}
				}

			} else {
				// With no detail entries, the table is hidden while the header and the free list
				// keep the shared visibility.
				infoContentView.setVisibility(View.GONE);
			}
			if (otherFanxian != null && otherFanxian.length() != 0) {
				// The separator line is detached from its inflated parent and placed at index 0,
				// so free-cashback items start at index 1.
				LinearLayout line = (LinearLayout) LayoutInflater
						.from(getActivity())
						.inflate(R.layout.v4_works_info_fragment, null)
						.findViewById(R.id.fanxian_line);
				ViewGroup parent = ((ViewGroup) line.getParent());
				parent.removeView(line);// 先从其父view中移除，之后再添加到当前view中
				int index1 = 1;
				otherLayout.addView(line, 0);
				int length = otherFanxian.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = otherFanxian.optJSONObject(i);
					if (object != null) {
						// A new layout is inflated for every object, but only its name text view
						// is detached and moved into the list, and only when the name is
						// non-empty.
						View other_item = LayoutInflater.from(getActivity())
								.inflate(R.layout.v4_works_info_fragment, null);
						String mianfeiTxt = object.optString("name");
						if (!StringUtils.isEmptyString(mianfeiTxt)) {
							TextView tv_item_mianfei = (TextView) other_item
									.findViewById(R.id.tr_mianfeifanli_info_1);
							tv_item_mianfei.setText(mianfeiTxt);

							ViewGroup parent1 = ((ViewGroup) tv_item_mianfei
									.getParent());// 先从父控件中移除，在添加到新的控件
							parent1.removeView(tv_item_mianfei);
							otherLayout.addView(tv_item_mianfei, index1++);
						}
					}

				}
			} else {
				// With no free-cashback entries, only this list is hidden.
				otherLayout.setVisibility(View.GONE);
			}

		}
		// Declared outside the branch so the visibility check below also runs when the array is
		// absent, in which case the section is hidden.
		List<String> otherFulis = new ArrayList<String>();
		if (otherFuli != null && otherFuli.length() != 0) {

			int otherFuliLength = otherFuli.length();
			for (int j = 0; j < otherFuliLength; j++) {
				JSONObject subJson = otherFuli.optJSONObject(j);
				if (subJson != null) {
					String label = subJson.optString("name");
					if (!StringUtils.isEmptyString(label)) {
						otherFulis.add(label);
					}
				}
			}

			if (otherFulis != null && otherFulis.size() > 0) {
				((FuliLinearView) currentView.findViewById(R.id.works_fuli_other))
						.setData(otherFulis.toArray(new String[otherFulis
								.size()]));
			}

		}
		currentView
				.findViewById(R.id.table_work_fuli_other)
				.setVisibility(
						otherFulis!=null&&otherFulis.size()>0?View.VISIBLE:View.GONE);
		// Stored for getReqSex so hosts can read the sex requirement after binding.
		reqSex = json.optString("req_sex");
		
		tv = (TextView) currentView.findViewById(R.id.v3_works_info_sex);
		tv.setText(reqSex);
		currentView.findViewById(R.id.tr_v3_works_info_sex).setVisibility(
				StringUtils.isEmptyString(json.optString("req_sex")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView.findViewById(R.id.v3_works_info_age);
		tv.setText(json.optString("req_age"));
		currentView.findViewById(R.id.tr_v3_works_info_age).setVisibility(
				StringUtils.isEmptyString(json.optString("req_age")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView
				.findViewById(R.id.v3_works_info_education);
		tv.setText(json.optString("req_edu"));
		currentView.findViewById(R.id.tr_v3_works_info_education).setVisibility(
				StringUtils.isEmptyString(json.optString("req_edu")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView.findViewById(R.id.v3_works_info_height);
		tv.setText(json.optString("req_height"));
		currentView.findViewById(R.id.tr_v3_works_info_height).setVisibility(
				StringUtils.isEmptyString(json.optString("req_height")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView.findViewById(R.id.v3_works_info_work_year);
		tv.setText(json.optString("work_year"));
		currentView.findViewById(R.id.tr_v3_works_info_work_year).setVisibility(
				StringUtils.isEmptyString(json.optString("work_year")) ? View.GONE
						: View.VISIBLE);

		tv = (TextView) currentView
				.findViewById(R.id.v3_works_info_demand_more);
		tv.setText(json.optString("requirement"));
		currentView.findViewById(R.id.tr_v3_works_info_demand_more).setVisibility(
				StringUtils.isEmptyString(json.optString("requirement")) ? View.GONE
						: View.VISIBLE);

		//若岗位详情为空
		if (StringUtils.isEmptyString(json.optString("job_detail"))) {
			currentView.findViewById(R.id.job_info_module_split_line)
					.setVisibility(View.GONE);
			currentView.findViewById(R.id.job_info_module).setVisibility(View.GONE);
			currentView.findViewById(R.id.works_info_describe).setVisibility(View.GONE);
		} else {
			currentView.findViewById(R.id.job_info_module_split_line)
					.setVisibility(View.VISIBLE);
			tv = (TextView) currentView.findViewById(R.id.works_info_describe);
			tv.setText(json.optString("job_detail"));
			currentView.findViewById(R.id.job_info_module).setVisibility(View.VISIBLE);
			currentView.findViewById(R.id.works_info_describe).setVisibility(View.VISIBLE);
		}

		// The default of 1 means a missing key hides the view, and only an explicit 0 shows it.
		if (json.optInt("job_legalize", 1) == 0) {
			currentView.findViewById(R.id.work_legalize).setVisibility(
					View.VISIBLE);
		} else {
			currentView.findViewById(R.id.work_legalize).setVisibility(
					View.GONE);
		}

		// The callback runs on every bind after the main fields are set, and it receives the whole
		// job JSON.
		if (this.favoriteCallback != null) {
			favoriteCallback.update(json);
		}

		tv = (TextView) currentView.findViewById(R.id.works_info_interview);
		// Replaces AM and PM with the Chinese words for morning and afternoon, and each comma with
		// a line break. For example, "Mon AM,Tue PM" becomes two lines.
		tv.setText(json.optString("audition").replace("AM", "上午")
				.replace("PM", "下午").replace(",", "\n"));
		currentView.findViewById(R.id.tr_works_info_interview).setVisibility(
				StringUtils.isEmptyString(json.optString("audition")) ? View.GONE
						: View.VISIBLE);

		// optInt defaults to 0, so a missing flag hides both charge rows.
		if (json.optInt("is_charge") == 1) {
			currentView.findViewById(R.id.tr_works_info_charge).setVisibility(
					View.VISIBLE);

			// The description text is set only when the cached instruction is non-empty and the
			// view is a TextView. The row is shown either way.
			String chargeDescription = ConfigCache.getInstruction2("4");
			if (!StringUtils.isEmptyString(chargeDescription)) {
				View descriptionTextView = currentView
						.findViewById(R.id.tr_works_info_charge_description);
				if (descriptionTextView != null
						&& (descriptionTextView instanceof TextView)) {
					((TextView) descriptionTextView)
							.setText(chargeDescription);
				}
			}
			currentView.findViewById(R.id.tr_works_info_charge_description)
					.setVisibility(View.VISIBLE);
			StringBuilder stringBuilder = new StringBuilder();
			// Each gender part is added only when its value is non-empty: "0" uses the no-charge
			// string, and any other value uses the charge string plus the amount. The male part
			// ends with a space to separate it from the female part.
			if (json.optString("male_charge") != null
					&& !json.optString("male_charge").equals("")) {
				if (json.optString("male_charge").equals("0")) {
					stringBuilder.append(getActivity().getString(
							R.string.v4_work_charge_male_no_charge)
							+ " ");
				} else {
					stringBuilder.append(getActivity().getString(
							R.string.v4_work_charge_male_charge)
							+ json.optString("male_charge") + " ");
				}
			}
			if (json.optString("female_charge") != null
					&& !json.optString("female_charge").equals("")) {

				if (json.optString("female_charge").equals("0")) {
					stringBuilder.append(getActivity().getString(
							R.string.v4_work_charge_female_no_charge));
				} else {
					stringBuilder.append(getActivity().getString(
							R.string.v4_work_charge_female_charge)
							+ json.optString("female_charge"));
				}
			}
			((TextView) currentView.findViewById(R.id.works_info_charge))
					.setText(stringBuilder.toString());

		} else {
			currentView.findViewById(R.id.tr_works_info_charge).setVisibility(
					View.GONE);
			currentView.findViewById(R.id.tr_works_info_charge_description)
					.setVisibility(View.GONE);
		}
		// 发车线路
		if (json.optInt("line_count", 0) != 0) {
			final int lineCount = json.optInt("line_count", 0);
			((LinearLayout) currentView.findViewById(R.id.work_factory_car_lines))
					.setVisibility(View.VISIBLE);
			((TextView) currentView
					.findViewById(R.id.work_factory_car_lines_count))
					.setText(getString(R.string.v4_work_factory_car_lines,
							lineCount));
			((LinearLayout) currentView
					.findViewById(R.id.work_factory_car_lines))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("company_id", companyId);
							startActivityWithBundle(FactoryCarLinesActivity.class, bundle);
						}
					});
		} else {
			((LinearLayout) currentView.findViewById(R.id.work_factory_car_lines))
					.setVisibility(View.GONE);
		}
		// Related Topics View
		relatedTopicsLayout = (LinearLayout) currentView
				.findViewById(R.id.related_topics_layout);
		// These view fields are assigned before the scroll listener that requests topics is set,
		// so showView always finds them set when the topics reply arrives.
		moreTopicsLayout = (LinearLayout) currentView
				.findViewById(R.id.more_topics);
		moreTopicsText = (TextView) currentView
				.findViewById(R.id.more_topics_txt);
		moreTopicsLayout.setOnClickListener(this);
		relatedTopicsItemsLayout = (LinearLayout) currentView
				.findViewById(R.id.related_topics_items_linear);

		ObservableScrollView scrollView=(ObservableScrollView)currentView
				.findViewById(R.id.scroll_view);
		// The listener is replaced on every bind. shouldLoadTopics keeps it to one request per
		// view lifetime, even across job changes.
		scrollView.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ObservableScrollView scrollView,
					int x, int y, int oldx, int oldy) {
				// related topics are requested once, on the first scroll
				if(shouldLoadTopics){
					shouldLoadTopics=false;
					// The reply comes back as MSG_RELATED_TOPICS and fills relatedTopics before
					// showView runs.
					RelatedTopicsRequest request = new RelatedTopicsRequest();
					Bundle bundle = new Bundle();
					bundle.putString("type", "1");
					bundle.putString("id", companyId);
					bundle.putInt("page", 1);
					bundle.putInt("search_type", 2);
					request.request(getActivity(), bundle, getHandler(),
							MSG_RELATED_TOPICS);
				}
				View scrollContainer = getView().findViewById(R.id.scroll_view);
				scrollContainer.scrollTo(x, y);
			}
		});
		 // Stores the age bounds for the getters. optString returns an empty string for missing
		 // keys instead of throwing.
		 try {  
			 ageMin = json.optString("age_min");
		 maleReqAgeMin = json.optString("male_req_age_min");
		 maleReqAgeMax = json.optString("male_req_age_max");
		 femaleReqAgeMin = json.optString("female_req_age_min");
		 femaleReqAgeMax = json.optString("female_req_age_max");
			 ageMax = json.optString("age_max");
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Public view references set in bindJobDetail. They are null until the first job reply is
	 * bound.
	 */
	public LinearLayout relatedTopicsLayout, moreTopicsLayout,
			relatedTopicsItemsLayout;
	public TextView moreTopicsText;
	/**
	 * Set in onActivityCreated and used only when rendering topic content in showView.
	 */
	DisplayMetrics displayMetrics;
	/**
	 * Holds the topics of the latest reply. It is replaced on each reply and cleared in
	 * onDestroyView.
	 */
	private ArrayList<RelatedTopicsItemModel> relatedTopics = new ArrayList<RelatedTopicsItemModel>();

	/**
	 * Shows the section only for a positive total count and builds rows for the lesser of the
	 * total and the cap. For example, a total of 12 shows "more" with 12 and 5 rows, 40 shows "30+
	 * " and 5 rows, and 3 hides the link and builds 3 rows. Rows are read from relatedTopics by
	 * index and appended to the items layout.
	 */
	public void showView(RelatedTopicsRequest topicsRequest) {
		if (topicsRequest.getTotalCount() <= 0) {
			// 没有话题
			relatedTopicsLayout.setVisibility(View.GONE);
			getView().findViewById(R.id.more_topics_line).setVisibility(
					View.GONE);
		} else {
			// 有话题，设置要显示的话题数量
			relatedTopicsLayout.setVisibility(View.VISIBLE);
			if (topicsRequest.getTotalCount() > MAX_VISIBLE_TOPICS) {
				// 话题大于5条是可以点击查看更多
				moreTopicsLayout.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.more_topics_line).setVisibility(
						View.VISIBLE);
				if (topicsRequest.getTotalCount() > 30) {// 超过30条显示30+
					moreTopicsText.setText(getActivity().getResources()
							.getString(R.string.more_topics,
									"30+ "));
				} else {
					moreTopicsText.setText(getActivity().getResources()
							.getString(R.string.more_topics,
									topicsRequest.getTotalCount()));
				}

			} else {
				moreTopicsLayout.setVisibility(View.GONE);
			}
			int topicLimit = 0;
			if (topicsRequest.getTotalCount() > MAX_VISIBLE_TOPICS) {
				topicLimit = MAX_VISIBLE_TOPICS;
			} else {
				topicLimit = topicsRequest.getTotalCount();
			}
			for (int i = 0; i < topicLimit; i++) {
				final View itemView = LayoutInflater
						.from(getActivity())
						.inflate(
								R.layout.v4_micun_related_topics_list_item_line,
								null);
				TextView line = (TextView) itemView.findViewById(R.id.line);
				TextView line_bottom = (TextView) itemView
						.findViewById(R.id.line_bottom);
				LinearLayout content = (LinearLayout) itemView
						.findViewById(R.id.content);
				final RoundImageView micun_item_avatar = (RoundImageView) itemView
						.findViewById(R.id.micun_item_avatar);
				TextView micun_item_name = (TextView) itemView
						.findViewById(R.id.micun_item_name);
				TextView micun_item_time = (TextView) itemView
						.findViewById(R.id.micun_item_time);
				TextView micun_item_content = (TextView) itemView
						.findViewById(R.id.micun_item_content);
				line_bottom.setVisibility(View.GONE);
				final RelatedTopicsItemModel topic = relatedTopics.get(i);
				// A divider is shown above every row except the first, and the bottom line is
				// always hidden.
				if (i != 0) {
					line.setVisibility(View.VISIBLE);
				} else {
					line.setVisibility(View.GONE);
				}
				// A placeholder avatar is shown until the image loader replaces it with the
				// topic's portrait.
				micun_item_avatar.setImageResource(R.drawable.avatar_little);

				micun_item_avatar.setTag(topic.getHead_portrait());
				ImageLoader.getInstance().displayImage(getActivity(),
						micun_item_avatar, topic.getHead_portrait());
				micun_item_name.setText(topic.getUsername());
				micun_item_time.setText(topic.getShow_date());
				RelatedTopicsAdapter.setContent(getActivity(), displayMetrics,
						micun_item_content, topic, companyId, i);

				// A click opens the talk detail with the talk id and company name, for a result
				// under REQUEST_CODE_TOPIC.
				content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("micun_item_id",
								topic.getTalk_id());
						bundle.putSerializable("micun_title", companyName);
						startActivityForResultWithBundle(
								MicunTalkDetailActivity.class, bundle,
								REQUEST_CODE_TOPIC);
					}
				});
				relatedTopicsItemsLayout.addView(itemView);
			}
		}
	}

	/**
	 * The callback must be set before a job reply arrives to receive it, and it is then called on
	 * each later bind.
	 */
	public void setUpdateFavoriteCallBack(FavoriteCallback favoriteCallback) {
		this.favoriteCallback = favoriteCallback;
	}

	/**
	 * Returns null before the first bind, and an empty string when the reply lacked req_sex.
	 */
	public String getReqSex() {
		return reqSex;
	}

	public String getAgeMin() {
		return this.ageMin;
	}

	public String getAgeMax() {
		return this.ageMax;
	}

	/**
	 * Receives the full job JSON each time bindJobDetail completes its main field binding.
	 */
	public interface FavoriteCallback {
		void update(JSONObject jobData);
	}

	/**
	 * Only the more-topics link is registered with this listener, in bindJobDetail. It opens the
	 * full topic list for the company.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_topics:
			Bundle bundle = new Bundle();
			bundle.putString("type", "1");
			bundle.putString("id", companyId);
			bundle.putString("company_name", companyName);
			startActivityForResultWithBundle(MicunMoreTopicsActivity.class,
					bundle, REQUEST_CODE_TOPIC);
			break;
		}
	}

	/**
	 * Results from both topic screens arrive here and are only passed on to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
