/*
 * Shows a feed of talk posts under a header holding a broadcast line, an ad area and two tag
 * tiles, filling the feed first from a local database cache and then from the network.
 * requestTalks sends a MiCunPlazaRequest whose callback posts MSG_LOAD_TALKS to the fragment
 * handler. handlerMessage then replaces the list (page 1, which also rebinds the header) or
 * appends to it, and moves currentPage forward or sets it to -1 to stop paging. loadCachedTalks
 * reads up to 30 cached rows on TaskExecutor and posts the parsing back through the handler.
 * Actions that need login, a complete profile or a verified mobile store a PendingAction and
 * resume it in onActivityResult.
 */
package com.iss.yimi.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.service.MicunAssociateCompanyActivity;
import com.iss.yimi.activity.service.MicunPromptActivity;
import com.iss.yimi.activity.service.MicunPubActivity;
import com.iss.yimi.activity.service.MicunTalkDetailActivity;
import com.iss.yimi.activity.service.MicunTalkUpdataActivity;
import com.iss.yimi.activity.service.PlazaActivityV6;
import com.iss.yimi.activity.service.adapter.MiCunListAdapter;
import com.iss.yimi.activity.service.request.MiCunPlazaRequest;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.model.MiCunTagModel;
import com.iss.yimi.activity.service.utils.DraftStore;
import com.iss.yimi.activity.service.utils.TalkJsonParser;
import com.iss.yimi.activity.work.adapter.PlazaPicAdapter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.MicunPlaza;
import com.iss.yimi.emoji.EmojiParser2;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.TaskExecutor;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.BadgeUtil;
import com.iss.yimi.view.BannerLayout;
import com.iss.yimi.view.CommentSend;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.SharePopup;
import com.iss.yimi.widget.xlistview.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.pelvano.android.core.b.PrefsStore;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
@TargetApi(11)
public class PlazaFragmentV4 extends BaseFragment implements
		View.OnClickListener, MiCunListAdapter.TalkOperateListener {

	public final String tag = PlazaFragmentV4.class.getSimpleName();
	/**
	 * Set from getActivity() in onActivityCreated; shareTalk uses it as the context for emoji
	 * parsing.
	 */
	public Context activity;
	/**
	 * Handler message codes. MSG_COMMENT_DONE carries the BaseOperate of a sent comment,
	 * MSG_LOAD_TALKS the finished MiCunPlazaRequest, and MSG_OPEN_DETAIL an Integer list position
	 * that still counts header rows.
	 */
	private final int MSG_COMMENT_DONE = 10000;
	private final int MSG_LOAD_TALKS = 10200;
	private final int MSG_LOAD_EXTRA = 10201;
	private final int MSG_OPEN_DETAIL = 10202;
	/**
	 * Request codes for startActivityForResultWithBundle, dispatched in onActivityResult. A non-OK
	 * result for REQUEST_LOGIN, REQUEST_UPDATE_INFO or REQUEST_VERIFY_MOBILE drops
	 * pendingCallback.
	 */
	public static final int REQUEST_LOGIN = 20100;
	public static final int REQUEST_UPDATE_INFO = 20101;
	public static final int REQUEST_PUBLISH = 20102;
	public static final int REQUEST_TALK_UPDATE = 20103;
	public static final int REQUEST_PROMPT = 20104;
	public static final int REQUEST_VERIFY_MOBILE = 20105;

	/**
	 * The result for this code carries the possibly edited model under "request_micun_item_model"
	 * and a delete flag under "request_micun_item_model_del".
	 */
	public static final int REQUEST_TALK_DETAIL = 20300;
	private XListView listView;
	private View headerView;
	/**
	 * Action deferred until login, profile update or mobile verification returns RESULT_OK; it is
	 * run at most once and then cleared.
	 */
	private MiCunListAdapter.PendingAction pendingCallback;
	private TextView messageNumView;
	// 选择图片的弹出菜单
	private PopupMenu tagPopup = null;
	/**
	 * Raw list of the ad JSONObjects from the last page-1 response. clearBanner sets it to null,
	 * and its size drives the modulo that maps carousel positions to indicator dots.
	 */
	ArrayList adsList;
	/**
	 * Backing list shared by reference with talkAdapter, so every change here must be followed by
	 * notifyDataSetChanged. Its last element serves as the paging cursor for both the network and
	 * cache loads.
	 */
	private ArrayList<MiCunItemModel> talkList = new ArrayList<MiCunItemModel>();
	private MiCunListAdapter talkAdapter;
	/**
	 * A new CommentSend is created for each comment action. It is dismissed on pause and after a
	 * successful send.
	 */
	private CommentSend commentSender = null;
	ProgressDialog progressDialog = null;

	PlazaPicAdapter bannerAdapter;
	/**
	 * Screen metrics taken in initViews. The width sizes the single ad image to width / 4, so a
	 * 1080 px wide screen gives a 270 px tall ad.
	 */
	DisplayMetrics displayMetrics;
	/*
	 * 当前列表小圆点标识显示
	 */
	private TextView[] positionViews = null;
	/*
	 * 轮播区整个布局
	 */
	BannerLayout bannerLayout;
	/*
	 * 当前轮播图片位置显示容器
	 */
	LinearLayout positionContainer;

	private User currentUser = null;

	/*
	 * 当前第几页
	 */
	private int currentPage = 1;

	/*
	 * 当前登录用户的账号，用于判断是否已赞过
	 */
	private String currentAccount = null;

	/**
	 * Only inflates the layout. All view wiring happens later in onActivityCreated, because
	 * getView() must already return this layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.plaza_fragment, container, false);
	}

	/**
	 * The order matters here. currentUser and currentAccount are loaded before the first cache
	 * parse, so praise flags are marked for the right account. initViews runs before any load, so
	 * the list and adapter exist when results arrive.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag defaults to true, so a fresh install opens the prompt screen. Its RESULT_OK
		// comes back as REQUEST_PROMPT and reloads page 1. This code only reads the flag.
		if (PrefsStore.getInstance(getActivity().getApplicationContext())
				.getBoolean("frist_use_micun", true)) {
			startActivityForResultWithBundle(MicunPromptActivity.class, null,
					REQUEST_PROMPT);
		}

		activity = getActivity();
		// After recreation, the page saved in onSaveInstanceState is restored. For example, a user
		// who had loaded two pages resumes at page 3.
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("mCurrentPage", 1);
		}
		currentUser = UserManager.getInstance().loadUser(getActivity());
		if (currentUser != null) {
			currentAccount = currentUser.getAccount();
		}
		initViews(getView());
		// With saved state present, first is false and nothing is loaded here, so a recreated
		// fragment keeps whatever the list already shows.
		refreshFromStart(savedInstanceState == null);// 首次进入时加载

		// The unread count decides what the left title button does and what badge it shows. This
		// call comes after initViews, so its listener replaces the one initViews set.
		showUpdateInfo(BadgeUtil.getMessageCount(getActivity()));

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the next page to request. A value of -1 means paging had ended.
		outState.putInt("mCurrentPage", currentPage);
		super.onSaveInstanceState(outState);

	}

	/**
	 * Reconciles the account the list was rendered for with the user logged in now. When
	 * needResume is false, the check is skipped once, because the publish or prompt result that
	 * cleared it already triggers a full reload.
	 */
	@Override
	public void initListeners() {
		super.initListeners();
		Log.e("test", "2isNeedResume");
		if (needResume) {
			currentUser = UserManager.getInstance().loadUser(getActivity());
			// This branch runs when an account was recorded before or no user is logged in now.
			// The else branch runs only for a logged-in user when no account had been recorded.
			if (currentAccount != null && !currentAccount.equals("")
					|| currentUser == null) {// 没登录或者更换了其他账号
				// 如果原本登录了账号但是注销
				if (currentAccount != null && !currentAccount.equals("")
						&& currentUser == null) {
					currentAccount = null;
				}
				// 如果之前登录过，现在登录的是另一个账号
				else if (currentAccount != null && !currentAccount.equals("")
						&& currentUser != null
						&& !currentAccount.equals(currentUser.getAccount())) {
					currentAccount = currentUser.getAccount();
					TalkJsonParser.markUserPraise(talkList,
							currentUser.getAccount());
					if (talkAdapter != null)
						talkAdapter.notifyDataSetChanged();
				} else {
					if (talkAdapter != null)
						talkAdapter.notifyDataSetChanged();
				}

			} else {// 有登录
				// First login since the list was built, so praise flags are marked for this
				// account.
				currentAccount = currentUser.getAccount();
				TalkJsonParser.markUserPraise(talkList,
						currentUser.getAccount());
				if (talkAdapter != null)
					talkAdapter.notifyDataSetChanged();
			}

		}
		// Re-armed so the next call checks the account again, unless onActivityResult clears it
		// first.
		needResume = true;

		// A non-empty saved draft switches the right title icon to the draft variant, so a return
		// from the publish screen shows whether a draft is pending.
		if (!DraftStore.getDraft(getActivity()).equals("")) {
			((ImageView) getView().findViewById(R.id.include_title_img_right))
					.setImageResource(R.drawable.ic_edit_draft);
		} else {
			((ImageView) getView().findViewById(R.id.include_title_img_right))
					.setImageResource(R.drawable.ic_edit);
		}

		// Restarts the carousel that releaseListeners stopped. It runs only with more than one ad,
		// because a single ad uses a static image and leaves bannerLayout null.
		if (this.bannerLayout != null && adsList.size() > 1) {
			this.bannerLayout.setAutoFling(true);
			this.bannerLayout.setInterval(2500);

			// Maps the carousel position to a dot index. For example, position 7 with 3 ads lights
			// dot 1.
			this.updateIndicator(this.bannerLayout.getSelectedItemPosition() % adsList.size());
		}

	}

	/**
	 * Stops and releases the carousel and removes the dots. positionViews is set to null so that
	 * updateIndicator builds fresh dots on the next resume.
	 */
	@Override
	public void releaseListeners() {
		Log.e("test", "1pause");
		super.releaseListeners();

		if (this.commentSender != null) {
			commentSender.dismiss();
		}
		if (bannerLayout != null) {
			bannerLayout.setAutoFling(false);
			bannerLayout.release();
		}

		if (positionContainer != null) {
			positionContainer.removeAllViews();
		}

		this.positionViews = null;
	}

	/**
	 * 首次从头开始加载数据
	 */
	void refreshFromStart(boolean first) {
		// When first is true, the cache load and the network load for page 1 run at the same time.
		// Whichever arrives second decides what stays on screen (see the append check in
		// loadCachedTalks and the page-1 clear in handlerMessage).
		if (first) {
			currentPage = 1;
			// With append true, cached rows are added only while currentPage is still 1, meaning
			// the network page has not yet advanced it. Passing page 0 applies no talk_id cursor.
			loadCachedTalks(0, true);// 加载数据库缓存数据
			requestTalks(currentPage, true);//更新最新动态
		}
	}


	void initViews(View container) {
		// The right title button opens the publish screen with REQUEST_PUBLISH, whose OK result
		// reloads page 1.
		container.findViewById(R.id.include_title_btn_right)
				.setOnClickListener(this);
		messageNumView = (TextView) container
				.findViewById(R.id.tab_message_num);
		// showUpdateInfo replaces this listener right after initViews returns, and onClick has no
		// case for this id.
		container.findViewById(R.id.include_title_btn_left).setOnClickListener(
				this);
		container.findViewById(R.id.include_title).setOnClickListener(this);
		listView = (XListView) container.findViewById(R.id.refresh_view);
		// Pull-up loading stays off until a network or cache load returns at least one item.
		listView.setPullLoadEnable(false);
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// The adapter holds the same talkList instance, so list mutations here show up after
		// notifyDataSetChanged.
		talkAdapter = new MiCunListAdapter(getActivity()
				.getApplicationContext(), talkList, displayMetrics);// 创建自定义adapter
		talkAdapter.setITalkOperate(this);
		headerView = getActivity().getLayoutInflater().inflate(
				R.layout.v6_service_micun_header_layout, null);
		headerView.findViewById(R.id.micun_broadcast).setOnClickListener(this);
		headerView.findViewById(R.id.micun_label_pic_con_1).setOnClickListener(
				this);
		headerView.findViewById(R.id.micun_label_pic_con_2).setOnClickListener(
				this);
		// The header is added before setAdapter and is not selectable. Because of this, item
		// positions from the list are offset by getHeaderViewsCount.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(talkAdapter);
		listView.setXListViewListener(new XListView.XListViewListener() {

			/**
			 * 下拉触发
			 */
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the handler clear the list and rebind the header when
				// the response arrives.
				currentPage = 1; // 重新开始加载
				requestTalks(currentPage, false);
			}

			/**
			 * 上拉触发 上拉时，如果当前页码是负数，则说明没有更多数据了，直接停止服务器请求
			 */
			@Override
			public void onLoadMore() {
				// Requests the page that the last result left in currentPage. When that is -1,
				// requestTalks does nothing.
				requestTalks(currentPage, false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// headerview不在adapter数据中，因此需要减去，才能获取真实数据
				try {
					// Header rows are subtracted to get the adapter index; for example, with two
					// header views, position 2 is talk 0. Clicks that map outside the data throw,
					// and the exception is caught and printed.
					MiCunItemModel model = (MiCunItemModel) talkAdapter
							.getItem(position - listView.getHeaderViewsCount());
					goToMicunDetailOperate(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						if (listView.getLastVisiblePosition() == (listView
								.getCount() - 1)) {
						}

						// 判断滚动到顶部
						if (listView.getFirstVisiblePosition() == 0) {
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});

		// Sets the same draft or edit icon logic as initListeners, so the icon is right before the
		// first resume.
		if (!DraftStore.getDraft(getActivity()).equals("")) {
			((ImageView) getView().findViewById(R.id.include_title_img_right))
					.setImageResource(R.drawable.ic_edit_draft);
		} else {
			((ImageView) getView().findViewById(R.id.include_title_img_right))
					.setImageResource(R.drawable.ic_edit);
		}
	}

	/**
	 * 完成下拉刷新
	 */
	public void finishRefresh() {
		// Ends both the pull-down and pull-up indicators and stamps the refresh time as
		// "yyyy-MM-dd HH:mm".
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
				System.currentTimeMillis()));

	}

	/**
	 * 完成上拉加载
	 */
	public void finishLoadMore() {
		// Like finishRefresh, but it also turns pull-up loading off and leaves the refresh time
		// unchanged.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.include_title_btn_right:
				startActivityForResultWithBundle(MicunPubActivity.class, null,
						REQUEST_PUBLISH);
				break;
			case R.id.include_title:
				// Tapping the title bar scrolls to the top, shows the refresh header and reloads
				// page 1, which the handler treats as a full replace.
				scrollToTop();
				this.listView.showRefresh();
				// 重新开始加载
				currentPage = 1;
				requestTalks(currentPage, false);
				break;
			case R.id.micun_label_pic_con_1:
			case R.id.micun_label_pic_con_2:
				goToTagsTalk(v);
				break;
			case R.id.micun_broadcast:
				openBroadcast();
				break;
			default:
				break;
		}
	}

	public void showPhotoMenu(View view, String[] itemStrings) {
		List<PopupMenu.MenuItem2> menuItems = new ArrayList<PopupMenu.MenuItem2>();

		// Each menu item's id is its index in itemStrings. Id 0 opens the image picker, id 1 opens
		// the camera, and any other index does nothing when tapped.
		for (int i = 0, j = itemStrings.length; i < j; i++) {
			PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
			item.setValue(itemStrings[i]);
			item.setId(i);
			menuItems.add(item);
		}
		// Any open popup is closed before a new one is made, so at most one is showing.
		if (tagPopup != null && tagPopup.isShowing()) {
			tagPopup.dismiss();
		}
		tagPopup = new PopupMenu(getActivity());
		tagPopup.show(view, menuItems);
		tagPopup
				.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
					@Override
					public void onItemClick(View view,
											PopupMenu.MenuItem2 item) {
						if (item.getId() == 0) {
							PhotoUtils.getInstance().startImagePick(
									getActivity());
						} else if (item.getId() == 1) {
							PhotoUtils.getInstance().startActionCamera(
									getActivity());
						}
					}
				});

	}

	/**
	 * 不管是下拉刷新还是上拉加载，都自动调用此方法
	 *
	 * @param page      页码
	 * @param isRefresh 是否显示刷新状态
	 */
	public void requestTalks(int page, boolean isRefresh) {
		// A negative page, which handlerMessage or a cache load sets to -1 once results run out,
		// ends paging with no request sent.
		if (page >= 0) {// 页码有效
			if (isRefresh) {
				this.listView.showRefresh();
			}
			final MiCunPlazaRequest request = new MiCunPlazaRequest();
			Bundle bundle = new Bundle();
			// The page number itself is never sent. Page 1 sends an empty bundle, and later pages
			// send the read_time of the last loaded item as the cursor.
			if (page > 1 && talkList.size() > 0) {// 如果当前页码大于1，需要防止数据重复问题
				bundle.putString("readtime", talkList.get(talkList.size() - 1)
						.getRead_time());
			}
			request.request(getActivity().getApplicationContext(), bundle,
					new BaseOperate.OperateCallback() {
						@Override
						public void onFinished() {
							// The request object carries its own results, so it is handed to the
							// handler as the message payload for MSG_LOAD_TALKS.
							getHandler()
									.sendMessage(
											getHandler().obtainMessage(
													MSG_LOAD_TALKS, request));
						}
					});
		}
	}

	/**
	 * 从数据库缓存中按说说id倒序读取最多30条数据，追加到当前列表
	 */
	public void loadCachedTalks(int page, final boolean append) {
		// When page is greater than 1, the last talk's talk_id becomes the cursor: with a last id
		// of 5021, the query uses "talk_id < 5021" and returns the 30 highest ids below it. For
		// page 0 or 1, the condition stays null and the newest 30 rows are read.
		if (page >= 0) {// 页码有效
			if (!append) {
				this.listView.showRefresh();
			}
			// 执行任务
			TaskExecutor.getInstance().submit(new Runnable() {
				@Override
				public void run() {
					String talkLocateFlag = null;
					if (page > 1 && talkList.size() > 0) {
						talkLocateFlag = talkList.get(talkList.size() - 1)
								.getTalk_id();
					}

					FinalDb db = DbManager.getInstance().getDatabase(
							getActivity());
					StringBuffer where = new StringBuffer();
					String condition = null;
					if (talkLocateFlag != null) {
						condition = where.append("talk_id").append(" < ")
								.append(talkLocateFlag).toString();
					}
					where.setLength(0);
					where.append("talk_id").append(" DESC ")
							.append(" LIMIT 30");
					final List<MicunPlaza> list = db.findAllByWhere(MicunPlaza.class,
							condition, where.toString());

					// Parsing and list changes are posted back through the handler, so talkList
					// and the adapter are not touched from the executor thread.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							// For a cache load started together with page 1, a currentPage other
							// than 1 means the network page already arrived; adding the cached
							// rows would duplicate or mix data.
							if (append && currentPage != 1) {
								return;// 网络数据已先到达，不再追加缓存
							}
							// A standalone cache load for page 0 or 1 replaces the list; for later
							// pages it appends.
							if (!append && page <= 1) {
								talkList.clear();
							}
							for (MicunPlaza plaza : list) {
								String content = plaza.getContent();
								// Each cached row stores the raw talk JSON and is parsed with the
								// current account so praise flags match. A row with invalid JSON
								// is skipped, and the rest still load.
								try {
									MiCunItemModel model = TalkJsonParser
											.parseTalk(new JSONObject(content),
													currentAccount);
									talkList.add(model);

								} catch (JSONException e) {
								}// 防止一条脏数据
							}
							talkAdapter.notifyDataSetChanged();
							if (!append) {
								// Only a standalone load showed the refresh header, so only it
								// needs to close it.
								finishRefresh();
							}

							// In append mode the page counter is left as is, for the network
							// page that follows. Only a standalone cache load (append == false)
							// advances it, or ends paging with -1 on an empty read.
							if (list.size() > 0) {//如果还有旧的缓存数据需要加载
								if (!append) {
									currentPage += 1;
								}
								listView.setPullLoadEnable(true);
							} else {//没有缓存数据了
								if (!append) currentPage = -1;
								listView.setPullLoadEnable(false);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case MSG_COMMENT_DONE:
				// The send button is re-enabled whatever the result, so a failed comment can be
				// sent again.
				commentSender.enableSend();
				// The list is redrawn, the composer closed and a success toast shown only when
				// verifyLoginAndToast returns true.
				if (((BaseOperate) msg.obj).verifyLoginAndToast(getActivity())) {
					talkAdapter.notifyDataSetChanged();
					if (this.commentSender != null) {
						this.commentSender.dismiss();
					}
					Toast.makeText(getActivity(),
							getString(R.string.v4_micun_comment_success),
							Toast.LENGTH_LONG).show();
				}

				break;
			case MSG_LOAD_TALKS:
				if (msg.obj != null) {
					MiCunPlazaRequest request = (MiCunPlazaRequest) msg.obj;
					// When the response fails verification, the feed falls back to the cache at
					// the same page. For example, a pull-down at page 1 clears the list, shows the
					// 30 newest cached rows and moves the page to 2. finishLoadMore turns pull-up
					// off, and the cache result turns it back on if any rows were found.
					if (!request.verifyLoginAndToast(getActivity())) {
						// 请求未通过验证时，从缓存中展示数据
						loadCachedTalks(currentPage, false);
						finishLoadMore();
						break;
					}

					// Only page 1 replaces the list and rebinds the header; every later page
					// appends.
					if (currentPage == 1) {// 第一页加载时，清空数据
						talkList.clear();
						bindHeader(request);
					}

					talkList.addAll(request.getItems());

					talkAdapter.notifyDataSetChanged();
					// A non-empty page moves to the next one; for example, 20 items on page 2 set
					// currentPage to 3. An empty page sets -1, which stops further requests.
					if (request.getItems().size() > 0) {
						currentPage++;
						listView.setPullLoadEnable(true);
					} else {
						currentPage = -1;
						listView.setPullLoadEnable(false);
					}

					this.finishRefresh();
				}
				break;

			case MSG_OPEN_DETAIL:
				// The payload is a raw list position, so header rows are subtracted here as they
				// are in the item click listener.
				int position = (Integer) msg.obj;
				goToMicunDetailOperate(talkAdapter.getItem(position
						- listView.getHeaderViewsCount()));
				break;
			default:
				break;
		}
	}

	/**
	 * 绑定头部信息，包括轮播广告，banner广告和label标签
	 *
	 * @param request 广场请求结果
	 */
	private void bindHeader(MiCunPlazaRequest request) {
		if (this.headerView != null) {
			// An empty broadcast hides its whole container, and a non-empty one shows it with the
			// new text.
			if (StringUtils.isEmptyString(request.getBroadcast())) {
				headerView.findViewById(R.id.micun_broadcast_c).setVisibility(
						View.GONE);// 不更新广播
			} else {
				headerView.findViewById(R.id.micun_broadcast_c).setVisibility(
						View.VISIBLE);
				((TextView) headerView.findViewById(R.id.micun_broadcast))
						.setText(request.getBroadcast());
			}

			List<JSONObject> ads = request.getAds();
			// 每次重新刷新时都要清空轮播

			clearBanner();
			if (ads != null && ads.size() > 0) {// 只有集合都有值的情况下，才展示view
				headerView.findViewById(R.id.v6_micun_ads_con).setVisibility(
						View.VISIBLE);// 最外层包裹层
				// A copy of the ads is kept, because click handlers and the indicator read adsList
				// after this method returns.
				this.adsList = new ArrayList<JSONObject>();
				this.adsList.addAll(ads);
				// A single ad is shown as a static image sized to a quarter of the screen width;
				// two or more ads use the auto-scrolling carousel.
				if (ads.size() == 1) {
					JSONObject data = ads.get(0);// 取第1个
					String picUrl = null;
					if (data != null) {
						picUrl = data.optString("pic_url");
					}

					// 单图时重新设置高度
					if (!StringUtils.isEmptyString(picUrl)) {
						ImageView adView = (ImageView) headerView
								.findViewById(R.id.v6_micun_sin);
						if (adView.getLayoutParams() != null) {
							adView.getLayoutParams().height = displayMetrics.widthPixels / 4;
						} else {
							adView.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									displayMetrics.widthPixels / 4));
						}
						if (displayMetrics == null) {
							displayMetrics = new DisplayMetrics();
							getActivity().getWindowManager()
									.getDefaultDisplay()
									.getMetrics(displayMetrics);
						}
						// The image is loaded resized to the screen width to fit the full-width
						// view.
						ImageLoader.getInstance().displayImageResized(getActivity(),
								adView,
								picUrl, displayMetrics.widthPixels, false);
					}

					headerView.findViewById(R.id.v6_micun_sin).setVisibility(
							View.VISIBLE);
					headerView.findViewById(R.id.v6_micun_sin)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The ad is read from adsList when the click happens rather
									// than captured when the listener was set.
									JSONObject currentData = (JSONObject) adsList.get(0);
									// tag_id为空时打开网页
									if (StringUtils.isEmptyString(currentData
											.optString("tag_id"))) {
										// 加载webview
										Bundle args = new Bundle();
										args.putString("title",
												currentData.optString("txt_msg"));
										args.putString("url",
												currentData.optString("click_url"));
										args.putString("share", "1");
										//有企业id时附带企业信息
										if (!StringUtils.isEmptyString(currentData
												.optString("qiye_id", ""))) {
											//需要看是否有jobid，有则发送过去
											JSONArray jobs = currentData.optJSONArray("jobs");
											if (jobs != null && jobs.length() > 0) {
												args.putString("job_id", jobs.optJSONObject(0).optString("job_id", ""));
											}
											args.putString("qiye_id", currentData.optString("qiye_id", ""));
											args.putString("qiye_nick", currentData.optString("qiye_nick", ""));
										}
										startActivityWithBundle(
												WebViewActivity.class, args);

                                    } else {// 加载新的建立好关联的列表
                                        goToAdsTalk(currentData);
                                    }
                                }
                            });

                    // Hides the carousel so only the single image shows.
                    headerView.findViewById(R.id.v6_micun_mut).setVisibility(
                            View.GONE);
                } else {
                    headerView.findViewById(R.id.v6_micun_sin).setVisibility(
                            View.GONE);
                    headerView.findViewById(R.id.v6_micun_mut).setVisibility(
                            View.VISIBLE);
                    // Two or more ads: the static image is hidden, and a carousel auto-advances
                    // every 2500 ms.
                    this.bannerAdapter = new PlazaPicAdapter(getActivity(),
                            this.adsList);
                    this.positionContainer = (LinearLayout) headerView
                            .findViewById(R.id.micun_pic_position);
                    this.bannerLayout = (BannerLayout) headerView
                            .findViewById(R.id.micun_pic);
                    this.bannerLayout.setAdapter(bannerAdapter);
                    this.bannerLayout.setAutoFling(true);
                    this.bannerLayout.setInterval(2500);
                    // 点击轮播图
                    this.bannerLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // The adapter maps the carousel position to its ad. Click handling
                            // otherwise matches the single-ad case.
                            JSONObject currentData = bannerAdapter.getItemAt(position);
                            // tag_id为空时打开网页
                            if (StringUtils.isEmptyString(currentData
                                    .optString("tag_id"))) {
                                // 加载webview
                                Bundle args = new Bundle();
                                args.putString("title",
                                        currentData.optString("txt_msg"));
                                args.putString("url",
                                        currentData.optString("click_url"));
                                args.putString("share", "1");
                                //有企业id时附带企业信息
                                if (!StringUtils.isEmptyString(currentData
                                        .optString("qiye_id", ""))) {
                                    //需要看是否有jobid，有则发送过去
                                    JSONArray jobs = currentData.optJSONArray("jobs");
                                    if (jobs != null && jobs.length() > 0) {
                                        args.putString("job_id", jobs.optJSONObject(0).optString("job_id", ""));
                                    }
                                    args.putString("qiye_id", currentData.optString("qiye_id", ""));
                                    args.putString("qiye_nick", currentData.optString("qiye_nick", ""));
                                }
                                startActivityWithBundle(
                                        WebViewActivity.class, args);

                            } else {// 加载新的建立好关联的列表
                                goToAdsTalk(currentData);
                            }
                        }
                    });

                    this.bannerLayout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        // 选中第0项时，直接定位到adsList.size()处
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            // Selecting position 0 jumps to adsList.size(), so the carousel can
                            // still move backward from its first slot. With 3 ads, 0 jumps to 3,
                            // and the dot index 3 % 3 = 0 stays the same.
                            if (position == 0) {
                                bannerLayout.setSelection(adsList.size());
                            }

                            //小圆点的处理
                            if (adsList.size() > 0) {
                                updateIndicator(position % adsList.size());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                }

            } else {
                // No ads: the whole ad wrapper is hidden, and clearBanner has already left adsList
                // and bannerLayout null.
                headerView.findViewById(R.id.v6_micun_ads_con).setVisibility(
                        View.GONE);// 最外层包裹层

            }

            // 加载标签数据,无数据则隐藏
            List<MiCunTagModel> tagList = request.getTags();
            // Only the first two tags are used. Each tile stores its MiCunTagModel as the view
            // tag, which goToTagsTalk reads on click. A tag without an image URL leaves its tile
            // unchanged.
            if (tagList != null && tagList.size() > 0) {
                headerView.findViewById(R.id.micun_label_pic_con)
                        .setVisibility(View.VISIBLE);
                if (tagList.size() > 0) {
                    MiCunTagModel model = tagList.get(0);
                    if (model == null
                            || StringUtils.isEmptyString(model
                            .getImg_url())) {
                    } else {
                        headerView.findViewById(R.id.micun_label_pic_con_1)
                                .setTag(model);
                        ImageLoader.getInstance().displayImage(getActivity(),
                                (ImageView) headerView
                                        .findViewById(R.id.micun_label_pic_1),
                                model.getImg_url());
                    }

                }

                if (tagList.size() > 1) {
                    MiCunTagModel model = tagList.get(1);
                    if (model == null
                            || StringUtils.isEmptyString(model
                            .getImg_url())) {
                    } else {
                        headerView.findViewById(R.id.micun_label_pic_con_2)
                                .setTag(model);
                        ImageLoader.getInstance().displayImage(getActivity(),
                                (ImageView) headerView
                                        .findViewById(R.id.micun_label_pic_2),
                                model.getImg_url());

                    }
                }
            } else {
                headerView.findViewById(R.id.micun_label_pic_con)
                        .setVisibility(View.GONE);// 第二个包裹层
            }

        }

    }

    /**
     * 清除掉已有的轮播图，释放资源
     */
    private void clearBanner() {
        this.adsList = null;
        if (this.bannerAdapter != null) {
            this.bannerAdapter.notifyDataSetChanged();
        }
        this.bannerAdapter = null;

        this.bannerLayout = null;
    }

    /**
     * 更新圆点
     *
     * @param position 当前位置
     */
    private synchronized void updateIndicator(int position) {
        try {
            if (position < 0) {
                // A negative position wraps around; for example, -1 with 3 ads becomes dot 2.
                position = position + this.adsList.size();
            }
            // The dot array is rebuilt only when the ad count changes; otherwise existing
            // TextViews are restyled and reused.
            if (this.positionViews == null
                    || this.positionViews.length != this.adsList.size()) {
                this.positionViews = new TextView[this.adsList.size()];
            }

            // The dots share one square size with equal left and right margins.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(
                            R.dimen.main_position_seven_width),
                    getResources().getDimensionPixelSize(
                            R.dimen.main_position_seven_width));
            lp.leftMargin = getResources().getDimensionPixelSize(
                    R.dimen.padding_txt);
            lp.rightMargin = getResources().getDimensionPixelSize(
                    R.dimen.padding_txt);

            // The container is emptied and refilled each time so the dot order always matches the
            // ad order.
            positionContainer.removeAllViews();

            final int j = this.adsList.size();
            for (int i = 0; i < j; i++) {
                if (this.positionViews[i] == null) {
                    this.positionViews[i] = new TextView(getActivity());
                    this.positionViews[i].setGravity(Gravity.CENTER);
                }
                if (position == i) {
                    positionViews[i].setTextAppearance(getActivity(),
                            R.style.main_banner_location_select);
                    positionViews[i]
                            .setBackgroundResource(R.drawable.main_banner_position_select);
                } else {
                    positionViews[i].setTextAppearance(getActivity(),
                            R.style.main_banner_location_unselect);
                    positionViews[i]
                            .setBackgroundResource(R.drawable.main_banner_position_unselect);
                }
                // A View can have only one parent and addView throws if it already has one, so
                // each reused dot is detached first.
                if (positionViews[i].getParent() != null) {
                    ((LinearLayout) positionViews[i].getParent())
                            .removeView(positionViews[i]);
                }

                positionContainer.addView(positionViews[i], i, lp);
            }

        } catch (Exception e) {
            // Any exception, such as adsList being null after clearBanner, is printed and leaves
            // the dots as they were.
            e.printStackTrace();
        }
    }

    public void openPublishTalk() {
        // Its RESULT_OK arrives as REQUEST_TALK_UPDATE and reloads page 1.
        startActivityForResultWithBundle(MicunTalkUpdataActivity.class, null,
                REQUEST_TALK_UPDATE);
    }

    private SharePopup shareDialog;

    private void shareTalk(final MiCunItemModel model) {
        // The share item takes source "3", the talk text rendered through the emoji parser to a
        // string, the talk id and a share URL built from that id. Any open share popup is closed
        // first.
        ShareItem shareItem = new ShareItem();
        shareItem.setShare_source("3");
        shareItem.setTitle(getString(R.string.share_title_shuoshuo));
        String content = EmojiParser2.buildHtmlText(activity, model.getContent())
                .toString();
        shareItem.setTalkContent(getActivity(), content);
        shareItem.setId(model.getTalk_id());
        shareItem.setUrl(ApiUrls.getTalkShareUrl(model.getTalk_id()));
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        shareDialog = new SharePopup(getActivity());
        shareDialog.setShareItem(shareItem);
        shareDialog.setSnsPostListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA arg0, int arg1,
                                   SocializeEntity arg2) {
                // A status of 200 counts as a successful share. The stored count is a string, so
                // "4" becomes "5" and the list is redrawn.
                if (arg1 == 200) {
                    model.setShare_count(""
                            + (Integer.valueOf(model.getShare_count()) + 1));
                    talkAdapter.notifyDataSetChanged();
                }
            }
        });
        shareDialog.show(getView());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login, profile update or mobile verification drops the deferred action. Any
        // other non-OK result is ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (REQUEST_LOGIN == requestCode
                    || REQUEST_UPDATE_INFO == requestCode
                    || REQUEST_VERIFY_MOBILE == requestCode) {
                pendingCallback = null;
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (talkAdapter != null)
                    talkAdapter.notifyDataSetChanged();
                // After login, an incomplete profile chains to the update-info screen and passes
                // the same pending action along, so it runs only after that screen also returns
                // OK.
                if (UserManager.getInstance().isProfileIncomplete(getActivity(),
                        false)) {
                    goToUpdateInfo(pendingCallback);
                } else if (pendingCallback != null) {
                    pendingCallback.run();
                    pendingCallback = null;
                } else {
                    pendingCallback = null;
                }
                break;
            case REQUEST_UPDATE_INFO:
                if (talkAdapter != null)
                    talkAdapter.notifyDataSetChanged();
                if (pendingCallback != null) {
                    pendingCallback.run();
                }
                pendingCallback = null;
                break;
            case REQUEST_PUBLISH:
            // Publishing, the first-use prompt and an ad's tag list (opened with the same code)
            // all lead here. needResume is cleared so the next initListeners skips the account
            // check, because this full reload already rebuilds the list.
            case REQUEST_PROMPT:
                needResume = false;
                scrollToTop();
                currentPage = 1;
                requestTalks(currentPage, true);
                break;
            case REQUEST_TALK_DETAIL:
                // The returned model replaces the entry at the same index, or the entry is removed
                // when the delete flag is set. indexOf compares with equals; if no element
                // matches, the index is -1 and the list stays as it is.
                MiCunItemModel model = (MiCunItemModel) data
                        .getSerializableExtra("request_micun_item_model");
                int index = talkList.indexOf(model);
                if (index >= 0) {
                    talkList.remove(index);
                    if (!data.getBooleanExtra("request_micun_item_model_del",
                            false)) {
                        talkList.add(index, model);
                    }
                    talkAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_TALK_UPDATE:
                // After the update screen returns OK, page 1 is reloaded with the refresh header
                // showing.
                currentPage = 1;
                requestTalks(currentPage, true);
                break;
            case REQUEST_VERIFY_MOBILE:
                if (talkAdapter != null)
                    talkAdapter.notifyDataSetChanged();
                if (pendingCallback != null) {
                    pendingCallback.run();
                }
                pendingCallback = null;
                break;
        }
    }

    /**
     * Read and written by initListeners and cleared in onActivityResult, so one resume after a
     * reload-triggering result skips the account re-check.
     */
    private boolean needResume = true;

    public void showUpdateInfo(int count) {
        // With unread messages, the left title button opens the update screen; with none, it shows
        // a short toast. The badge shows the count either way.
        if (count > 0) {
            getView().findViewById(R.id.include_title_btn_left)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPublishTalk();
                        }
                    });
        } else {
            getView().findViewById(R.id.include_title_btn_left)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getActivity(), "你暂无新的广场消息",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        BadgeUtil.showCount(count, messageNumView);
    }

    public void scrollToTop() {
        // Does nothing when the list is empty. Header rows count here, so selection 0 is the top
        // of the header.
        if (listView != null && listView.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onAccountClick(String account, String name) {
        // Only the account is passed to the user center; name is not used.
        Intent uCenter = new Intent(getActivity(), UserCenterActivity.class);
        uCenter.putExtra("account", account);
        getActivity().startActivity(uCenter);
    }

    /**
     * 打开广场广播
     */
    public void openBroadcast() {
        // The broadcast list opens as TYPE_OTHER with a fixed tag name and no tag id.
        Intent intent = new Intent(getActivity(), PlazaActivityV6.class);
        intent.putExtra("mType", PlazaActivityV6.TYPE_OTHER);
        intent.putExtra("tag_name", "广场广播");
        getActivity().startActivity(intent);
    }

    /**
     * 广告打开指定tag下的列表
     */
    public void goToAdsTalk(JSONObject data) {
        Bundle bundle = new Bundle();
        // Opens the tag's list as TYPE_BROADCAST, with the ad's txt_msg as its title. It uses
        // REQUEST_PUBLISH, so an OK result reloads this feed.
        bundle.putInt("mType", PlazaActivityV6.TYPE_BROADCAST);
        bundle.putString("tag_id", data.optString("tag_id"));
        bundle.putString("tag_name", data.optString("txt_msg"));
        startActivityForResultWithBundle(PlazaActivityV6.class, bundle,
                REQUEST_PUBLISH);
    }

    /**
     * 打开tag=好牛，好工等列表
     */
    public void goToTagsTalk(View v) {
        Intent intent = new Intent(getActivity(), PlazaActivityV6.class);
        // The tile's tag is set in bindHeader. If it is missing, the list still opens, but with no
        // type or tag extras.
        Object obj = v.getTag();
        if (obj != null && obj instanceof MiCunTagModel) {
            MiCunTagModel model = (MiCunTagModel) obj;
            intent.putExtra("img_url", model.getImg_url());
            intent.putExtra("mType", PlazaActivityV6.TYPE_TAG);
            intent.putExtra("tag_id", model.getTag_id());
            intent.putExtra("tag_name", model.getTag_name());
        }
        getActivity().startActivity(intent);
    }

    @Override
    public void goToMicunPubOperate(MiCunItemModel model) {
        // Passes the talk to shareTalk.
        shareTalk(model);
    }

    @Override
    public void goToMicunDetailOperate(MiCunItemModel model) {
        Bundle bundle = new Bundle();
        // The model goes to the detail screen as a Serializable, and any change comes back under
        // REQUEST_TALK_DETAIL.
        bundle.putSerializable("micun_item_model", model);
        startActivityForResultWithBundle(MicunTalkDetailActivity.class, bundle,
                REQUEST_TALK_DETAIL);
    }

    @Override
    public void onCommentAction(TextView commentCountTxt, MiCunItemModel model,
                                Comment item, int position) {
        commentSender = new CommentSend(getActivity());
        commentSender.showAt(commentCountTxt, model, item, position);
        // The send result is routed through the handler as MSG_COMMENT_DONE, so the composer and
        // list are updated in handlerMessage.
        commentSender.setCallBack(new CommentSend.CommentCallBack() {

            @Override
            public void doBack(BaseOperate operate) {
                getHandler().sendMessage(
                        getHandler().obtainMessage(MSG_COMMENT_DONE, operate));
            }
        });
    }

    @Override
    public void goToLogin(MiCunListAdapter.PendingAction pendingAction) {
        // The action is kept until the login result. A cancel drops it, and OK may chain into the
        // profile update first.
        this.pendingCallback = pendingAction;
        startActivityForResultWithBundle(LoginActivity.class, null,
                REQUEST_LOGIN);
    }

    @Override
    public void goToUpdateInfo(MiCunListAdapter.PendingAction pendingAction) {
        this.pendingCallback = pendingAction;
        Bundle bundle = new Bundle();
        // With no stored user, no screen opens and the pending action stays set until a later flow
        // replaces or clears it.
        User loginUser = UserManager.getInstance().loadUser(getActivity());
        if (loginUser != null) {
            bundle.putInt("type", 1);
            bundle.putString("nick", loginUser.getNick_name());
            bundle.putString("avatar", loginUser.getAvatar());
            startActivityForResultWithBundle(FirstUpdateInfoActivity.class,
                    bundle, REQUEST_UPDATE_INFO);
        }

    }

    @Override
    public void goToUpdateMobile(MiCunListAdapter.PendingAction pendingAction) {
        // The pending action runs only after the verification screen, opened from the dialog's
        // bind button, returns OK.
        this.pendingCallback = pendingAction;
        // 验证手机号
        User loginUser = UserManager.getInstance().loadUser(getActivity());
        if (loginUser != null) {
            DialogUtils.showPromptWithDismiss(getActivity(), 0, false,
                    getResources().getString(R.string.prompt),
                    getString(R.string.prompt_identity_renzhen), getResources()
                            .getString(R.string.bind), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivityForResultWithBundle(
                                    FirstVerifyMobileActivity.class, null,
                                    REQUEST_VERIFY_MOBILE);
                        }
                    }, null);
        }
    }

    @Override
    public void goInfoFromPatch(String extraParam) {
        try {
            Bundle bundle = new Bundle();
            // Only the keys present are copied, and nick_name is passed on as company_name.
            // Invalid JSON is caught and printed, and no screen opens.
            JSONObject jObj = new JSONObject(extraParam);
            if (jObj.has("type")) {
                bundle.putSerializable("type", jObj.optString("type"));
            }
            if (jObj.has("id")) {
                bundle.putSerializable("id", jObj.optString("id"));
            }
            if (jObj.has("nick_name")) {
                bundle.putSerializable("company_name",
                        jObj.optString("nick_name"));
            }
            startActivityWithBundleAndFinish(MicunAssociateCompanyActivity.class,
                    bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
