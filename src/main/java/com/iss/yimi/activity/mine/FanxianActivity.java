/*
 * Shows a paged, pull-to-refresh list of onboarding reward records, with buttons that open the
 * apply and check screens. page holds the next page number to request, or -1 once the server
 * reports no further page. lastCreateTime, taken from the last item of the latest page, is sent as
 * create_time with every request after page 1. Each load posts MSG_LOAD_LIST to the handler.
 * handlerMessage clears the list on page 1, appends the items, advances or ends paging and toggles
 * the empty view. Returning with RESULT_OK from login, apply or check reloads from page 1.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.FanxianAdapter;
import com.iss.yimi.activity.work.request.CashbackListLoader;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FanxianActivity extends BaseActivity implements View.OnClickListener {

	private XListView listView = null;
	private View emptyView = null;
	private FanxianAdapter adapter = null;
	private ArrayList<JSONObject> records = null;

	/**
	 * create_time of the last record received, sent with page requests after the first.
	 */
	private String lastCreateTime;

	private final int REQUEST_LOGIN = 20000; // 自动登陆
	private final int MSG_LOAD_LIST = 10000; // 入职奖励申请记录请求
	private final int REQUEST_APPLY = 10001; // 入职奖励申请
	private final int REQUEST_CHECK = 10002; // 入职奖励查看

	/**
	 * Next page to request. A value of -1 means no more pages, and loadPage then does nothing.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fanxian_activity);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 没登录的情况下直接跳转登陆先
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null,
					REQUEST_LOGIN);
		}
	}

	private void initViews() {
		setTitle("入职奖励");
		setBtnLeft(R.drawable.btn_back, this);
		setOperateTxt("说明", this);

		records = new ArrayList<JSONObject>();
		adapter = new FanxianAdapter(this, records);
		listView = (XListView) findViewById(R.id.list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {// 设置监听器

			@Override
			public void onRefresh() {// 刷新最新
				// Refresh resets to page 1. The old records are cleared only when that page's
				// response arrives, so they stay visible until then.
				page = 1;
				loadPage();
			}

			@Override
			public void onLoadMore() {// 加载更多
				loadPage();
			}
		});

		loadPage();
	}

	private void loadPage() {
		if (page >= 0) {
			Bundle args = new Bundle();
			args.putString("page", String.valueOf(page));
			// For example, the request for page 3 carries the create_time of the last item
			// returned for page 2.
			if (page > 1) {
				args.putString("create_time",
						lastCreateTime);
			}
			// The loader delivers its result to this activity's handler as MSG_LOAD_LIST.
			new CashbackListLoader().load(this, args, getHandler(),
					MSG_LOAD_LIST);
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_LIST:
			CashbackListLoader loader = (CashbackListLoader) msg.obj;
			// On failure the spinners stop and pull-to-load is disabled. page keeps its value, so
			// a later pull-to-refresh starts again from page 1.
			if (!loader.isSuccess()) {
				resetListState();
				loader.getErrorCode();
				DialogUtils.showToast(this, loader.getErrorMessage());
			} else {
				// Trace: page 1 returns nextPage 1, so the list is replaced and page becomes 2. A
				// later response with any other nextPage sets page to -1, and pull-to-load is
				// switched off below.
				if (page == 1) {
					records.clear();
				}
				stopRefreshWithTime();
				records.addAll(loader.getItemList());
				adapter.notifyDataSetChanged();

				if (loader.getNextPage() == 1) {
					page++;
				} else {
					page = -1;
				}

				// An empty page leaves lastCreateTime as it was.
				if (loader.getItemList() != null
						&& loader.getItemList().size() > 0) {
					lastCreateTime = loader.getItemList()
							.get(loader.getItemList().size() - 1)
							.optString("create_time");
				}

				if (page < 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				// The empty-state container shows only when no records remain after the update.
				if (records.size() == 0) {
					findViewById(R.id.no_item_container).setVisibility(
							View.VISIBLE);
				} else {
					findViewById(R.id.no_item_container).setVisibility(
							View.GONE);
				}
			}
			break;
		}
	}

	/**
	 * Used after a failed load: stops both spinners and turns off loading more.
	 */
	public void resetListState() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	/**
	 * Used after a successful load: stops both spinners and stamps the refresh time in yyyy-MM-dd
	 * HH:mm format.
	 */
	public void stopRefreshWithTime() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate(
				"yyyy-MM-dd HH:mm", System.currentTimeMillis()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_txt_right:// 说明按钮
			// Opens WebViewActivity with the explanation title and the URL built by
			// ApiUrls.getHotWordExplainUrl.
			Bundle args = new Bundle();
			args.putString("title",
					getString(R.string.mine_fanxian_describe));// 入职奖励说明
			args.putString("url",
					ApiUrls.getHotWordExplainUrl(21));// 拼地址

			startOtherActivity(WebViewActivity.class, args, false);
			break;
		case R.id.item_button_normal_view:// 查看
			Bundle check = new Bundle();
			// The clicked button's tag, turned into a string, is passed as flow_id. A button
			// without a tag opens the screen with no flow_id. The apply button below works the
			// same way.
			if (v.getTag() != null) {
				check.putString("flow_id",
						v.getTag() + "");
			}
			startOtherActivity(FanxianCheckActivity.class, check,
					REQUEST_CHECK);
			break;
		case R.id.item_button_apply:// 申请
			Bundle apply = new Bundle();
			if (v.getTag() != null) {
				apply.putString("flow_id",
						v.getTag() + "");
			}
			startOtherActivity(FanxianApplyActivity.class, apply,
					REQUEST_APPLY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login closes the screen. Returning from login, apply or check with RESULT_OK
		// reloads from page 1.
		if (resultCode != RESULT_OK) {
			if (requestCode == REQUEST_LOGIN) {
				finish(); // 没有登陆信息不能成功进入
			}
		} else {
			switch (requestCode) {
			// Under this request code the current page value is kept, so the next page loads
			// without a reset.
			case MSG_LOAD_LIST:// 查询奖励申请记录
				loadPage();
				break;
			case REQUEST_LOGIN:// 登陆成功
			case REQUEST_APPLY:// 申请奖励
			case REQUEST_CHECK:// 查看申请奖励
				page = 1;
				loadPage();
				break;
			// Request code -1 also restarts from page 1.
			case -1:
				page = 1;
				loadPage();
			}
		}
	}
}
