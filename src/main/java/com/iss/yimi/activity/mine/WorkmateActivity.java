/*
 * Shows a paged list of people tied to the signed-in user's qiye, with a popup that filters them
 * by sex. onCreate and onResume make sure a user is logged in, opening LoginActivity otherwise,
 * and then call initQiye, which copies qiye and qiyeId from the stored User and calls getWorkmate.
 * getWorkmate either shows a prompt or sends a PagedItemListRequest whose callback posts
 * WHAT_GET_WORKMATE to the handler. handlerMessage then merges the items, switches the visible
 * views and moves the page field forward. Pull-to-refresh and the sex menu both call resetPaging
 * before reloading page 1.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.WorkmateAdapter;
import com.iss.yimi.activity.service.request.PagedItemListRequest;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.PopupMenu.MenuItem2;
import com.iss.yimi.view.PopupMenu.MenuItemClickListener;
import com.iss.yimi.widget.xlistview.XListView;
import com.iss.yimi.widget.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class WorkmateActivity extends BaseActivity implements OnClickListener {
	/**
	 * Handler message codes and the sex filter values sent as the "sex" request parameter; the
	 * popup menu item ids reuse SEX_ALL, SEX_MAN and SEX_WOMAN.
	 */
	private final int WHAT_GET_WORKMATE = 10000;// 获得同事
	private final int WHAT_INIT_RESUME = 10001;
	private final int REQUEST_LOGIN = 20000;// 登陆
	private final int SEX_ALL = 0;// 全部
	private final int SEX_MAN = 1;// 仅男
	private final int SEX_WOMAN = 2;// 仅女

	private XListView listView = null;
	private ArrayList<JSONObject> workmates = null;// 当前数据
	private WorkmateAdapter adapter = null;
	/**
	 * Holds the next page to request. It is set to 1 on reset and incremented after each page that
	 * reports more data. It becomes -1 once the last page has arrived, and pull-load is then
	 * turned off so onLoadMore cannot send it.
	 */
	private int page = 1;// 当前页数;-1 表示无下一页
	private int sex = 0;// 0 全部； 1 仅男； 2 仅女
	private String qiyeId = "";
	private String qiye = "";// 公司

	private PopupMenu sexMenu = null;
	private DisplayMetrics metrics = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_workmate_activity);
		// 初始化界面参数
		page = 1;
		initView();
		// Without stored login info nothing loads here; onResume then opens LoginActivity, and
		// onActivityResult loads the data after a successful login.
		if (UserManager.getInstance().hasLoginInfo(this)) {
			initQiye();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		} else {
			// Reloads only when the field is still empty but the stored user now has a qiye. A
			// resume right after onCreate has already loaded therefore does not send a second
			// request.
			if (StringUtils.isEmptyString(qiye)
					&& !StringUtils
							.isEmptyString(UserManager.getInstance()
									.loadUser(getApplicationContext())
									.getQiye())) {
				initQiye();
			}
		}

	}

	private void initView() {
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setTitle(getString(R.string.v3_service_workmate));
		setBtnLeft(R.drawable.btn_back, this);
		setBtnRight(R.drawable.btn_more, this);
		listView = (XListView) findViewById(R.id.list);
		workmates = new ArrayList<JSONObject>();
		adapter = new WorkmateAdapter(this, workmates, metrics);
		listView.setAdapter(adapter);
		// Load-more stays off until handlerMessage sees a page that has a next page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh clears the list and also resets the sex filter to 0 before asking for
				// page 1.
				resetPaging();
				LogUtils.e("GetWorkmateOperate", "getWorkmate onRefresh 91");
				getWorkmate(page, sex);
			}

			@Override
			public void onLoadMore() {
				LogUtils.e("GetWorkmateOperate",
						"getWorkmate onLoadMore 97");
				getWorkmate(page, sex);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Click positions count the XListView header rows; with one header, tapping
				// position 1 reads adapter item 0.
				int p = arg2 - listView.getHeaderViewsCount();
				JSONObject js = (JSONObject) adapter.getItem(p);
				Bundle b = new Bundle();
				b.putString("account", js.optString("account"));
				startOtherActivity(UserCenterActivity.class, b);
			}
		});
	}

	// 初始化公司
	private void initQiye() {
		User user = UserManager.getInstance().loadUser(getApplicationContext());
		qiyeId = user.getQiyeId();
		qiye = user.getQiye();
		LogUtils.e("GetWorkmateOperate", "getWorkmate initQiye 115");
		getWorkmate(page, sex);
	}

	/**
	 * 获取同事
	 * 
	 * @param page
	 *            页数
	 * @param sex
	 *            性别
	 **/
	@SuppressWarnings("deprecation")
	private void getWorkmate(int page, int sex) {
		// There are three outcomes. Without a qiye, the no-qiye prompt is shown, and its confirm
		// button opens MineInfoActivityV4. A qiye without a qiyeId shows the no-workmate prompt.
		// Otherwise the request is sent. Both prompt cases hide the right title button, so the sex
		// menu cannot be opened.
		if (StringUtils.isEmptyString(qiye)) {
			((LinearLayout) findViewById(R.id.include_title_btn_right))
					.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.prompt_no_qiye).setVisibility(View.VISIBLE);
			findViewById(R.id.prompt_no_workmate).setVisibility(View.GONE);
			((TextView) findViewById(R.id.prompt_info_no_qiye))
					.setText(getString(R.string.workmate_prompt_no_qiye_1));
			((TextView) findViewById(R.id.prompt_info_no_qiye_1))
					.setText(getString(R.string.workmate_prompt_no_qiye_2));
			((CircularButton) findViewById(R.id.confirm))
					.setOnClickListener(this);
		} else {
			if (StringUtils.isEmptyString(qiyeId)) {
				((LinearLayout) findViewById(R.id.include_title_btn_right))
						.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				findViewById(R.id.prompt_no_qiye).setVisibility(View.GONE);
				findViewById(R.id.prompt_no_workmate)
						.setVisibility(View.VISIBLE);
			} else {
				final PagedItemListRequest request = new PagedItemListRequest();
				Bundle b = new Bundle();
				// The page parameter shadows the field; callers pass the field, so the request
				// asks for the page that handlerMessage last set.
				b.putString("page", String.valueOf(page));
				b.putString("sex", String.valueOf(sex));
				b.putString("coordinate", LocationHelper.getInstance()
						.getLatLngString());
				b.putString("company_id", qiyeId);
				request.request(getApplicationContext(), b,
						new OperateCallback() {
							@Override
							public void onFinished() {
								// The callback only hands the finished request to the handler, so
								// the list and views are changed in handlerMessage rather than
								// inside the callback.
								if (request != null) {
									getHandler().sendMessage(
											getHandler().obtainMessage(WHAT_GET_WORKMATE,
													request));
								}
							}
						});
			}
		}
	}

	/**
	 * 刷新完成
	 **/
	public void onLoadFinished() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("MM-dd HH:mm",
				System.currentTimeMillis()));
	}

	/**
	 * 刷新失败
	 **/
	public void onLoadFailed() {
		// Pull-load is switched off on failure; it comes back only when a later successful load
		// reports a next page.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	/**
	 * 清空分页
	 **/
	public void resetPaging() {
		page = 1;
		sex = 0;
		// Clearing before the request keeps rows from the old filter off the screen while page 1
		// loads.
		workmates.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示弹窗
	 **/
	@SuppressWarnings("deprecation")
	private void showPrompt(View view) {
		ArrayList<MenuItem2> menus = new ArrayList<PopupMenu.MenuItem2>();
		MenuItem2 menu = new MenuItem2();
		menu.setId(SEX_MAN);
		menu.setValue(getString(R.string.only_man));
		menu.setIcon(R.drawable.v4_user_man);
		menus.add(menu);
		MenuItem2 menu1 = new MenuItem2();
		menu1.setId(SEX_WOMAN);
		menu1.setValue(getString(R.string.only_woman));
		menu1.setIcon(R.drawable.v4_user_woman);
		menus.add(menu1);
		MenuItem2 menu2 = new MenuItem2();
		menu2.setId(SEX_ALL);
		menu2.setValue(getString(R.string.look_all));
		menus.add(menu2);
		// Any menu still showing is dismissed before a new PopupMenu replaces the reference, so at
		// most one menu is open.
		if (sexMenu != null && sexMenu.isShowing()) {
			sexMenu.dismiss();
		}
		sexMenu = new PopupMenu(this);
		sexMenu.show(view, menus);
		sexMenu.setIOnClickListener(new MenuItemClickListener() {
			@Override
			public void onItemClick(View v, MenuItem2 e) {
				// resetPaging sets sex back to 0, so the chosen id must be assigned after it. For
				// example, choosing SEX_WOMAN sets sex to 2 and requests page 1.
				resetPaging();
				sex = e.getId();
				LogUtils.e("GetWorkmateOperate", "getWorkmate showPrompt 197");
				getWorkmate(page, sex);
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case WHAT_GET_WORKMATE:
			PagedItemListRequest r = (PagedItemListRequest) msg.obj;
			if (!r.isSuccess(getApplicationContext())) {
				onLoadFailed();
			} else {
				if (page == 1) {
					workmates.clear();
				}
				workmates.addAll(r.getItems());
				adapter.notifyDataSetChanged();
				// An empty list after merging shows the no-workmate prompt and hides the filter
				// button; otherwise the list and the button reappear.
				if (workmates.size() == 0) {
					((LinearLayout) findViewById(R.id.include_title_btn_right))
							.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					findViewById(R.id.prompt_no_qiye).setVisibility(View.GONE);
					findViewById(R.id.prompt_no_workmate).setVisibility(
							View.VISIBLE);
				} else {
					((LinearLayout) findViewById(R.id.include_title_btn_right))
							.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.prompt_no_qiye).setVisibility(View.GONE);
					findViewById(R.id.prompt_no_workmate).setVisibility(
							View.GONE);
				}
				onLoadFinished();
				// Example: page 1 returns 20 items with hasNextPage true, so page becomes 2 and
				// pull-load is enabled. An empty page, or a page without a next page, sets page to
				// -1.
				if ((r.getItems().size() <= 0) || (!r.hasNextPage())) {// 无下页数据
					page = -1;
					listView.setPullLoadEnable(false);
				} else {
					page++;
					listView.setPullLoadEnable(true);
				}
			}
			break;
		case WHAT_INIT_RESUME:
			LogUtils.e("GetWorkmateOperate", "getWorkmate WHAT_INIT_RESUME 236");
			getWorkmate(page, sex);
			break;
		}
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only REQUEST_LOGIN is handled. Success loads the qiye data, and any other result for it
		// finishes this activity, so backing out of login also leaves this screen.
		if (arg1 == RESULT_OK) {
			switch (arg0) {
			case REQUEST_LOGIN:
				initQiye();
				break;
			}
		} else {
			if (REQUEST_LOGIN == arg0) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_btn_right:
			showPrompt(arg0);
			break;
		case R.id.confirm:
			startOtherActivity(MineInfoActivityV4.class);
			break;
		}
	}

}
