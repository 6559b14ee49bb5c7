/*
 * Shows the current lottery event. Once login info exists, it loads the event through
 * ShareInfoRequest, and the callback posts the finished request to the activity handler.
 * handlerMessage then shows the not-started panel, or an error dialog that closes the page, or
 * fills in the header image, the share prompt and the winner list. When the list holds more than
 * MIN_ITEMS_FOR_SCROLL entries, a Timer drives ListScrollTask to creep the list downward: onResume
 * and showLotteryInfo start it, onPause stops it, and startScrolling always cancels any old timer
 * first so only one runs. Login, prize claim and history run in other activities, and sharing uses
 * a SharePopup.
 */
package com.iss.yimi.activity.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.adapter.LotteryUserAdapter;
import com.iss.yimi.activity.service.request.ShareInfoRequest;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.ImageLoader.BitmapCallback;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.SharePopup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 功能简述
 *
 * 1、启动、恢复页面，请求抽奖信息，通过 ShareInfoRequest 请求
 * 2、显示请求到的抽奖信息数据，ShareInfoRequest中取到的数据
 * 3、用户数量超过一定数目时自动滚动用户列表
 */
public class LotteryDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 最小能够开始滚动的USER数量
	 */
	private final int MIN_ITEMS_FOR_SCROLL = 6;
	/**
	 * 请求抽奖列表的消息标识
	 */
	private final int MSG_LOTTERY_INFO = 10000;
	/**
	 * 登录请求码
	 */
	public final int REQUEST_LOGIN = 20000;
	/**
	 * 领取奖品请求码
	 */
	public final int REQUEST_LOTTERY = 20001;

	/**
	 * 用户ListView
	 */
	private ListView listView = null;
	/**
	 * 用户抽奖列表集合
	 */
	private ArrayList<JSONObject> userList = null;
	/**
	 * 用户抽奖列表适配器
	 */
	private LotteryUserAdapter adapter = null;
	
	/**
	 * 标题图片
	 */
	private ImageView titleImage = null;
	/**
	 * 获取屏幕宽度
	 */
	private int screenWidth = 480;
	/**
	 * 标题默认的图片
	 */
	private Bitmap titleBitmap = null;
	/**
	 * 用于定时移动ListView的定时器
	 */
	private Timer scrollTimer = null;
	/**
	 * 用于定时移动ListView的定时器任务
	 */
	private TimerTask scrollTask = null;
	/**
	 * 分享弹窗
	 */
	private SharePopup shareDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_detail_activity);
		// Index 0 of the screen size is used as the width; both the default header bitmap and the
		// fetched header image are scaled to it.
		screenWidth = DeviceInfo.getScreenSize(this)[0];
		// Decoded before initViews because initViews puts titleBitmap into the ImageView;
		// onDestroy recycles it.
		titleBitmap = PhotoUtils.getInstance().scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lottery_title_default), screenWidth);
		initViews();
		// With no login info nothing loads here; onResume opens LoginActivity, and a successful
		// REQUEST_LOGIN result calls loadLotteryInfo.
		if (UserManager.getInstance().hasLoginInfo(this)) {
			loadLotteryInfo();// 加载抽奖信息
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only on creation; a login that comes back without RESULT_OK
		// finishes the page in onActivityResult.
		if (!UserManager.getInstance().hasLoginInfo(LotteryDetailActivity.this)) {
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		} else {
			// Restarts the timer that onPause cancelled; while the list is still empty this does
			// nothing until data arrives.
			startScrolling();// 开始自动滚动
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here stops scroll messages from being queued while the page is not in front.
		stopScrolling();// 停止自动滚动
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps the bitmap from being recycled a second time.
		if (titleBitmap != null && !titleBitmap.isRecycled()) {
			titleBitmap.recycle();
		}
		if (userList != null) {
			userList.clear();
		}
	}
	
	/**
	 * 功能简述：初始化各个组建
	 */
	private void initViews() {
		setTitle(getString(R.string.lottery_activity));
		setBtnLeft(R.drawable.btn_back, this);
		setOperateTxt(getString(R.string.lottery_history), this);
		
		titleImage = (ImageView) findViewById(R.id.lottery_title_bg);
		titleImage.setImageBitmap(titleBitmap);
		// The adapter holds this same list object, so showLotteryInfo refills it in place with
		// clear and addAll and then notifies, rather than replacing it.
		userList = new ArrayList<JSONObject>();
		adapter = new LotteryUserAdapter(this, userList);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.lottery).setOnClickListener(this);
	}
	
	/**
	 * 功能简述：加载抽奖信息数据
	 */
	private void loadLotteryInfo() {
		final ShareInfoRequest shareInfo = new ShareInfoRequest();
		// The callback only hands the request to the handler; all view changes happen in
		// handlerMessage.
		shareInfo.load(this, null, new OperateCallback() {
			@Override
			public void onFinished() {
				if (shareInfo != null) {
					getHandler().sendMessage(getHandler().obtainMessage(MSG_LOTTERY_INFO, shareInfo));
				}
			}
		});
	}
	
	/**
	 * 功能简述：显示请求到的抽奖信息数据
	 * @param shareInfo 包含抽奖信息的ShareInfoRequest对象
	 */
	private void showLotteryInfo(ShareInfoRequest shareInfo) {
		setTitle(shareInfo.getName());// 显示标题名称
		// The cache file is named by hashing the picture URL inside the image cache folder, so one
		// URL always maps to one file.
		String imgPath = FileUtils.getInstance().getDirPath(LotteryDetailActivity.this, "/YIMI/cache/img/") + FileUtils.getInstance().hashName(shareInfo.getPicUrl());
		// The URL is kept as the view's tag so the callback can drop a bitmap for an older URL;
		// only a matching URL with a non-null bitmap replaces the default image.
		titleImage.setTag(shareInfo.getPicUrl());
		ImageLoader.getInstance().fetchBitmap(LotteryDetailActivity.this, shareInfo.getPicUrl(), imgPath, screenWidth, new BitmapCallback() {
			@Override
			public void showBitmap(Bitmap bitmap, String imageUrl) {
				if (imageUrl.equals(titleImage.getTag())) {
					if (bitmap != null) {
						// 显示背景图片
						titleImage.setImageBitmap(bitmap);
					}
				}
			}
		});
		
		// 显示分享信息提示
		if (shareInfo.getShareFlag() == 0) {
			// A share flag of 0 shows the share prompt; any other value hides it.
			findViewById(R.id.lottery_prompt).setVisibility(View.VISIBLE);// 显示
		} else {
			findViewById(R.id.lottery_prompt).setVisibility(View.GONE);// 隐藏
		}

		userList.clear();
		userList.addAll(shareInfo.getItems());
		adapter.notifyDataSetChanged();
		// An empty item list shows the no-user notice instead of an empty-looking list.
		if (userList.size() == 0) {
			findViewById(R.id.lottery_no_user).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lottery_no_user).setVisibility(View.GONE);
		}
		// Scrolling is checked again now that the list size is known.
		startScrolling();
	}
	
	/**
	 * 功能简述：停止自动滚动
	 */
	private void stopScrolling() {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}
	
	/**
	 * 功能简述：开始自动滚动
	 */
	private void startScrolling() {
		stopScrolling();
		// Needs strictly more than MIN_ITEMS_FOR_SCROLL entries: with 6 users nothing moves, with
		// 7 the timer starts.
		if (userList != null && userList.size() > MIN_ITEMS_FOR_SCROLL) {// 大于最小滚动项目才能自动滚屏
			scrollTimer = new Timer();
			scrollTask = new ListScrollTask(listView);
			// First tick after 20 ms, then one every 20 ms; at 2 pixels per tick that is about 100
			// pixels per second.
			scrollTimer.schedule(scrollTask, 20, 20); // 每隔20ms滚动一次
		}
	}
	
	/**
	 * 功能简述：弹出分享对话框
	 */
	private void showShareDialog() {
		ShareItem shareItem = new ShareItem();
		shareItem.setShare_source("1");// 来源
		shareItem.setTitle(getString(R.string.share_title_choujiang));
		shareItem.setContent(getString(R.string.share_content_choujiang));
		shareItem.setUrl("http://download.example/download1/for_app.html");// 下载APP地址
		// A popup that is still open is dismissed before the field is replaced, so only one is
		// kept.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		shareDialog = new SharePopup(this);
		shareDialog.setShareItem(shareItem);
		shareDialog.setSnsPostListener(new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only an eCode of 200 hides the share prompt; any other result leaves it visible.
				if (eCode == 200) {
					findViewById(R.id.lottery_prompt).setVisibility(View.GONE);// 隐藏
				}
			}
		});
		shareDialog.show(getWindow().getDecorView());
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOTTERY_INFO:
			ShareInfoRequest shareInfo = (ShareInfoRequest) msg.obj;
			// On success the started panel is shown and filled. Error 3005 shows only the
			// not-started panel. Any other error shows the started panel with a dialog whose
			// dismissal finishes the activity.
			if (shareInfo.isSuccess()) {
				findViewById(R.id.lottery_not_start).setVisibility(View.GONE);
				findViewById(R.id.lottery_start).setVisibility(View.VISIBLE);
				showLotteryInfo(shareInfo);
			} else {
				if (shareInfo.getErrorCode() == 3005) {// 抽奖活动还没开始
					findViewById(R.id.lottery_not_start).setVisibility(View.VISIBLE);
					findViewById(R.id.lottery_start).setVisibility(View.GONE);
				} else {
					findViewById(R.id.lottery_not_start).setVisibility(View.GONE);
					findViewById(R.id.lottery_start).setVisibility(View.VISIBLE);
					DialogUtils.showDefaultPrompt(this, shareInfo.getErrorMessage(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							LotteryDetailActivity.this.finish();
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to ShareManager first, whatever its request code, before the lottery
		// request codes are checked.
		ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN:// 如果登录成功则加载抽奖信息
				loadLotteryInfo();
				break;
			case REQUEST_LOTTERY://领取奖品成功之后，通知刷新数据
				// Passes RESULT_OK on to this page's caller after a prize claim.
				setResult(RESULT_OK);
				break;
			default:
				break;
			}
		} else {
			// A login that does not return RESULT_OK closes this page; other unsuccessful results
			// are ignored.
			if (requestCode == REQUEST_LOGIN) {
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lottery:// 领取奖品
			startOtherActivity(LotteryActivity.class, null, REQUEST_LOTTERY);
			break;
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_txt_right:// 查看历史中奖用户
			startOtherActivity(LotteryHistoryActivity.class);
			break;
		case R.id.share:// 分享
			showShareDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 功能简述：控制ListView滚动的任务
	 *
	 */
	class ListScrollTask extends TimerTask {
		
		private ListView listView;
		
		/**
		 * 创建ListView控制滚动 的任务
		 * @param listView
		 * 		 ListView对象
		 */
		public ListScrollTask(ListView listView) {
			this.listView = listView;
		}
		
		/**
		 * The Handler binds to the looper of the thread that builds the task, which here is the
		 * activity's thread, so smoothScrollBy runs there and not on the Timer thread.
		 */
		private Handler scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listView.smoothScrollBy(2, 0);// 每次滚动2个像素
			}
		};
		
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts an empty message and leaves the view work
			// to scrollHandler.
			Message msg = scrollHandler.obtainMessage();
			scrollHandler.sendMessage(msg);
		}
	}
}
