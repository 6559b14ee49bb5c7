/*
 * Shows the user's salary records page by page, with pull-to-refresh, load-more and a
 * customer-service footer under the list. loadPage requests the current pageIndex from the
 * salary-list endpoint, and the fetch callback posts the finished operation to the activity's
 * handler. handlerMessage discards replies for a page that is no longer expected, fills the items
 * list behind the adapter, and moves pageIndex forward or to -1 at the last page. Resuming without
 * login info opens the login screen; cancelling it closes this one, and a successful login shows
 * the list and reloads from page 1. Tapping a month opens its salary process screen.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.MoneyMonthAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DataUtils;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的月薪
 */
public class MoneySalaryListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Codes used with startOtherActivity and onActivityResult; loadRequestWhat marks the handler
	 * message that carries a finished page load.
	 */
	private final int loginRequestCode=20000;
	private final int loadRequestWhat=10000;
	private final int salaryRequestCode=10001;
	private final int detailRequestCode=10002;
	/**
	 * Next page to fetch, from 1; -1 marks that the last page is loaded and blocks loadPage until
	 * a refresh or a login resets it to 1.
	 */
	private int pageIndex=1;
	private XListView listView=null;
	private MoneyMonthAdapter adapter=null;
	private ArrayList<JSONObject> items=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_zhouxin_salary_list_activity);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!UserManager.getInstance().hasLoginInfo(this)){
			// Checked on each resume, so the login screen opens again whenever the user comes back
			// here without login info.
			startOtherActivity(LoginActivity.class, null, loginRequestCode);
		}
	}

	private void initView() {
		setTitle("我的工资");
		setOperateTxt("说明", this);
		setBtnLeft(R.drawable.btn_back, this);
		
		items=new ArrayList<JSONObject>();
		adapter=new MoneyMonthAdapter(this, items);
		listView=(XListView)findViewById(R.id.list);
		// Inflated without a parent and added as a non-selectable footer, so it scrolls below the
		// last salary row.
		View v=LayoutInflater.from(this).inflate(R.layout.mine_zhouxin_salary_list_foot_activity, null);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.addFooterView(v, null, false);
		TextView tel=(TextView) v.findViewById(R.id.kefu_tel);
	    // Only Spannable text can take spans; the NoUnderlineSpan is applied over the whole text,
	    // and the link color is set to the green resource.
	    if (tel.getText() instanceof Spannable) {  
            NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();  
            Spannable s = (Spannable) tel.getText();  
            tel.setLinkTextColor(getResources().getColor(R.color.v5_fanxian_green));
            s.setSpan(noUnderlineSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        }

		listView.setXListViewListener(new XListView.XListViewListener() {
			
			@Override
			public void onRefresh() {
				// Restarts paging from the first page; items are cleared only once that page
				// succeeds.
				pageIndex=1;
				loadPage();
			}
			
			@Override
			public void onLoadMore() {
				loadPage();
			}
		});
		
		
		loadPage();
	}
	/**
	 * 加载页数据
	 */
	private void loadPage(){
		//当pageIndex小于零的时候 表示没有更多数据了 不需要再进行http加载了
		if(pageIndex<0){
			return;
		}
		
		Bundle params=new Bundle();
		params.putString("page", String.valueOf(pageIndex));
		// Sent as arg1 so handlerMessage can ignore a reply for a page that is no longer pending,
		// such as a page 2 reply arriving after a refresh has reset pageIndex to 1.
		final int requestPage=pageIndex;
		
		final BaseOperate operate=new BaseOperate();
		operate.fetchData(this, ApiUrls.getSalaryListUrl(), params, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				getHandler().sendMessage(getHandler().obtainMessage(loadRequestWhat,requestPage,0,operate));
			}
		});
		
	}
	
	/**
	 * 停下listview
	 */
	public void stopLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
		// Disabling load-more after a failure stops further load-more requests for the failing
		// page until a successful load enables it again.
		listView.setPullLoadEnable(false);
	}
	/**
	 * 更新刷新时间
	 */
	public void updateRefreshTime(){
		listView.stopRefresh();
		listView.stopLoadMore();
		String time = FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
            	System.currentTimeMillis());
	
        listView.setRefreshTime(time);
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case loadRequestWhat:
		{
            BaseOperate operate=(BaseOperate)msg.obj;
            // A response for a page other than the one now expected is out of date.
            if(msg.arg1!=pageIndex){
                break;
            }
            if(!operate.isSuccess()){
                stopLoading();
                operate.getErrorCode();
                
                DialogUtils.showToast(this,operate.getErrorMessage());
				// If nothing has been loaded yet, a failed request hides the whole list, footer
				// included; onActivityResult shows it again after a login.
				if (items.size() == 0) {
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);
				}
                
            }else{
                
            	if(pageIndex==1){
    				items.clear();
    			}
                updateRefreshTime();
                
                JSONObject json=operate.getJson();
					JSONArray jsonArray=json.optJSONArray("data_list");
					List<JSONObject> list=DataUtils.toJsonObjectList(jsonArray);
					items.addAll(list);
					adapter.notifyDataSetChanged();
					
					//设置是否有下一页
					if (json.optInt("have_next_page") == 1) {
						// Example: page 1 with have_next_page 1 moves pageIndex to 2; any other
						// value sets it to -1, which disables load-more below.
						pageIndex++;
					}else {
						pageIndex=-1;
					}
					
					
					//判断是否显示加载更多
					if(pageIndex<0){
						listView.setPullLoadEnable(false);
					}else {
						listView.setPullLoadEnable(true);
					}
					// The placeholder reflects all rows gathered so far, so an empty later page
					// still leaves the earlier rows on screen.
					if (items.size() == 0) {
						findViewById(R.id.no_item_container).setVisibility(
								View.VISIBLE);
					} else {
						findViewById(R.id.no_item_container).setVisibility(
								View.GONE);
					}
            }
            
		}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_txt_right:
			Bundle params1=new Bundle();
			params1.putString("title", "工资单说明");
			params1.putString("url", ApiUrls.getInstructionUrl(7));
			startOtherActivity(WebViewActivity.class,params1, false);
			break;
		case R.id.item_group2:
			Bundle params=new Bundle();
			String tag=(String)v.getTag();
			// A blank tag or bad JSON still opens the process screen, only without pid and
			// salary_prefix_title.
			if(!StringUtils.isBlank(tag)){
				try {
					JSONObject object = new JSONObject(tag);
					params.putString("pid", object.optString("pid"));
					params.putString("salary_prefix_title", object.optString("month"));
				} catch (JSONException e) {
				}
				
			}
			
			startOtherActivity(MoneyZhouxinSalaryProcessActivity.class, params, detailRequestCode);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login finishes this screen and a successful one reloads the first page.
		// Returns from the detail screen do not reload the list.
		if(Activity.RESULT_OK!=resultCode){
			if(requestCode==loginRequestCode){
				finish();
			}
		}else if(requestCode==loginRequestCode){
			// The list may have been hidden by a failed load, so it is shown again before page 1
			// is reloaded.
			listView.setVisibility(View.VISIBLE);
			pageIndex=1;
			loadPage();
		}
	}
}
