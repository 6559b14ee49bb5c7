/*
 * Shows a paged, pull-to-refresh list of JSON items fetched from the server. The page counter
 * steers both the requests and how their responses are applied. Each fetch posts its BaseOperate
 * and the page it asked for to the handler. handlerMessage drops stale pages, appends rows,
 * advances or ends paging, and toggles load-more and the empty view. Tapping a row opens a detail
 * activity chosen by its "advance_status". A RESULT_OK from that activity resets the list to page
 * 1.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.MoneyFanxianAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DataUtils;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyFanxianListActivity extends BaseActivity implements OnClickListener {
    /**
     * Request codes matched in onActivityResult. loadMessageCode is the handler "what" for a
     * finished page fetch.
     */
    private final int loginRequestCode = 20000;
    private final int loadMessageCode = 10000;
    private final int successRequestCode = 10001;
    private final int provinceRequestCode = 10002;
    private final int refreshRequestCode = 10003;


    /**
     * The next page to request, starting at 1. It is set to -1 once the server reports no further
     * page, and loadPage then sends nothing.
     */
    private int page = 1;

    private XListView listView = null;

    private MoneyFanxianAdapter adapter = null;

    /**
     * Backing list shared with the adapter, so adding to it and calling notifyDataSetChanged
     * updates the view.
     */
    private ArrayList<JSONObject> items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_fanxian_list_activity);
        // Records the boolean "frist_use_fanxian" as true on every creation.
        PrefsStore.getInstance(this).putBoolean("frist_use_fanxian", true);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequestCode);
        }
    }

    private void initViews() {
        setTitle("提前奖励");
        setOperateTxt("说明", this);
        setBtnLeft(R.drawable.btn_back, this);

        items = new ArrayList<JSONObject>();
        adapter = new MoneyFanxianAdapter(this, items);

        listView = (XListView) findViewById(R.id.list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        listView.setAdapter(adapter);

        // A footer with a history link. Passing false for selectable means tapping the footer does
        // not count as a list item click.
        View view = LayoutInflater.from(this).inflate(R.layout.mine_money_fanxian_item_2, null);
        view.findViewById(R.id.fanxian_item_time_history).setOnClickListener(this);
        listView.addFooterView(view, null, false);

        listView.setXListViewListener( new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, which also makes handlerMessage clear the old rows.
                page = 1;
                loadPage();
            }

            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        loadPage();
    }

    private void loadPage() {
        // Skips the request when page is -1, the no-more-pages marker.
        if(page >= 0){
            Bundle params = new Bundle();
            params.putString("page", String.valueOf(page));
            // Captures the page at call time. That value travels back as arg1, so the response can
            // be checked against the page expected by then.
            final int requestPage = page;
            final BaseOperate operate = new BaseOperate();
            operate.fetchData(this, ApiUrls.getAdvanceCashbackListUrl(), params, new BaseOperate.OperateCallback() {
                @Override
                public void onFinished() {
                    getHandler().sendMessage(getHandler().obtainMessage(loadMessageCode, requestPage, 0, operate));
                }
            });
        }
    }

    /**
     * Used on failure. Load-more stays off until a later successful response turns it on again.
     */
    public void stopLoadingAndDisableLoadMore(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    public void stopRefreshAndUpdateTime(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handlerMessage(final android.os.Message msg) {
        switch (msg.what) {
            case loadMessageCode:
                final BaseOperate operate = (BaseOperate) msg.obj;
                // A response for a page other than the one now expected is out of date.
                if (msg.arg1 != page) {
                    return;
                }
                if (!operate.isSuccess()) {
                    stopLoadingAndDisableLoadMore();
                    operate.getErrorCode();
                    DialogUtils.showToast(this,operate.getErrorMessage());
                    return;
                }
                // Only a first-page response replaces the rows; later pages append to them.
                if (page == 1) {
                    items.clear();
                }
                stopRefreshAndUpdateTime();

                final JSONObject json = operate.getJson();
                List<JSONObject> newList = DataUtils.toJsonObjectList(json.optJSONArray("data_list"));

                items.addAll(newList);
                adapter.notifyDataSetChanged();

                // With have_next_page equal to 1, page 2 becomes 3. Any other value sets it to -1,
                // which also turns off load-more below.
                if(json.optInt("have_next_page") ==1){
                    page++;

                }else{
                    page = -1;
                }
                if (page < 0) {
                    listView.setPullLoadEnable(false);
                }else{
                    listView.setPullLoadEnable(true);
                }
                // The empty container shows only when no rows are held at all, after this page has
                // been added.
                if(items.size() == 0){
                    findViewById(R.id.no_item_container).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.no_item_container).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Bundle args;

        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_txt_right:
                args = new Bundle();
                args.putString("title", "提前奖励说明");
                // Opens the instructions page for argument 8 in WebViewActivity.
                args.putString("url", ApiUrls.getInstructionUrl(8));
                startOtherActivity(WebViewActivity.class,args,false);
                break;
            case R.id.fanxian_item_time_history:
                args = new Bundle();
                // Opens the history screen with type "1".
                args.putString("type", "1");

                startOtherActivity(MoneyZhouxinToXstActivity.class, args);
                break;
            case R.id.item_column:
                args = new Bundle();

                // The row's tag is read as the JSON text of that row. A blank or unparsable tag
                // opens nothing.
                String item = (String) v.getTag();
                if(!StringUtils.isBlank(item)){
                    try {
                        JSONObject json = new JSONObject(item);
                        int type = json.optInt("advance_status");
                        args.putString("pid", json.optString("pid"));
                        args.putString("loan_id", json.optString("loan_id"));

                        // open the page that matches the advance status
                        if(type == 1){
                            startOtherActivity(MoneyFanxianActivity.class, args, provinceRequestCode);
                        }else if(type == 2){
                            startOtherActivity(MoneyFanxianProcessActivity.class,args,provinceRequestCode);
                        }else if(type == 4){
                            startOtherActivity(MoneyFanxianPunchActivity.class, args, provinceRequestCode);
                        }
                    } catch (JSONException ignore) {
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login closes the list; other cancelled results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case loginRequestCode:
                    finish();
                    break;
                default:
                    break;
            }
            return;
        }

        switch (requestCode) {
            case successRequestCode:
            case provinceRequestCode:
                // A detail screen started with provinceRequestCode, or a success screen, returned
                // OK. The list is reloaded from page 1 so that changed rows show up.
                page = 1;
                loadPage();
                break;
            case refreshRequestCode:
                // Rebuilds the items, adapter, list settings and footer, then calls loadPage with
                // the current page value.
                initViews();
                break;
            case loginRequestCode:
                // After login, the current page is requested again. This fills the list when the
                // first fetch ran before the user was logged in.
                loadPage();
                break;
        }
    }
}
