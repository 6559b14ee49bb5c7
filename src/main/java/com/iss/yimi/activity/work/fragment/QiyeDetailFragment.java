/*
 * Shows one company's details: when the view exists and the fragment is visible it loads the
 * company record with WorkCancelRequest, then fills in the picture, text fields, job rows with
 * interview times, and the related-topics area. The related topics are fetched with
 * RelatedTopicsRequest only on the first scroll of the page. Both replies arrive in
 * handlerMessage, told apart by request code. Taps on jobs go to a JobSelectListener, and when
 * nullJobId is set the first job is reported automatically. updateQiye switches to another company
 * and loads it again.
 */
package com.iss.yimi.activity.work.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.MicunMoreTopicsActivity;
import com.iss.yimi.activity.service.MicunTalkDetailActivity;
import com.iss.yimi.activity.service.adapter.RelatedTopicsAdapter;
import com.iss.yimi.activity.service.model.RelatedTopicsItemModel;
import com.iss.yimi.activity.service.request.RelatedTopicsRequest;
import com.iss.yimi.activity.work.request.WorkCancelRequest;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.RoundImageView;
import com.iss.yimi.widget.scrollview.ObservableScrollView;
import com.iss.yimi.widget.scrollview.ScrollViewListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兼职详情-微村
 */
public class QiyeDetailFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Distinct request codes let handlerMessage route topic replies and company replies that share
	 * one handler.
	 */
	private final static int topicsRequestCode = 10200;// request code for
														// request
	private final static int companyRequestCode = 20100;// request code for
														// request
	public static final int REQUEST_CODE_TOPIC = 20300;// 查看话题
	/**
	 * At most this many topics are shown inline; any more only add the "more topics" entry.
	 */
	public final static int MAX_TOPICS_PREVIEW = 5;

	/**
	 * Guards the company load started from onActivityCreated or setUserVisibleHint, so only the
	 * first of the two sends a request.
	 */
	private boolean topicsRequested = false;// 数据是否已经加载过
	private boolean viewCreated = false;// 视图是否创建完毕
	private boolean visibleToUser = false;// 用户是否可见
	// 相关话题
	public LinearLayout relatedTopicsLayout;
	public LinearLayout moreTopicsView;
	public TextView moreTopicsText;
	public LinearLayout relatedTopicsItemsLayout;// 需要添加话题的viewGroup
	/**
	 * Related topics are requested on the first scroll event only; the flag is cleared before
	 * sending and is not reset anywhere here, so at most one topics request is made per instance.
	 */
	private boolean needsTopicsLoad = true;
	private String qiyeId;
	private String companyName;
	DisplayMetrics displayMetrics;
	/**
	 * When true, bindJobs reports the first job to the listener without a tap, with needAccess
	 * false.
	 */
	private boolean nullJobId=false;

	/**
	 * Filled from the topics reply; showView reads its first entries by index.
	 */
	private ArrayList<RelatedTopicsItemModel> topicList = new ArrayList<RelatedTopicsItemModel>();

	public boolean isNullJobId() {
		return nullJobId;
	}

	public void setIsNullJobID(boolean nullJobId) {
		this.nullJobId = nullJobId;
	}

	/**
	 * Callback for job selection.
	 */
	private JobSelectListener jobDetailCallback;

	/**
	 * Company id and name travel as arguments under "qiye_id" and "company_name", the same keys
	 * used when saving state.
	 */
	public static QiyeDetailFragment newInstance(String qiyeId,
			String companyName) {
		QiyeDetailFragment mFragment = new QiyeDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("qiye_id", qiyeId);
		bundle.putString("company_name", companyName);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the arguments; a recreated fragment reads the values that
		// onSaveInstanceState stored.
		if (savedInstanceState == null) {
			qiyeId = getArguments().getString("qiye_id");
			companyName = getArguments().getString("company_name");
		} else {
			qiyeId = savedInstanceState.getString("qiye_id");
			companyName = savedInstanceState.getString("company_name");

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("qiye_id", qiyeId);
		outState.putString("company_name", companyName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_company_info, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Screen metrics are captured before any reply can arrive, because showView passes them to
		// RelatedTopicsAdapter.setContent.
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		viewCreated = true;
		// Loads only if already visible; otherwise setUserVisibleHint starts the load later.
		if (visibleToUser && !topicsRequested) {
			topicsRequested = true;
			loadCompany(qiyeId);
		}
	}

	/**
	 * Drops the cached topics together with the view they were shown in.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (topicList != null) {
			topicList.clear();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.visibleToUser = isVisibleToUser;
		// An empty company id blocks the load on this path only; onActivityCreated does not check
		// it.
		if (!StringUtils.isEmptyString(qiyeId))
			if (viewCreated && visibleToUser) {
				if (!topicsRequested) {
					topicsRequested = true;
					loadCompany(qiyeId);
				}
			}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case topicsRequestCode:
			// A topics reply without a request object is ignored, and login is verified before the
			// list is replaced.
			if (msg.obj != null) {
				RelatedTopicsRequest request = (RelatedTopicsRequest) msg.obj;
				if (request.verifyLoginAndToast(getActivity())) {
					topicList.clear();
					topicList.addAll(request.getItems());
					showView(request);
				}
			}
			break;
		case companyRequestCode:
			WorkCancelRequest request = (WorkCancelRequest) msg.obj;
			// The company record is bound only after verifyLoginAndToast accepts the reply.
			if (request.verifyLoginAndToast(getActivity())) {
				bindCompanyInfo(request.getJson());
			}
			break;
		}

	}

	/** 切换企业并重新加载 */
	public void updateQiye(String qiyeID) {
		// qiyeId must be non-null here because equals is called on it; the same id causes no
		// reload.
		if (!qiyeId.equals(qiyeID)){
			qiyeId = qiyeID;
			loadCompany(qiyeID);
		}
	}

	private void loadCompany(String qiyeId) {
		WorkCancelRequest request = new WorkCancelRequest();
		Bundle bundle = new Bundle();
		bundle.putString("qiye_id", qiyeId);
		request.load(getActivity().getApplicationContext(), bundle,
				getHandler(), companyRequestCode);
	}

	/**
	 * Needs the fragment's view, since every field is looked up through getView.
	 */
	private void bindCompanyInfo(JSONObject data) {
		View view = getView();

		String img = "";
		// Only the first picture is shown; with no pictures an empty URL is passed to the image
		// loader.
		if (data.optJSONArray("qiye_pictures") != null
				&& data.optJSONArray("qiye_pictures").length() > 0) {
			img = data.optJSONArray("qiye_pictures").optJSONObject(0)
					.optString("pic_url");
		}

		ImageLoader.getInstance().displayImage(getActivity(),
				(ImageView) view.findViewById(R.id.v3_company_img),
				img);

		((TextView) view.findViewById(R.id.company_info_scale_job))
				.setText(data.optString("qiye_name"));
		((TextView) view.findViewById(R.id.company_property))
				.setText(data.optString("capital"));
		// The capital line is hidden when its text is empty.
		view.findViewById(R.id.company_property).setVisibility(
				StringUtils.isEmptyString(data.optString("capital")) ? View.GONE
						: View.VISIBLE);
		((TextView) view.findViewById(R.id.v3_company_page_intro)).setText(data
				.optString("description"));
		((TextView) view.findViewById(R.id.v3_company_address)).setText(data
				.optString("address"));
		((TextView) view.findViewById(R.id.v3_company_tel)).setText(data
				.optString("telephone"));
		// bindJobs reads length() of this array, so the reply is expected to contain a "jobs"
		// array.
		bindJobs(data.optJSONArray("jobs"));
		// job_legalize defaults to 1, so the badge appears only when the reply sends 0 explicitly.
		if (data.optInt("job_legalize", 1) == 0) {
			view.findViewById(R.id.company_legalize).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.company_legalize).setVisibility(View.GONE);
		}

		// Topic views are looked up here, and the scroll listener that requests topics is
		// installed below, so showView never runs before these fields are set.
		relatedTopicsLayout = (LinearLayout) view
				.findViewById(R.id.related_topics_layout);

		moreTopicsView = (LinearLayout) view.findViewById(R.id.more_topics);
		moreTopicsText = (TextView) view.findViewById(R.id.more_topics_txt);
		moreTopicsView.setOnClickListener(this);
		relatedTopicsItemsLayout = (LinearLayout) view
				.findViewById(R.id.related_topics_items_linear);
		ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
					int oldy) {
				// 首次滚动时加载相关话题
				if (needsTopicsLoad) {
					needsTopicsLoad = false;
					RelatedTopicsRequest request = new RelatedTopicsRequest();
					Bundle bundle = new Bundle();
					bundle.putString("type", "1");
					bundle.putString("id", qiyeId);
					bundle.putInt("page", 1);
					bundle.putInt("search_type", 2);
					request.request(getActivity(), bundle, getHandler(),
							QiyeDetailFragment.topicsRequestCode);
				}
				getView().findViewById(R.id.scroll_view).scrollTo(x, y);
			}
		});
	}

	private void bindJobs(final JSONArray jobArray) {
		View view = getView();
		LinearLayout.LayoutParams bottomPadding = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout jobs = (LinearLayout) view
				.findViewById(R.id.v3_company_jobs);
		// Clearing first keeps job rows from piling up when updateQiye binds a second company.
		jobs.removeAllViews();
		int size = jobArray.length();
		
		// Auto-selects the first job when nullJobId is set and at least one job exists.
		if(nullJobId&&size>0){
			final JSONObject job = jobArray.optJSONObject(0);
			if(jobDetailCallback!=null){
				jobDetailCallback.onJobSelected(job.optString("job_id"),false);
			}
		}
		
		
		for (int i = 0; i < size; i++) {
			// A divider goes before every row except the first, so n jobs get n-1 dividers.
			if (i > 0) {
				jobs.addView(LayoutInflater.from(getActivity()).inflate(R.layout.v3_include_line_h, null), lineParams);
			}
			final JSONObject job = jobArray.optJSONObject(i);
			View jobItem = LayoutInflater.from(getActivity()).inflate(R.layout.v4_work_item_company, null);

			((TextView)jobItem.findViewById(R.id.hot_job_name)).setText(job.optString("job_name", ""));
			((TextView)jobItem.findViewById(R.id.hot_job_pay)).setText(getString(R.string.v3_salary_yuan_placeholder, job.optString("salary", "")));

			TextView interview1 = (TextView) jobItem.findViewById(R.id.interview1);
			TextView interview2 = (TextView) jobItem.findViewById(R.id.interview2);
			TextView interview3_1 = (TextView) jobItem.findViewById(R.id.interview3_1);
			TextView interview4_1 = (TextView) jobItem.findViewById(R.id.interview4_1);
			TextView interview3 = (TextView) jobItem.findViewById(R.id.interview3);
			TextView interview4 = (TextView) jobItem.findViewById(R.id.interview4);
			// All interview labels start hidden; bindAuditionTime shows only those with a usable
			// time.
			interview1.setVisibility(View.GONE);
			interview2.setVisibility(View.GONE);
			interview3_1.setVisibility(View.GONE);
			interview4_1.setVisibility(View.GONE);
			interview3.setVisibility(View.GONE);
			interview4.setVisibility(View.GONE);
			
			//得到文字的宽高
			Rect rect = new Rect();
			// The pay text is measured and the distance label given the same pixel width, so the
			// two line up in the row.
			String text=((TextView)jobItem.findViewById(R.id.hot_job_pay)).getText().toString();
			((TextView)jobItem.findViewById(R.id.hot_job_pay)).getPaint().getTextBounds(text, 0, text.length(), rect);
			int x = rect.width();
			
			android.widget.LinearLayout.LayoutParams params=new android.widget.LinearLayout.LayoutParams(x, LinearLayout.LayoutParams.WRAP_CONTENT);
			((TextView)jobItem.findViewById(R.id.hot_job_distance)).setLayoutParams(params);
			((TextView)jobItem.findViewById(R.id.hot_job_distance)).setText(FormatDataUtils.joinNameParts(job.optString("city", ""), job.optString("district", "")));

			// Welfare icons share one size and margin set, built on the first icon of each job.
			JSONArray welfs = job.optJSONArray("wels");
			if (welfs != null) {
				LinearLayout fuliLayout = (LinearLayout) jobItem.findViewById(R.id.hot_job_fuli);
				int length = welfs.length();
				LinearLayout.LayoutParams fulliLp = null;
				for (int i1 = 0; i1 < length; i1++) {
					if (fulliLp == null) {
						fulliLp = new LinearLayout.LayoutParams(
								getActivity().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height),
								getActivity().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height));
						fulliLp.leftMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.one_dp);
						fulliLp.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.one_dp);
					}
					JSONObject jsonObject = welfs.optJSONObject(i1);
					ImageView imageView = new ImageView(getActivity());
					imageView.setAdjustViewBounds(true);
					imageView.setLayoutParams(fulliLp);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					ImageLoader.getInstance().displayImage(getActivity(), imageView,
							jsonObject.optString("wel_img"));
					fuliLayout.addView(imageView);
				}
			}
			// audition_count defaults to 0; with 2 or fewer, times 3 and 4 go to interview3_1 and
			// interview4_1, otherwise to interview3 and interview4. Example: a count of 3 fills
			// interview3 and interview4.
			if (job.optInt("audition_count",0)<=2) {
				
				bindAuditionTime(job.optString("audition_time_1", ""), interview1);
				bindAuditionTime(job.optString("audition_time_2", ""), interview2);
				bindAuditionTime(job.optString("audition_time_3", ""), interview3_1);
				bindAuditionTime(job.optString("audition_time_4", ""), interview4_1);
			
				
			} else {
				
				bindAuditionTime(job.optString("audition_time_1", ""), interview1);
				bindAuditionTime(job.optString("audition_time_2", ""), interview2);
				bindAuditionTime(job.optString("audition_time_3", ""), interview3);
				bindAuditionTime(job.optString("audition_time_4", ""), interview4);
				
			}
			// A tap reports this row's job id with needAccess true.
			jobItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (jobDetailCallback != null) {
						jobDetailCallback.onJobSelected(job.optString("job_id"),true);
					}
				}
			});
			jobs.addView(jobItem, bottomPadding);
		}
		// The whole jobs section is hidden when no rows were added.
		view.findViewById(R.id.v3_company_jobs_module).setVisibility(
				jobs.getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}
	
	
	public void bindAuditionTime(String auditionTime ,TextView time){
		// null, the empty string and the literal text "null" all count as no time and hide the
		// label.
		if (auditionTime!=null&&!auditionTime.equals("")&&!auditionTime.equals("null")) {
			time.setVisibility(View.VISIBLE);
			// A time containing '#' is shown with every '#' removed and the gray icon, text and
			// background; otherwise green. Example: "10:00#" displays as "10:00" in gray.
			if (auditionTime.indexOf("#")!=-1) {
				time.setText(auditionTime.replace("#", ""));
				Drawable icon=getActivity().getResources().getDrawable(R.drawable.v4_ic_autime_dead);
				// setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
				// its minimum size first.
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight()); 
				time.setCompoundDrawables(icon, null, null, null);
				time.setTextColor(getActivity().getResources().getColorStateList(R.color.v4_gray_invalid));
				time.setBackgroundResource(R.drawable.v4_work_interview_gray_bg);
			}else{
				time.setText(auditionTime);
				Drawable icon=getActivity().getResources().getDrawable(R.drawable.v4_ic_autime);
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight()); 
				time.setCompoundDrawables(icon, null, null, null);
				time.setTextColor(getActivity().getResources().getColorStateList(R.color.v3_green));
				time.setBackgroundResource(R.drawable.v4_work_interview_bg);
			}
			
		}else{
			time.setVisibility(View.GONE);
		}
	}

	public void showView(RelatedTopicsRequest request) {
		// With a total count of zero or less, both the topic section and its separator line are
		// hidden.
		if (request.getTotalCount() <= 0) {
			relatedTopicsLayout.setVisibility(View.GONE);
			getView().findViewById(R.id.more_topics_line).setVisibility(
					View.GONE);
		} else {
			relatedTopicsLayout.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.more_topics_line).setVisibility(
					View.VISIBLE);
			if (request.getTotalCount() > MAX_TOPICS_PREVIEW) {
				moreTopicsView.setVisibility(View.VISIBLE);
				// Counts above 30 are shown as "30+ "; for example 42 gives "30+ ", while 12 is
				// passed as the number itself.
				if (request.getTotalCount() > 30)
					moreTopicsText.setText(getActivity().getResources()
							.getString(R.string.more_topics, "30+ "));
				else {
					moreTopicsText.setText(getActivity().getResources()
							.getString(R.string.more_topics,
									request.getTotalCount()));
				}

			} else {
				moreTopicsView.setVisibility(View.GONE);
			}
			// Rows shown are min(total, 5); topicList must hold at least that many items because
			// entries are read by index.
			int listContent = 0;
			if (request.getTotalCount() > QiyeDetailFragment.MAX_TOPICS_PREVIEW) {
				listContent = QiyeDetailFragment.MAX_TOPICS_PREVIEW;
			} else {
				listContent = request.getTotalCount();
			}

			for (int i = 0; i < listContent; i++) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.v4_micun_related_topics_list_item_line, null);
				TextView line = (TextView) view.findViewById(R.id.line);
				TextView lineBottom = (TextView) view
						.findViewById(R.id.line_bottom);
				LinearLayout content = (LinearLayout) view
						.findViewById(R.id.content);
				RoundImageView avatar = (RoundImageView) view
						.findViewById(R.id.micun_item_avatar);
				TextView name = (TextView) view
						.findViewById(R.id.micun_item_name);
				TextView time = (TextView) view
						.findViewById(R.id.micun_item_time);
				TextView info = (TextView) view
						.findViewById(R.id.micun_item_content);
				lineBottom.setVisibility(View.GONE);
				final RelatedTopicsItemModel item = topicList.get(i);
				// A separator line appears above every topic row except the first.
				if (i != 0) {
					line.setVisibility(View.VISIBLE);
				} else {
					line.setVisibility(View.GONE);
				}
				// A placeholder avatar shows until the image loader delivers the real one; the tag
				// holds the avatar URL.
				avatar.setImageResource(R.drawable.avatar_little);
				avatar.setTag(item.getHead_portrait());
				ImageLoader.getInstance().displayImage(getActivity(), avatar,
						item.getHead_portrait());
				name.setText(item.getUsername());
				time.setText(item.getShow_date());
				final int index = i;
				RelatedTopicsAdapter.setContent(getActivity(), displayMetrics,
						info, item, qiyeId, index);
				// Tapping a topic opens its detail with the talk id and the company name as the
				// title.
				content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("micun_item_id",
								item.getTalk_id());
						bundle.putSerializable(
								"micun_title", companyName);
						startActivityForResultWithBundle(MicunTalkDetailActivity.class, bundle, REQUEST_CODE_TOPIC);
					}
				});
				relatedTopicsItemsLayout.addView(view);
			}

		}
	}

	public void setChangeJobDetailCallBack(JobSelectListener callback) {
		this.jobDetailCallback = callback;
	}

	/**
	 * needAccess is true for a user tap and false for the automatic first-job selection in
	 * bindJobs.
	 */
	public interface JobSelectListener {
		void onJobSelected(String id,boolean needAccess);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.more_topics:
			bundle.putString("type", "1");
			bundle.putString("id", qiyeId);
			bundle.putString("company_name", companyName);
			startActivityForResultWithBundle(MicunMoreTopicsActivity.class,
					bundle, REQUEST_CODE_TOPIC);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
	}
}
