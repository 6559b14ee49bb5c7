/*
 * Shows a company's talk topics in a pull-to-refresh list, requesting them a page at a time
 * through RelatedTopicsRequest and adding each answer to the list shared with the adapter.
 * onCreate reads the company name, id and type from the intent, empties the list and asks for page
 * 1. Pull-to-refresh resets to page 1, and load-more asks for the current page. Answers return
 * through the activity handler as MSG_LOAD_TOPICS. handlerMessage fills the list, then advances
 * page or sets it to NO_PAGE so that later loads send nothing. Tapping a row opens the talk detail
 * screen for a result.
 */
package com.iss.yimi.activity.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.service.adapter.RelatedTopicsAdapter;
import com.iss.yimi.activity.service.model.RelatedTopicsItemModel;
import com.iss.yimi.activity.service.request.RelatedTopicsRequest;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

/**
 * Lists the talk topics related to a company, page by page.
 */
public class MicunMoreTopicsActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_TOPIC_LIST = 20100;
    public static final int REQUEST_TOPIC_PAGE = 20101;
    public static final int REQUEST_TALK_DETAIL = 20300;
    /**
     * Passed to each RelatedTopicsRequest and matched in handlerMessage to recognise a topic
     * answer.
     */
    private final int MSG_LOAD_TOPICS = 10200;
    public static final String TAG = MicunMoreTopicsActivity.class.getSimpleName();

    /**
     * Marks that the last page has arrived; loadPage skips any negative page.
     */
    public static final int NO_PAGE = -1;

    public Context context;
    public XListView listView;
    public RelatedTopicsAdapter adapter;
    public String companyName = null;
    public String companyId = null;
    public String type = null;

    DisplayMetrics displayMetrics;

    /**
     * Shared by reference with the adapter, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<RelatedTopicsItemModel> topics = new ArrayList<RelatedTopicsItemModel>();
    public int page = 1;

    public LinearLayout topicsLayout;

    @Override
    public void handlerMessage(Message msg) {
        RelatedTopicsRequest p;
        switch (msg.what) {
            case MSG_LOAD_TOPICS:
                if (msg.obj != null) {
                    p = (RelatedTopicsRequest) msg.obj;
                    if (!p.verifyLoginAndToast(this)) {
                        onLoadFailed();
                        break;
                    }

                    // A first page replaces the rows, so refreshing does not duplicate them; later
                    // pages append.
                    if (page == 1) {
                        topics.clear();
                    }
                    topics.addAll(p.getItems());

                    adapter.notifyDataSetChanged();
                    // Compares the number of topics gathered so far with the server's total. For
                    // example, with a total of 45 and 20 per page, page becomes 2 after 20 topics
                    // and 3 after 40. After 45 the test fails, and page becomes NO_PAGE. An empty
                    // answer also ends paging.
                    if (p.getItems().size() > 0 && topics.size() < p.getTotalCount()) {
                        page++;

                        listView.setPullLoadEnable(true);
                    } else {
                        // no more pages
                        page = NO_PAGE;
                        listView.setPullLoadEnable(false);
                    }
                }
                // Also runs when msg.obj is null, stopping the indicators with the rows and page
                // unchanged.
                onLoadSuccess();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_micun_associate_company_related_topics);
        context = this;

        displayMetrics = new DisplayMetrics();
        (getWindowManager().getDefaultDisplay()).getMetrics(displayMetrics);

        Intent intent = getIntent();
        companyName = intent.getStringExtra("company_name");
        companyId = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        page = 1;

        setTitle(companyName);

        setBtnLeft(R.drawable.btn_back, this);
        setupListView();

        // Emptied before the first request so that page 1 starts from no rows.
        topics.clear();
        // The first page is requested on every create, including a restore from saved state.
        loadInitialPage(true);
    }

    public void setupListView() {
        topicsLayout = (LinearLayout) findViewById(R.id.related_topics_layout);
        listView = (XListView) findViewById(R.id.related_topics_list);
        adapter = new RelatedTopicsAdapter(context, topics, -1, companyId, displayMetrics);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include the list's header views, so those are subtracted to index
                // the adapter.
                int index = position - listView.getHeaderViewsCount();
                RelatedTopicsItemModel item = adapter.getItem(index);
                Bundle b = new Bundle();
                // The talk id and company name go as serializable extras under micun_item_id and
                // micun_title.
                b.putSerializable("micun_item_id", item.getTalk_id());
                b.putSerializable("micun_title", companyName);
                // Started for a result under REQUEST_TALK_DETAIL. onActivityResult only forwards
                // to the superclass, so the list is not reloaded on return.
                startOtherActivity(MicunTalkDetailActivity.class, b, REQUEST_TALK_DETAIL);
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                LogUtils.e(TAG, "mRelatedTopicsList onRefresh");
                // Reset before loading so that handlerMessage clears the old rows when the answer
                // arrives.
                page = 1;
                loadPage(page, false);
            }

            @Override
            public void onLoadMore() {
                LogUtils.e(TAG, "mRelatedTopicsList onLoadMore");
                loadPage(page, false);
            }
        });
    }

    void loadInitialPage(boolean shouldLoad) {
        if (shouldLoad) {
            page = 1;
            loadPage(page, true);
        }
    }

    /**
     * The page argument shadows the field, and callers pass the field. A negative page sends no
     * request.
     */
    public void loadPage(int page, boolean showRefresh) {
        if (page >= 0) {
            if (showRefresh) {
                listView.startRefresh();
            }
            RelatedTopicsRequest request = new RelatedTopicsRequest();
            Bundle param = new Bundle();
            param.putString("type", type);
            param.putString("id", companyId);
            param.putInt("page", page);
            request.request(this, param, getHandler(), MSG_LOAD_TOPICS);
        }
    }

    public void onLoadSuccess() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Stamps the list's last-refresh label with the time this answer arrived.
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }

    public void onLoadFailed() {
        listView.stopRefresh();//onload Fail
        listView.stopLoadMore();
        // Load-more is turned off after a failed login check. A pull-to-refresh resets page to 1
        // and tries again.
        listView.setPullLoadEnable(false);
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
        // Empties the list on destroy, and the adapter shares this same list.
        if (topics != null) {
            topics.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
