/*
 * Lists the users who praised one talk, identified by the talk_id extra. onCreate builds the list
 * and starts a PraiseListRequest. Its callback posts MSG_PRAISE_LOADED, and handlerMessage then
 * hides the waiting view and, on success, refills the rows. Scrolling pauses the adapter's image
 * loading, and going idle loads images for the visible rows. Tapping a row opens that user's
 * center page.
 */
package com.iss.yimi.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.service.adapter.PraiseAdapter2;
import com.iss.yimi.activity.service.request.PraiseListRequest;
import com.iss.yimi.activity.service.model.Praise;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 米村所有点赞列表
 * 
 */
public class MicunAllGoodListActivity extends BaseActivity implements
        View.OnClickListener
{

    public static final String EXTRA_LIST_PRAISE = "list_praise";

    public static final String EXTRA_TALK_ID = "talk_id";

    /**
     * Handler message id that carries the finished PraiseListRequest in obj.
     */
    public static final int MSG_PRAISE_LOADED = 10000;

    private ListView listView;

    private PraiseAdapter2 praiseAdapter;

    /**
     * Passed to PraiseAdapter2 in initViews. handlerMessage refills this same list in place
     * instead of reassigning the field.
     */
    private List<Praise> praises = new ArrayList<Praise>();

    /**
     * Sent as talk_id by getMorePraise.
     */
    private String talkId = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_micun_all_good_list_activity);
        if (getIntent().hasExtra(EXTRA_TALK_ID))
        {
            talkId = getIntent().getStringExtra(EXTRA_TALK_ID);
        }
        else
        {
            finish();
        }
        initViews();
        getMorePraise(talkId);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (praises != null)
        {
            praises.clear();
        }
    }

    private void initViews()
    {
        setTitle(getString(R.string.micun_talk_content_good_list_title));
        setBtnLeft(R.drawable.btn_back, this);
        listView = (ListView) findViewById(R.id.list);
        praiseAdapter = new PraiseAdapter2(this, praises);
        listView.setAdapter(praiseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Opens the praiser's user center, keyed by the row's account.
                Praise praise = (Praise) praiseAdapter.getItem(position);
                Intent intent = new Intent(
                        MicunAllGoodListActivity.this,
                        UserCenterActivity.class);
                intent.putExtra("account", praise.getAccount());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                // Flinging and touch scrolling both pause image loading until the list comes to
                // rest.
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    LogUtils.e("MicunAllGoodListActivity",
                            "SCROLL_STATE_FLING lock");
                    praiseAdapter.pauseLoading();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // After scrolling stops, only the visible rows load images. end is clamped to
                    // the last index, so with 20 rows a last position of 20 becomes 19.
                    int start = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();
                    if (end >= listView.getCount())
                    {
                        end = listView.getCount() - 1;
                    }
                    LogUtils.e("MicunAllGoodListActivity",
                            "SCROLL_STATE_IDLE  start:" + start + "  end:"
                                    + end);
                    praiseAdapter.resumeLoading();
                    praiseAdapter.loadImagesInRange(start, end);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    LogUtils.e("MicunAllGoodListActivity",
                            "SCROLL_STATE_TOUCH_SCROLL lock");
                    praiseAdapter.pauseLoading();
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    /**
     * The request carries talk_id in a Bundle. onFinished posts the request object itself, so
     * handlerMessage reads its result on the handler.
     */
    public void getMorePraise(String talk_id){
        final PraiseListRequest request = new PraiseListRequest();
        Bundle bundle = new Bundle();
        bundle.putString("talk_id", talk_id);
        request.request(MicunAllGoodListActivity.this, bundle,
                new BaseOperate.OperateCallback()
                {

                    @Override
                    public void onFinished()
                    {
                        getHandler().sendMessage(
                                getHandler().obtainMessage(
                                        MSG_PRAISE_LOADED, request));
                    }
                });
    }
    
    @Override
    public void handlerMessage(Message msg)
    {
        switch (msg.what)
        {
        case MSG_PRAISE_LOADED:
            ((LinearLayout) findViewById(R.id.waiting_layout))
                    .setVisibility(View.GONE);
            PraiseListRequest request = (PraiseListRequest) msg.obj;
            if (request.isSuccess(this))
            {
                // Replaces the rows rather than appending, so each load shows the full returned
                // list.
                praises.clear();
                praises.addAll(request.getPraises());
                praiseAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.include_title_btn_left:
            finish();
            break;
        }
    }

}
