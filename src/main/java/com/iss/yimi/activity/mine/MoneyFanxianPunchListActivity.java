/*
 * Shows a paged list of punch records from the check-list endpoint, with pull-to-refresh and
 * load-more. loadPage requests the current pageIndex. The fetch callback hands the finished
 * operation to the activity's handler. handlerMessage then merges the rows into the items list
 * behind the adapter, and moves pageIndex to the next page or to -1 when the server reports no
 * next page. Tapping a row opens a screen chosen by the row's advance_status, and returning from
 * it with RESULT_OK reloads from page 1. Resuming without login info sends the user to the login
 * screen first.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.PunchAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DataUtils;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyFanxianPunchListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes passed to startOtherActivity and matched in onActivityResult; loadRequestWhat
	 * tags the handler message that carries a finished page load.
	 */
	private final int loginRequestCode = 20000;
	private final int loadRequestWhat = 11000;
	private final int punchRequestCode = 11001;
	private final int detailRequestCode = 11002;
	/**
	 * Next page to request, starting at 1; -1 means the last page has been loaded, which makes
	 * loadPage do nothing until a refresh sets it back to 1.
	 */
	private int pageIndex = 1;
	private XListView listView = null;
	private PunchAdapter adapter = null;
	private ArrayList<JSONObject> items = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fanxian_punch_list_activity);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, loginRequestCode);
		}
	}

	private void initView() {
		setTitle("打卡明细");
		setBtnLeft(R.drawable.btn_back, this);

		items = new ArrayList<JSONObject>();
		adapter = new PunchAdapter(this, items);
		listView = (XListView) findViewById(R.id.list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 restarts paging; the old rows stay visible until the page-1
				// response arrives and clears them.
				pageIndex = 1;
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
	private void loadPage() {
		// 当pageIndex小于零的时候 表示没有更多数据了 不需要再进行http加载了
		if (pageIndex < 0) {
			return;
		}

		Bundle params = new Bundle();
		params.putString("page", String.valueOf(pageIndex));
		// Captured so the handler can compare the page this response belongs to with pageIndex at
		// delivery time; for example, a refresh while page 3 is loading sets pageIndex to 1, and
		// the page 3 response is then dropped.
		final int requestPage = pageIndex;

		final BaseOperate operate = new BaseOperate();
		operate.fetchData(this,
				ApiUrls.getCheckListUrl(), params, new BaseOperate.OperateCallback() {
					@Override
					public void onFinished() {
						// Routing through the handler moves the result into handlerMessage, where
						// the list and adapter are updated.
						getHandler().sendMessage(
								getHandler().obtainMessage(loadRequestWhat,
										requestPage, 0, operate));
					}
				});
	}

	/**
	 * 停下listview
	 */
	public void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Turning load-more off after a failure stops further load-more requests for the same
		// page; a later successful load turns it back on when more pages exist.
		listView.setPullLoadEnable(false);
	}

	/**
	 * 更新刷新时间
	 */
	public void updateRefreshTime() {
		listView.stopRefresh();
		listView.stopLoadMore();
		String time = FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
				System.currentTimeMillis());

		listView.setRefreshTime(time);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case loadRequestWhat: {
			BaseOperate operate = (BaseOperate) msg.obj;
			// A response for a page other than the one now expected is out of date.
			if (msg.arg1 != pageIndex) {
				break;
			}
			if (!operate.isSuccess()) {
				stopLoading();
				operate.getErrorCode();

				DialogUtils.showToast(this, operate.getErrorMessage());
			} else {

				if (pageIndex == 1) {
					// Only a successful first page replaces the rows; later pages append to them.
					items.clear();
				}
				updateRefreshTime();

				JSONObject json = operate.getJson();
				JSONArray jsonArray = json.optJSONArray("data_list");

				List<JSONObject> list = DataUtils.toJsonObjectList(jsonArray);
				items.addAll(list);
				adapter.notifyDataSetChanged();

				// 设置是否有下一页
				if (json.optInt("have_next_page") == 1) {
					pageIndex++;
				} else {
					// Example: page 2 arrives with have_next_page 1, so pageIndex becomes 3; with
					// any other value it becomes -1.
					pageIndex = -1;
				}

				// 判断是否显示加载更多
				if (pageIndex < 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				// The empty placeholder depends on all rows gathered so far, not on this page
				// alone.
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
			Bundle params1 = new Bundle();
			params1.putString("title", "预借奖励说明");
			params1.putString("url", ApiUrls.getInstructionUrl(8));
			startOtherActivity(WebViewActivity.class, params1, false);
			break;
		case R.id.item_column:
			Bundle params = new Bundle();
			
			String tag = (String) v.getTag();

			// The row's tag holds the record as JSON text; a blank tag or unparsable JSON opens
			// nothing.
			if (!StringUtils.isBlank(tag)) {
				try {
					JSONObject object = new JSONObject(tag);
					int advance_status = object.optInt( "advance_status");
					params.putString("pid", object.optString("pid"));
					params.putString("loan_id", object.optString("loan_id"));
					
					// Status 1 or 2 opens MoneyFanxianActivity and status 4 opens
					// MoneyFanxianPunchActivity; any other status opens nothing.
					if(1==advance_status){
					
						startOtherActivity(MoneyFanxianActivity.class,
								params, detailRequestCode);
						
					}else if (2==advance_status){
						
						startOtherActivity(MoneyFanxianActivity.class,
								params, detailRequestCode);
						
					}else if (4==advance_status){
						
						startOtherActivity(MoneyFanxianPunchActivity.class,
								params, detailRequestCode);
						
					}
					
				} catch (JSONException e) {
				}

			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving the login screen without RESULT_OK closes this list.
		if (Activity.RESULT_OK != resultCode) {
			if (requestCode == loginRequestCode) {
				finish();
			}
		} else {
			switch (requestCode) {
			case loginRequestCode:
				// Loads the current pageIndex, which stays at 1 until a page loads successfully.
				loadPage();
				break;
			case detailRequestCode:
			case punchRequestCode:
				// Returning from a detail screen restarts at page 1 so that changed records are
				// fetched again.
				pageIndex = 1;
				loadPage();
				break;
			}
		}
	}
}
