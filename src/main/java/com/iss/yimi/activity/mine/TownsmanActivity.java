/*
 * Shows a paged list of users who share the logged-in user's home city, with an optional sex
 * filter and pull-to-refresh. The screen needs a login: onResume opens LoginActivity when no login
 * info is stored, and a cancelled login closes the activity. loadUserCity copies the stored user's
 * cities and calls loadTownsmen, which either shows a "set your home" prompt or sends an
 * ItemListRequest for the current page and sex. Each reply reaches handlerMessage through the
 * handler, tagged with the loadGeneration value it was sent under, so replies from before a
 * resetList are dropped. Filtering and refreshing both go through resetList before reloading.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.FriendAdapter;
import com.iss.yimi.activity.service.request.ItemListRequest;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.PopupMenu.MenuItem2;
import com.iss.yimi.widget.xlistview.XListView;
import com.iss.yimi.widget.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 同乡
 */
public class TownsmanActivity extends BaseActivity implements OnClickListener {
	/**
	 * 抓取同乡列表及数据
	 */
	private final int MSG_LOAD_DATA = 10000;
	/**
	 * 重新加载
	 */
	private final int MSG_RELOAD = 10001;
	/**
	 * 登录请求
	 */
	private final int REQUEST_LOGIN = 20000;

	/**
	 * These values are sent as the "sex" request parameter, and the filter popup's item ids 1, 2
	 * and 0 are assigned to sex directly, so those ids must stay equal to these constants.
	 */
	private final int SEX_ALL = 0;
	private final int SEX_MAN = 1;
	private final int SEX_WOMAN = 2;

	private XListView listView = null;
	/**
	 * The adapter is built on this exact list instance, so the list is only cleared or appended in
	 * place, followed by notifyDataSetChanged, and never replaced.
	 */
	private ArrayList<JSONObject> townsmen = null;
	private FriendAdapter adapter = null;

	/**
	 * 当前加载同乡列表页
	 */
	private int page = 1;
	/**
	 * 当前加载的同乡性别
	 */
	private int sex = SEX_ALL;
	/**
	 * 列表重置次数，用于忽略重置前发出的请求结果
	 */
	private int loadGeneration = 0;

	/**
	 * The city fields are filled by loadUserCity from the stored User; an empty homeCity makes
	 * loadTownsmen show the prompt instead of sending a request.
	 */
	private String liveCity = "";
	private String homeCity = "";
	private String homeProvince = "";

	/**
	 * The popup is kept in a field so that a menu that is still showing can be dismissed before a
	 * new one is opened.
	 */
	private PopupMenu filterPopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_townsman_activity);

		initViews();

		// Without login info nothing loads here; onResume starts the login, and onActivityResult
		// calls loadUserCity once the login succeeds.
		if (UserManager.getInstance().hasLoginInfo(this)) {
			loadUserCity();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!UserManager.getInstance().hasLoginInfo(this)) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		} else {
			// Covers a return to this screen while no home city is known, for instance after the
			// confirm button opened MineInfoActivityV4. The stored user is read again, and the
			// list is fetched only if a home city now exists.
			if (StringUtils.isEmptyString(homeCity)) {
				User user = UserManager.getInstance().loadUser(
						getApplicationContext());
				if (!StringUtils.isEmptyString(user.getHome_city())) {
					loadUserCity();
				}
			}
		}
	}

	private void initViews() {
		setTitle(getString(R.string.townsman));
		setBtnLeft(R.drawable.btn_back, this);
		setBtnRight(R.drawable.btn_more, this);

		listView = (XListView) findViewById(R.id.list);
		townsmen = new ArrayList<JSONObject>();
		adapter = new FriendAdapter(this, townsmen);
		listView.setAdapter(adapter);
		// Loading more stays off until handlerMessage receives a page that has items.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh also resets sex to SEX_ALL, so it clears any active filter
				// before page 1 is reloaded.
				resetList();
				loadTownsmen(page, sex);
			}

			@Override
			public void onLoadMore() {
				// page already points at the next page, because handlerMessage advanced it after
				// the last page that had items.
				loadTownsmen(page, sex);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions include the XListView header rows, so the header count is
				// subtracted; with one header, position 1 maps to adapter item 0.
				JSONObject friendJSON = (JSONObject) adapter
						.getItem(position - listView.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putString(UserCenterActivity.ACCOUNT_KEY,
						friendJSON.optString("account"));
				startOtherActivity(UserCenterActivity.class, bundle);
			}
		});
	}

	/**
	 * 加载用户家乡城市信息
	 */
	private void loadUserCity() {
		User user = UserManager.getInstance().loadUser(getApplicationContext());
		liveCity = user.getLive_city();
		homeCity = user.getHome_city();
		homeProvince = user.getHome_province();

		loadTownsmen(page, sex);
	}

	/**
	 * 加载同乡列表
	 */
	private void loadTownsmen(int page, int sex) {
		// With no home city, no request is sent. The filter button and the list are hidden, and
		// the confirm button is wired to onClick, which opens MineInfoActivityV4.
		if (StringUtils.isEmptyString(homeCity)) {// 设置用户家乡提醒
			((LinearLayout) findViewById(R.id.include_title_btn_right))
					.setVisibility(View.GONE);
			findViewById(R.id.prompt).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.prompt_icon))
					.setImageResource(R.drawable.ic_townsmen_unknow);
			((TextView) findViewById(R.id.prompt_txt))
					.setText(getString(R.string.townsman_prompt_no_home));
			((CircularButton) findViewById(R.id.confirm))
					.setOnClickListener(this);
		} else {
			final ItemListRequest itemRequest = new ItemListRequest();
			// The generation is captured when the request is sent and travels as arg1. For
			// example, a request sent under generation 0 that replies after a filter change has
			// moved loadGeneration to 1 is ignored.
			final int generation = loadGeneration;
			Bundle bundle = new Bundle();
			bundle.putString("page", String.valueOf(page));
			bundle.putString("sex", String.valueOf(sex));
			bundle.putString("coordinate", LocationHelper
					.getInstance().getLatLngString());
			bundle.putString("home_province", homeProvince);
			bundle.putString("home_city", homeCity);
			// live_city is added only when it is known; the home fields are always sent.
			if (!StringUtils.isEmptyString(liveCity)) {
				bundle.putString("live_city", liveCity);
			}
			itemRequest.request(getApplicationContext(), bundle,
					new OperateCallback() {
						@Override
						public void onFinished() {
							// The request object is passed to the handler, so the list and the
							// views are only changed inside handlerMessage.
							if (itemRequest != null)
								getHandler().sendMessage(
										getHandler().obtainMessage(
												MSG_LOAD_DATA, generation, 0,
												itemRequest));
						}
					});
		}
	}

	/**
	 * 刷新完成
	 */
	public void onRefreshDone() {
		// Ends both spinners but leaves load-more enabled; onLoadDone is the variant that also
		// turns load-more off.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("MM-dd HH:mm",
				System.currentTimeMillis()));
	}

	/**
	 * 加载完成
	 */
	public void onLoadDone() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	public void resetList() {
		// The generation is bumped first so that every request still in flight is discarded.
		// Callers that want a filter set sex after this call, because it resets sex to SEX_ALL.
		loadGeneration++;
		page = 1;
		sex = SEX_ALL;
		townsmen.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示筛选菜单
	 */
	private void showFilterPopup(View v) {
		ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();

		MenuItem2 item1 = new MenuItem2();
		item1.setId(1);
		item1.setValue(getString(R.string.only_man));
		item1.setIcon(R.drawable.v4_user_man);
		menuItems.add(item1);

		MenuItem2 item2 = new MenuItem2();
		item2.setId(2);
		item2.setValue(getString(R.string.only_woman));
		item2.setIcon(R.drawable.v4_user_woman);
		menuItems.add(item2);

		MenuItem2 item3 = new MenuItem2();
		item3.setId(0);
		item3.setValue(getString(R.string.look_all));
		menuItems.add(item3);

		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
		}
		filterPopup = new PopupMenu(this);
		filterPopup.show(v, menuItems);
		filterPopup
				.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
					@Override
					public void onItemClick(View view, MenuItem2 item) {
						resetList();
						// The item id (1, 2 or 0) becomes the sex value; it is assigned after
						// resetList, which would otherwise put sex back to SEX_ALL.
						sex = item.getId();
						loadTownsmen(page, sex);
					}
				});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DATA:
			// Drops replies whose generation is older than the latest resetList.
			if (msg.arg1 != loadGeneration) {
				break;
			}
			ItemListRequest request = (ItemListRequest) msg.obj;
			// On a failed result the spinners stop and load-more is turned off, but the items
			// already shown stay.
			if (!request.checkResult(getApplicationContext())) {
				onLoadDone();
				return;
			}

			// A page-1 reply replaces the list instead of appending to it, so a refresh cannot
			// duplicate rows.
			if (page == 1) {
				townsmen.clear();
			}
			townsmen.addAll(request.getItems());
			adapter.notifyDataSetChanged();

			// An empty list shows the "no item" prompt and hides the filter button; any items
			// bring the list and the filter back.
			if (townsmen.size() == 0) {
				((LinearLayout) findViewById(R.id.include_title_btn_right))
						.setVisibility(View.GONE);
				findViewById(R.id.prompt).setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				((ImageView) findViewById(R.id.prompt_icon))
						.setImageResource(R.drawable.ic_result_null);
				((TextView) findViewById(R.id.prompt_txt))
						.setText(getString(R.string.townsman_prompt_no_item));
			} else {
				((LinearLayout) findViewById(R.id.include_title_btn_right))
						.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.prompt).setVisibility(View.GONE);
			}

			onRefreshDone();
			// A page with items moves to the next page, for example page 1 returning 20 rows sets
			// page to 2. An empty page sets page to -1 and stops further loading.
			if (request.getItems().size() > 0) {
				page++;
				listView.setPullLoadEnable(true);
			} else {
				page = -1;
				listView.setPullLoadEnable(false);
			}
			break;
		case MSG_RELOAD:
			loadTownsmen(page, sex);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login closes the screen, while a successful one loads the cities and the
		// first page.
		if (resultCode != RESULT_OK) {
			if (REQUEST_LOGIN == requestCode) {
				finish();
			}
		} else {
			switch (requestCode) {
			case REQUEST_LOGIN:
				loadUserCity();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_btn_right:
			showFilterPopup(v);
			break;
		case R.id.confirm:
			startOtherActivity(MineInfoActivityV4.class);
			break;
		default:
			break;
		}
	}
}
