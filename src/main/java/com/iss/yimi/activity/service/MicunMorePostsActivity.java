/*
 * Shows a company's job posts in a pull-to-refresh list, requesting them a page at a time through
 * WorkListRequest and adding each answer to the list shared with the adapter. onCreate reads the
 * company name, id and type from the intent and asks for page 1. Pull-to-refresh resets to page 1,
 * and load-more asks for the current page. Answers come back on the activity handler as
 * MSG_LOAD_POSTS, where handlerMessage fills the list and then either advances page or sets it to
 * -1, which makes loadPage send nothing. Tapping a row opens the job detail screen with the job
 * and company ids.
 */
package com.iss.yimi.activity.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.service.adapter.RelatedPostsAdapter;
import com.iss.yimi.activity.service.request.WorkListRequest;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.model.Job;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

/**
 * Lists the job posts related to a company, page by page.
 */
public class MicunMorePostsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to each WorkListRequest so that its answer reaches handlerMessage with this what
     * value.
     */
    public static final int MSG_LOAD_POSTS = 20200;
    public static final String TAG = MicunMorePostsActivity.class.getSimpleName();
    private DisplayMetrics displayMetrics;

    public Context context;
    public XListView listView;

    public RelatedPostsAdapter adapter;
    public String companyName = null;
    public String companyId = null;
    public String type = null;
    /**
     * Shared by reference with the adapter, so changes made here and followed by
     * notifyDataSetChanged are what the list shows.
     */
    private ArrayList<WorkItem> posts = new ArrayList<WorkItem>();
    /**
     * The next page to ask for, starting at 1. A value of -1 means no pages are left, and loadPage
     * then sends no request.
     */
    public int page = 1;

    @Override
    public void handlerMessage(Message msg) {
        WorkListRequest p;
        switch (msg.what) {
            case MSG_LOAD_POSTS:
                if (msg.obj != null) {
                    p = (WorkListRequest) msg.obj;
                    if (!p.verifyLoginAndToast(this)) {
                        onLoadFailed();
                        break;
                    }

                    // A first page replaces the rows, so a pull-to-refresh does not duplicate
                    // them; later pages append.
                    if (page == 1) {
                        posts.clear();
                    }
                    posts.addAll(p.getWorks());

                    adapter.notifyDataSetChanged();
                    // More pages are assumed while the page just received is non-empty and smaller
                    // than the job count. For example, with a job count of 45 and pages of 20,
                    // page goes 1→2→3. The answer for page 3 holds 5, which is still under 45, so
                    // page becomes 4. An empty answer then sets page to -1.
                    if (p.getWorks().size() > 0 && p.getWorks().size() < p.getJobCount()) {
                        page++;
                        listView.setPullLoadEnable(true);
                    } else {
                        // no more pages
                        page = -1;
                        listView.setPullLoadEnable(false);
                    }
                }
                // Also runs when msg.obj is null, stopping the list indicators without touching
                // the rows or page.
                onLoadSuccess();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_micun_associate_company_related_posts);
        context = this;

        displayMetrics = new DisplayMetrics();
        (getWindowManager().getDefaultDisplay()).getMetrics(displayMetrics);

        Intent intent = getIntent();
        companyName = intent.getStringExtra("company_name");
        companyId = intent.getStringExtra("id");//编号
        type = intent.getStringExtra("type");

        setTitle(companyName);
        setBtnLeft(R.drawable.btn_back, this);
        setupListView();
        if (posts.size() > 0) {
            page++;
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
        } else {
            // The first page is requested whenever no posts are held, including when the activity
            // is being recreated from saved state.
            loadInitialPage(true);
        }
    }

    public void setupListView() {
        listView = (XListView) findViewById(R.id.related_posts_list);
        adapter = new RelatedPostsAdapter(context, posts, companyName, -1, displayMetrics);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include the list's header views, so those are subtracted to get
                // the adapter index.
                int index = position - listView.getHeaderViewsCount();
                WorkItem item = adapter.getItem(index);
                Job work = item.getJob();
                Bundle b = new Bundle();
                b.putString("job_id", work.getJob_id());
                b.putString("company_id", companyId);
                b.putString("company_name", companyName);
                startOtherActivity(WorkDetailActivityV6.class, b);
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                LogUtils.e(TAG, "mRelatedTopicsList onRefresh");
                // Reset before loading so that handlerMessage clears the old rows when this answer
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
            WorkListRequest request = new WorkListRequest();
            Bundle param = new Bundle();
            param.putString("type", type);
            param.putString("id", companyId);
            param.putInt("page", page);

            request.load(this, param, getHandler(), MSG_LOAD_POSTS);
        }
    }

    public void onLoadSuccess() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Stamps the list's last-refresh label with the time this answer arrived.
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }

    public void onLoadFailed() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Load-more is turned off after a failed login check. A pull-to-refresh resets page to 1
        // and asks again.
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
        // Empties the list on destroy, and the adapter holds this same list.
        if (posts != null) {
            posts.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left://left
                finish();
                break;
        }
    }

}
