/*
 * Shows one company's page with up to three preview rows of related talks and up to three job
 * postings, each section with a "more" button that opens the full list. onCreate reads the company
 * name, id and type from the intent, builds the views with both sections hidden, and starts an
 * ActionRequest. The reply comes back through handlerMessage under infoMessageCode and is passed
 * to showInfo. showInfo parses talk_info and job_info into relatedTopics and relatedWorks, then
 * inflates one clickable row per preview item into the section containers. setAuditionText colours
 * interview times, and onClick routes the back and "more" buttons.
 */
package com.iss.yimi.activity.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.service.adapter.RelatedTopicsAdapter;
import com.iss.yimi.activity.service.request.ActionRequest;
import com.iss.yimi.activity.service.model.RelatedTopicsItemModel;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.model.Job;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示该公司的微群的信息和求职信息
 */
public class MicunAssociateCompanyActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Upper bound on rows drawn inline in each section; any total above it also makes that
     * section's "more" button visible.
     */
    public static final int MAX_PREVIEW_ITEMS = 3;
    /**
     * The three EXTRA_ keys are read in onCreate; the "more" screens get the name under
     * EXTRA_COMPANY_NAME but type and id under the literal keys "type" and "id", which equal
     * EXTRA_TYPE and EXTRA_ID.
     */
    public static final String EXTRA_COMPANY_NAME = "company_name";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";

    /**
     * 面试时间中的标记，带此标记的时间显示为失效颜色
     */
    public static final String PLACEHOLDER_MARK = "#";

    /**
     * Request codes passed to startOtherActivity. REQUEST_CODE_TALK_DETAIL is used both for a
     * topic row and for the "more topics" screen, and onActivityResult only forwards to super, so
     * no result is acted on here.
     */
    public static final int REQUEST_CODE_TALK_LIST = 20100;
    public static final int REQUEST_CODE_POST_LIST = 20101;
    public static final int REQUEST_CODE_TALK_DETAIL = 20300;
    public static final int REQUEST_CODE_JOB_DETAIL = 20200;

    public static final String TAG = MicunAssociateCompanyActivity.class
            .getSimpleName();

    /**
     * Set to this in onCreate and passed to the request and to verifyLoginAndToast.
     */
    public Context activityContext;

    /**
     * Message code for the ActionRequest reply; handlerMessage reacts to no other value.
     */
    private final int infoMessageCode = 10200;

    // 微群显示信息
    public LinearLayout relatedTopicsLayout;
    public LinearLayout relatedPostsLayout;
    public LinearLayout moreTopicsButton;
    public TextView moreTopicsText;
    public LinearLayout morePostsButton;
    public TextView morePostsText;
    public LinearLayout relatedTopicsItemsLayout;
    public LinearLayout relatedPostsItemsLayout;

    // 显示屏幕高宽的类

    DisplayMetrics displayMetrics;
    public String companyName = null;
    public String companyId = null;
    public String companyType = null;
    /**
     * Filled by showInfo from the server reply and emptied in onDestroy; rows are read from them
     * by index while inflating.
     */
    private ArrayList<RelatedTopicsItemModel> relatedTopics = new ArrayList<RelatedTopicsItemModel>();
    private ArrayList<WorkItem> relatedWorks = new ArrayList<WorkItem>();

    @Override
    public void handlerMessage(Message msg) {
        ActionRequest request;
        switch (msg.what) {
            case infoMessageCode:
                request = (ActionRequest) msg.obj;
                // The JSON is rendered only when verifyLoginAndToast accepts the reply; otherwise
                // both sections stay hidden as initViews left them.
                if (request.verifyLoginAndToast(activityContext)) {
                    showInfo(request.getJson());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_micun_associate_company_activity);
        activityContext = this;
        // 更新显示尺寸
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Intent intent = getIntent();
        companyName = intent.getStringExtra(EXTRA_COMPANY_NAME);
        companyId = intent.getStringExtra(EXTRA_ID);
        companyType = intent.getStringExtra(EXTRA_TYPE);
        setTitle(companyName);
        setBtnLeft(R.drawable.btn_back, this);
        // initViews must run before the request starts, so the section layouts exist and are
        // already hidden when the reply reaches showInfo.
        initViews();

        // The request reuses the type and id from the intent, and its reply is delivered to this
        // activity's handler with infoMessageCode.
        ActionRequest actionRequest = new ActionRequest();
        Bundle param = new Bundle();
        param.putString("type", companyType);
        param.putString("id", companyId);
        actionRequest.load(activityContext, param, getHandler(),
                infoMessageCode);
    }

    public void initViews() {
        relatedTopicsLayout = (LinearLayout) findViewById(R.id.related_topics_layout);
        relatedPostsLayout = (LinearLayout) findViewById(R.id.related_posts_layout);
        moreTopicsButton = (LinearLayout) findViewById(R.id.more_topics);
        morePostsButton = (LinearLayout) findViewById(R.id.more_posts);
        moreTopicsText = (TextView) findViewById(R.id.more_topics_txt);
        morePostsText = (TextView) findViewById(R.id.more_posts_txt);
        relatedTopicsItemsLayout = (LinearLayout) findViewById(R.id.related_topics_items_linear);
        relatedPostsItemsLayout = (LinearLayout) findViewById(R.id.related_posts_items_linear);

        moreTopicsButton.setOnClickListener(this);
        morePostsButton.setOnClickListener(this);
        // 不知道有没有的时候，先看不见
        relatedTopicsLayout.setVisibility(View.GONE);
        relatedPostsLayout.setVisibility(View.GONE);

    }

    /**
     * 显示微聚的信息还有相关职位的信息
     */
    public void showInfo(JSONObject json) {
        try {
            // getJSONObject and getInt throw when talk_info or total_count is missing, which jumps
            // straight to the catch at the end, so neither section gets filled.
            JSONObject talkInfo = json.getJSONObject("talk_info");
            // 需要显示的总数
            int talkTotalCount = talkInfo.getInt("total_count");
            // The value is discarded, but the call still throws if page_count is absent or not
            // numeric, aborting the rest of showInfo.
            talkInfo.getInt("page_count");
            // 微聚列表
            JSONArray talkList = talkInfo.getJSONArray("talk_list");
            // 获得微聚信息
            for (int k = 0; k < talkList.length(); k++) {
                JSONObject talkItem = talkList.getJSONObject(k);
                RelatedTopicsItemModel topic = new RelatedTopicsItemModel();
                topic.setContent(talkItem.optString("content"));
                topic.setTalk_id(talkItem.optString("talk_id"));
                topic.setUsername(talkItem.optString("username"));
                topic.setHead_portrait(talkItem.optString("avatar"));
                topic.setShow_date(talkItem.optString("show_date"));
                relatedTopics.add(topic);
            }
            // 显示微聚信息

            LogUtils.e("MicunAssociateCompanyActivity", "talk_total_count:" + talkTotalCount);

            // Visibility is decided by total_count, not by how many talks were parsed, so a
            // positive total with an empty talk_list shows the section header with no rows.
            if (talkTotalCount <= 0) {
                // 如果为0，不显示微群微聚
                relatedTopicsLayout.setVisibility(View.GONE);

            } else {
                relatedTopicsLayout.setVisibility(View.VISIBLE);

                // 处理显示的数据
                // 处理微聚显示

                if (talkTotalCount > MAX_PREVIEW_ITEMS) {
                    moreTopicsButton.setVisibility(View.VISIBLE);
                    // Totals above 30 show the literal "30+ " in the more_topics string; for
                    // example, a total of 45 shows "30+ " while a total of 12 shows 12.
                    if (talkTotalCount > 30) {
                        String s = getResources().getString(
                                R.string.more_topics, "30+ ");
                        moreTopicsText.setText(s);
                    } else {
                        String s = getResources().getString(
                                R.string.more_topics, talkTotalCount);
                        moreTopicsText.setText(s);
                    }
                } else {// 不用更多按钮
                    moreTopicsButton.setVisibility(View.GONE);
                }
                // Number of rows drawn inline is total_count capped at MAX_PREVIEW_ITEMS and at the
                // number of parsed topics. A total of 7 gives 3 rows and a total of 2 gives 2.
                int number = 0;
                if (talkTotalCount > MAX_PREVIEW_ITEMS)
                    number = MAX_PREVIEW_ITEMS;
                else
                    number = talkTotalCount;
                number = Math.min(number, relatedTopics.size());
                for (int i = 0; i < number; i++) {
                    // 连体
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.v4_micun_related_topics_list_item_line,
                            null);
                    TextView line = (TextView) view.findViewById(R.id.line);
                    TextView line_bottom = (TextView) view
                            .findViewById(R.id.line_bottom);
                    LinearLayout mContent = (LinearLayout) view
                            .findViewById(R.id.content);
                    RoundImageView image = (RoundImageView) view
                            .findViewById(R.id.micun_item_avatar);
                    TextView name = (TextView) view
                            .findViewById(R.id.micun_item_name);
                    TextView time = (TextView) view
                            .findViewById(R.id.micun_item_time);
                    TextView text = (TextView) view
                            .findViewById(R.id.micun_item_content);
                    line_bottom.setVisibility(View.GONE);// 分割线是不显示的
                    // 取出模型
                    final RelatedTopicsItemModel topic = relatedTopics.get(i);
                    // 设置数据
                    if (i != 0)
                        line.setVisibility(View.VISIBLE);
                    else
                        line.setVisibility(View.GONE);
                    // 显示的数据还是根据条数的
                    image.setImageResource(R.drawable.avatar_little);
                    // 用头像地址作为标记
                    image.setTag(topic.getHead_portrait());
                    ImageLoader.getInstance().displayImage(
                            MicunAssociateCompanyActivity.this, image,
                            topic.getHead_portrait());
                    name.setText(topic.getUsername());
                    time.setText(topic.getShow_date());
                    RelatedTopicsAdapter.setContent(getBaseContext(),
                            displayMetrics, text, topic, companyId, i);
                    // The listener captures this row's final topic, so each row opens the detail
                    // screen for its own talk_id, with the company name as the title extra.
                    mContent.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundel = new Bundle();
                            bundel.putSerializable(
                                    "micun_item_id",
                                    topic.getTalk_id());
                            bundel.putSerializable(
                                    "micun_title",
                                    companyName);
                            startOtherActivity(MicunTalkDetailActivity.class,
                                    bundel, REQUEST_CODE_TALK_DETAIL);
                        }
                    });
                    // Rows are appended, and relatedTopics is not cleared before parsing, so
                    // showInfo is expected to run once per activity instance.
                    relatedTopicsItemsLayout.addView(view);
                }
            }

            // The job part is parsed only after the whole topic section is drawn. If job_info,
            // job_counts or page_count is missing, the exception leaves the job section hidden
            // while the topic rows already added remain.
            JSONObject jobInfo = json.getJSONObject("job_info");
            // 需要显示的总数
            int postTotalCount = jobInfo.getInt("job_counts");
            jobInfo.getInt("page_count");
            // 职位列表
            JSONArray dataArray = jobInfo.optJSONArray("works");

            LogUtils.e("MicunAssociateCompanyActivity", "job_total_count:" + postTotalCount);

            // When works is absent or empty the count is forced to 0, so job_counts alone can't
            // make the job section appear.
            if (dataArray != null && dataArray.length() != 0) {
                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    relatedWorks.add(new WorkItem(dataArray.optJSONObject(i)));
                }
            } else {
                postTotalCount = 0;
            }

            if (postTotalCount <= 0) {
                // 如果为0，不显示相关职位
                relatedPostsLayout.setVisibility(View.GONE);
            } else {
                relatedPostsLayout.setVisibility(View.VISIBLE);
                // 处理数据显示

                if (postTotalCount > MAX_PREVIEW_ITEMS) {
                    morePostsButton.setVisibility(View.VISIBLE);
                    // Same 30+ cap as the topic section, using the more_posts string.
                    if (postTotalCount > 30) {
                        String s = getResources().getString(
                                R.string.more_posts, "30+ ");
                        morePostsText.setText(s);
                    } else {
                        String s = getResources().getString(
                                R.string.more_posts, postTotalCount);
                        morePostsText.setText(s);
                    }
                } else {// 不需要显示更多按钮
                    morePostsButton.setVisibility(View.GONE);
                }
                int number = 0;
                // For jobs the inline row count is job_counts capped at MAX_PREVIEW_ITEMS, so 5
                // gives 3 and 2 gives 2, and each row reads relatedWorks at that index.
                if (postTotalCount > MAX_PREVIEW_ITEMS)
                    number = MAX_PREVIEW_ITEMS;
                else
                    number = postTotalCount;
                for (int i = 0; i < number; i++) {
                    // 连体
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.v4_micun_related_posts_list_item_line,
                            null);
                    TextView line = (TextView) view.findViewById(R.id.line);
                    TextView line_bottom = (TextView) view
                            .findViewById(R.id.line_bottom);
                    LinearLayout mContent = (LinearLayout) view
                            .findViewById(R.id.content);
                    TextView hot_job_name = (TextView) view
                            .findViewById(R.id.hot_job_name);
                    TextView hot_job_pay = (TextView) view
                            .findViewById(R.id.hot_job_pay);
                    TextView hot_job_company = (TextView) view
                            .findViewById(R.id.hot_job_company);
                    LinearLayout hot_job_fuli = (LinearLayout) view
                            .findViewById(R.id.hot_job_fuli);
                    TextView hot_job_distance = (TextView) view
                            .findViewById(R.id.hot_job_distance);
                    TextView interview1 = (TextView) view
                            .findViewById(R.id.interview1);
                    TextView interview2 = (TextView) view
                            .findViewById(R.id.interview2);
                    TextView interview3 = (TextView) view
                            .findViewById(R.id.interview3_1);
                    TextView interview4 = (TextView) view
                            .findViewById(R.id.interview4_1);
                    TextView interview5 = (TextView) view
                            .findViewById(R.id.interview3);
                    TextView interview6 = (TextView) view
                            .findViewById(R.id.interview4);
                    // All six interview slots start hidden; setAuditionText below shows only those
                    // that receive a non-empty time.
                    interview1.setVisibility(View.GONE);
                    interview2.setVisibility(View.GONE);
                    interview3.setVisibility(View.GONE);
                    interview4.setVisibility(View.GONE);
                    interview5.setVisibility(View.GONE);
                    interview6.setVisibility(View.GONE);

                    line_bottom.setVisibility(View.GONE);

                    if (i != 0)
                        line.setVisibility(View.VISIBLE);
                    else
                        line.setVisibility(View.GONE);
                    // 加载数据
                    WorkItem item = relatedWorks.get(i);
                    final Job job = item.getJob();
                    // The job name is written into hot_job_company and the company nickname from
                    // getQiye_nick into hot_job_name.
                    hot_job_company.setText(job.getJob_name());

                    hot_job_pay.setText(getResources()
                            .getString(R.string.v3_salary_yuan_placeholder,
                                    job.getSalary()));

                    hot_job_name.setText(item.getQiye_nick());
                    // Only the exact string "1" from getIs_charge shows the youxuancon badge;
                    // "1".equals also treats null as not set.
                    String is_recommend = job.getIs_charge();
                    if ("1".equals(is_recommend)) {
                        view.findViewById(R.id.youxuancon).setVisibility(
                                View.VISIBLE);
                    } else {
                        view.findViewById(R.id.youxuancon).setVisibility(
                                View.GONE);

                    }
                    // 添加现金信息
                    final JSONArray cashInfo = item.getCashInfo();
                    // One yellow tag with the entry's "content" text is inflated per cash_info
                    // entry; no tag is added when getCashInfo returns null.
                    if (cashInfo != null) {
                        final int size = cashInfo.length();
                        LinearLayout.LayoutParams params = null;

                        for (int j = 0; j < size; j++) {
                            // The layout params are created for the first entry, and the same
                            // instance is reused for every tag of this job.
                            if (params == null) {
                                params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                            }
                            final View tempView = LayoutInflater.from(this)
                                    .inflate(R.layout.v6_jobitem_yellow, null);
                            TextView welfareText = (TextView) tempView
                                    .findViewById(R.id.category_txt);
                            JSONObject cashObject = cashInfo.optJSONObject(j);
                            welfareText.setText(cashObject.optString("content"));
                            // 将控件设置进去
                            hot_job_fuli.addView(tempView, params);
                        }
                    }
                    hot_job_distance.setText(FormatDataUtils.joinNameParts(
                            job.getCity(), job.getDistrict()));
                    // The job detail screen gets job_id from the captured job plus this page's
                    // company id and name; it is started without a request code.
                    mContent.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putString("job_id",
                                    job.getJob_id());
                            b.putString("company_id",
                                    companyId);
                            b.putString("company_name",
                                    companyName);
                            startOtherActivity(WorkDetailActivityV6.class, b);
                        }
                    });
                    // 设置面试的情况
                    if (job.getAuditionCount() <= 2) {
                        setAuditionText(job.getAuditionTime1(), interview1);
                        setAuditionText(job.getAuditionTime2(), interview2);
                        setAuditionText(job.getAuditionTime3(), interview3);
                        setAuditionText(job.getAuditionTime4(), interview4);
                    } else {
                        setAuditionText(job.getAuditionTime1(), interview1);
                        setAuditionText(job.getAuditionTime2(), interview2);
                        setAuditionText(job.getAuditionTime3(), interview5);
                        setAuditionText(job.getAuditionTime4(), interview6);
                    }
                    // interview_line appears only when both the first and second times are
                    // non-empty, because only then does setAuditionText leave interview1 and
                    // interview2 visible.
                    if (interview1.getVisibility() != View.GONE
                            && interview2.getVisibility() != View.GONE) {
                        view.findViewById(R.id.interview_line).setVisibility(
                                View.VISIBLE);
                    } else {
                        view.findViewById(R.id.interview_line).setVisibility(
                                View.GONE);

                    }
                    relatedPostsItemsLayout.addView(view);
                }
            }

        } catch (Exception e) {
            // Any exception, including a JSON parse failure, only prints a stack trace, and
            // whatever was drawn before it stays on screen.
            e.printStackTrace();
        }

    }

    /**
     * A null or empty time hides the view. A time containing PLACEHOLDER_MARK has every "#"
     * removed and gets v4_gray_invalid, so "09:00#" shows as "09:00" in gray; any other time is
     * shown unchanged in v3_green.
     */
    public void setAuditionText(String timeString, TextView text) {
        if (timeString != null && !timeString.equals("")) {
            text.setVisibility(View.VISIBLE);
            if (timeString.indexOf(PLACEHOLDER_MARK) != -1) {
                text.setText(timeString.replace(PLACEHOLDER_MARK, ""));
                text.setTextColor(getResources().getColorStateList(
                        R.color.v4_gray_invalid));
            } else {
                text.setText(timeString);
                text.setTextColor(getResources().getColorStateList(
                        R.color.v3_green));
            }
        } else {
            text.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both lists are emptied when the activity is destroyed.
        if (relatedTopics != null)
            relatedTopics.clear();
        if (relatedWorks != null)
            relatedWorks.clear();
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = null;

        // Both "more" buttons pass the same type, id and company name, but only the topics list is
        // started with a request code.
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.more_topics:
                bundle = new Bundle();
                bundle.putString("type", companyType);
                bundle.putString("id", companyId);
                bundle.putString(EXTRA_COMPANY_NAME, companyName);
                startOtherActivity(MicunMoreTopicsActivity.class, bundle, REQUEST_CODE_TALK_DETAIL);
                break;
            case R.id.more_posts:
                bundle = new Bundle();
                bundle.putString("type", companyType);
                bundle.putString("id", companyId);
                bundle.putString(EXTRA_COMPANY_NAME, companyName);
                startOtherActivity(MicunMorePostsActivity.class, bundle);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
