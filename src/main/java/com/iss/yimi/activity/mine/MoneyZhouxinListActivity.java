/*
 * Shows a paged list of weekly-pay advance records in an XListView with pull-to-refresh and
 * load-more. loadData sends the current page number to the advance-salary list endpoint, and the
 * callback posts the finished operate and the requested page to the handler as loadPageMessage.
 * handlerMessage appends the rows and then either advances page or sets it to -1 when no next page
 * remains, which blocks further loads. A refresh, or an OK return from the detail screen, resets
 * page to 1 so the next response replaces the list. onResume sends the user to login when no login
 * info is stored, and a cancelled login closes this screen.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.MoneyAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DataUtils;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述：周薪明细列表
 */
public class MoneyZhouxinListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request and message codes; they only need to be distinct so that onActivityResult and
     * handlerMessage can tell the cases apart.
     */
    private final int loginRequestCode = 20000,loadPageMessage = 10000,applyRequestCode = 10001,processRequestCode = 10002;
    /**
     * Next page to request, starting at 1; -1 means the last page has been loaded and makes
     * loadData return without a request.
     */
    private int page = 1;
    private XListView listView = null;
    private MoneyAdapter adapter = null;
    /**
     * Backing list handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<JSONObject>dataList = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_zhouxin_list_activity);
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Checked on every resume, so a lost login also sends the user to the login screen after
        // returning from another screen.
        if(!UserManager.getInstance().hasLoginInfo(this)){
            startOtherActivity(LoginActivity.class,null,loginRequestCode);
        }
    }
    private void initView(){
        setTitle("周薪明细");
        setBtnLeft(R.drawable.btn_back, this);
        dataList = new ArrayList<JSONObject>();
        adapter = new MoneyAdapter(this,dataList);
        listView = (XListView) findViewById(R.id.list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes handlerMessage clear the old rows when this response
                // arrives.
                MoneyZhouxinListActivity.this.page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        loadData();
    }

    private void loadData(){
        if(page<0){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("page",String.valueOf(page));
        // The page is captured when the request is made, e.g. page 2 is requested, the user pulls
        // to refresh and page becomes 1, then the late page-2 reply carries arg1 = 2 and is
        // dropped.
        final int requestPage = page;
        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getAdvanceSalaryListUrl(),bundle,new BaseOperate.OperateCallback(){

            @Override
            public void onFinished() {

                // arg1 carries the requested page number and obj carries the finished operate.
                MoneyZhouxinListActivity.this.getHandler().sendMessage(MoneyZhouxinListActivity.this.getHandler().obtainMessage(loadPageMessage,requestPage,0,operate));
            }
        });
    }
    public void onLoadFailed(){
        listView.stopRefresh();
        listView.stopLoadMore();
        // Load-more is turned off after a failure so the list stops asking for the next page; only
        // a later successful response turns it back on.
        listView.setPullLoadEnable(false);
    }
    public void onLoadFinished(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",System.currentTimeMillis()));
    }
    @Override
    public void handlerMessage(Message msg){
        switch(msg.what){
            case loadPageMessage:
                BaseOperate operate = (BaseOperate) msg.obj;
                // A response for a page other than the one now expected is out of date.
                if(msg.arg1 != page){
                    break;
                }
                if(!operate.isSuccess()){
                    onLoadFailed();
                    int errCode = operate.getErrorCode();
                    DialogUtils.showToast(this, operate.getErrorMessage());
                    break;
                }
                // Page 1 means a fresh load, so old rows are cleared before the new ones are
                // appended.
                if(page == 1){
                    dataList.clear();
                }
                onLoadFinished();

                JSONObject json = operate.getJson();
                List<JSONObject>beans = DataUtils.toJsonObjectList(json.optJSONArray("data_list"));

                dataList.addAll(beans);
                adapter.notifyDataSetChanged();
                // optInt gives 0 for a missing flag; e.g. page 1 with have_next_page 1 moves to
                // page 2, while 0 or missing sets -1.
                if(json.optInt("have_next_page")==1){
                    page++;
                }else{
                    page =-1;
                }
                if(page < 0){
                    listView.setPullLoadEnable(false);
                }else{
                    listView.setPullLoadEnable(true);
                }
                // The empty-state view is shown only when no rows have been loaded at all.
                if(dataList.size()==0){
                    findViewById(R.id.no_item_container).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.no_item_container).setVisibility(View.GONE);
                }
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.item_group2:
                Bundle bundle = new Bundle();
                // The loan id is read from the clicked view's tag and passed to the progress
                // screen.
                bundle.putString("loan_id",(String)v.getTag());
                startOtherActivity(MoneyZhouxinProcessActivity.class,bundle,processRequestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled or failed login closes this screen, since the list cannot be fetched without
        // it.
        if(resultCode != RESULT_OK){
            if(requestCode == loginRequestCode){
                finish();
            }
        } else{
            switch(requestCode){
                case loginRequestCode:
                    loadData();
                    break;
                case applyRequestCode:
                // An OK return from the progress screen reloads from the first page so changed
                // records replace the old list.
                case processRequestCode:
                    page = 1;
                    loadData();
                    break;

            }
        }
    }
}
