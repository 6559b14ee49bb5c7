/*
 * Shows the signed-in user's IM contacts below a header with friend-request, add-friend and three
 * service-account entries, plus a side bar for jumping by section letter. onCreate builds every
 * view once through dismissConnectingDialog. Each onResume copies ContactManager's contact list,
 * sorted, into the contacts list the adapter was built on, and starts a background roster sync
 * only on the first resume. ContactManager listeners, the service-account request and the timer
 * never touch views directly. They post message codes to the activity handler, and handlerMessage
 * then refreshes the adapter, badge, header icons or section popup on that handler's thread.
 */
package com.iss.yimi.activity.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseImActivity;
import com.iss.yimi.activity.mine.adapter.ContactAdapter;
import com.iss.yimi.activity.mine.operate.NoticeListOperate;
import com.iss.yimi.activity.msg.WorkNotificationActivity;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.activity.msg.model.ImContact;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.ServiceAccountPrefs;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.BadgeUtil;
import com.iss.yimi.view.RoundImageView;
import com.iss.yimi.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.a.a.j;

/**
 * 联系人列表
 */
public class MineContactsActivity extends BaseImActivity implements View.OnClickListener
{
	/**
	 * Handler message codes for this screen; they must stay distinct from SECTION_SHOW_MSG and
	 * SECTION_HIDE_MSG, which share the same switch in handlerMessage.
	 */
	private final int loadContactsMsg	= 10000;	// 显示联系人列表
	private final int updateContactsMsg	= 10001;	// 联系人列表有更新
	private final int userInfoMsg	= 10002;
	private final int unReadMsg = 10003; // 通知未读更新

	/**
	 * Given to the side bar through setWhat, so a section message from it arrives in
	 * handlerMessage with this code and the section text in msg.obj.
	 */
	public static final int SECTION_SHOW_MSG = 1;
	public static final int SECTION_HIDE_MSG = 2;

	/**
	 * Cached thread pool that runs roster syncs; it is shut down in onDestroy.
	 */
	private ExecutorService executor = null;

	private RoundImageView kefuImage	= null;	// 客服头像
	private RoundImageView huodongImage	= null;	// 活动头像
	private RoundImageView workImage	= null;	// 工作通知头像
	private ListView listView			= null;	// 联系人列表
	private ContactAdapter adapter		= null;
	/**
	 * Backing list handed to the adapter once; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the current contacts.
	 */
	private ArrayList<ImContact> contacts	= null;

	private TextView contactNumView = null;
	private SideBar sideBar	= null;
	private TextView sectionTextView = null;
    /**
     * Pending hide task and its timer; both are cancelled and recreated on every section message,
     * so only the newest one fires.
     */
    private TimerTask hideTask;
    private Timer hideTimer;
    /**
     * Placeholder until dismissConnectingDialog copies the side bar's layout width here; both
     * section handlers write this value back into the layout params.
     */
    private int sideBarWidth = 25;

	/**
	 * True only until the first onResume, so the server sync runs once per activity instance
	 * rather than on every return to the screen.
	 */
	private boolean firstLoad = true;

	/**
	 * Milliseconds the section popup stays visible after the last section message.
	 */
	private long hideDelay = 1500;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_contacts_activity);
		dismissConnectingDialog();
		executor = Executors.newCachedThreadPool();

	}
	
	public void onResume() {
		super.onResume();
		this.checkConn(0);
		// Fills the list from cached contacts right away; only the first resume also starts a
		// server sync.
		loadContacts(firstLoad);
		firstLoad = false;
		// The badge shows the number of Verify records counted by BadgeUtil and is recounted on
		// each resume and on each unread change.
		int num = BadgeUtil.countOf(this, Verify.class);
		BadgeUtil.showBadge(num, contactNumView);
		ContactManager.getInstance().setUpdateContactsListener(new ContactManager.ContactsListener() {
			@Override
			public void onContactsUpdated() {
				// Sorts ContactManager's list, refills contacts in place and leaves the adapter
				// refresh to the handler; if sorting throws, the list is copied in its original
				// order.
				List<ImContact> list = ContactManager.getInstance().getContactList();
				try {
					Collections.sort(list);
				} catch(Exception e) {}
				contacts.clear();
				contacts.addAll(list);
				getHandler().sendEmptyMessage(updateContactsMsg);
			}
		});
		ContactManager.getInstance().setUpdateUnReadListener(new ContactManager.UnreadListener() {
			@Override
			public void onUnreadChanged() {
				getHandler().sendEmptyMessage(unReadMsg);
			}
		});
		
	}
	
	public void onPause()
	{
		super.onPause();
		// Only the unread listener is detached here; the contacts listener stays set until
		// onDestroy, so contacts can still be refilled while paused.
		ContactManager.getInstance().setUpdateUnReadListener(null);

		
	}


	public void onDestroy()
	{
		super.onDestroy();
		if (null != executor && !executor.isShutdown()) {
			// shutdownNow tries to stop a sync that is still running so it does not outlive the
			// activity.
			executor.shutdownNow();
		}
		ContactManager.getInstance().setUpdateContactsListener(null);
	}



	/**
	 * 如果已经在连接状态中，则忽略
	 */
	@Override
	public void showConnectingMessage()
	{
	}

	@Override
	public void showLoading()
	{
		// Unlike later resumes, this always starts a server sync as well.
		loadContacts(true);
	}

	/**
	 * 初始化标题、列表头部和联系人列表
	 */
	private void dismissConnectingDialog()
	{
		// Despite the method's name, it builds the title bar, list header, list, side bar and item
		// clicks, then starts the service-account request; onCreate calls it once.
		this.setTitle(getString(R.string.contacts_title));
		this.setBtnLeft(R.drawable.btn_back, this);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View headerView = inflater.inflate(R.layout.mine_contacts_head, null);
		this.contactNumView = (TextView) headerView.findViewById(R.id.mine_contact_num);
		// 好友申请
		headerView.findViewById(R.id.im_contacts_recommend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOtherActivity(VerifyFriendActivity.class);
			}
		});
		// 添加好友
		headerView.findViewById(R.id.im_contacts_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startOtherActivity(AddFriendActivity.class);
			}
		});
		// 客服
		headerView.findViewById(R.id.im_contacts_yimi_kefu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.mine_yimi_kefu));
				bundle.putString("account", "");
				startOtherActivity(CompanyCenterActivity.class, bundle);
			}
		});
		// 活动号
		headerView.findViewById(R.id.im_contacts_yimi_huodong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", ServiceAccountPrefs.getInstance().getHuodongNick(MineContactsActivity.this));
				bundle.putString("url", ApiUrls.getActivityUrl());
				startOtherActivity(HuodongActivity.class, bundle);
			}
		});
		// 工作通知
		headerView.findViewById(R.id.im_contacts_yimi_work).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", ServiceAccountPrefs.getInstance().getWorkNick(MineContactsActivity.this));
				startOtherActivity(WorkNotificationActivity.class, bundle);
			}
		});
		this.kefuImage = (RoundImageView) headerView.findViewById(R.id.mine_contact_yimi_kefu);
		this.huodongImage = (RoundImageView) headerView.findViewById(R.id.mine_contact_yimi_huodong);
		this.workImage = (RoundImageView) headerView.findViewById(R.id.mine_contact_yimi_work);

		this.listView = (ListView) this.findViewById(R.id.list);
		this.contacts = new ArrayList<ImContact>();
		this.adapter = new ContactAdapter(this, contacts);
		// The header is added before setAdapter and is not selectable; it takes list position 0,
		// which shifts every contact's position by one.
		this.listView.addHeaderView(headerView, null, false);
		this.listView.setAdapter(adapter);

		this.sideBar = (SideBar) this.findViewById(R.id.sideBar);
		this.sideBar.setWhat(SECTION_SHOW_MSG);
		// Keeps the side bar's width from the layout so the section handlers can restore it.
		sideBarWidth = sideBar.getLayoutParams().width;
		this.sectionTextView = (TextView) this.findViewById(R.id.tvScrollSectionShow);
		this.sectionTextView.setVisibility(View.INVISIBLE);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so list position 1 maps to adapter item 0, the first
				// contact.
				ImContact contact = (ImContact) adapter.getItem(position - 1);
				Bundle bun = new Bundle();
				// The profile screen receives the contact's JID with its domain part stripped.
				bun.putString("account", ContactManager.getInstance().stripDomain(contact.getJID()));
				startOtherActivity(UserCenterActivity.class, bun, false);
			}
		});

		// 获取系统列表信息
		this.requestUserInfo();
	}

	private void requestUserInfo()
	{
		final NoticeListOperate operate = new NoticeListOperate();
		Bundle bundle = new Bundle();
		operate.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback()
		{
			@Override
			public void onFinished()
			{
				if (operate != null) {
					// The finished operate object travels in msg.obj so its result is read in
					// handlerMessage on the handler's thread.
					getHandler().sendMessage(getHandler().obtainMessage(userInfoMsg, operate));
				}
			}
		});
	}

	/**
	 * 刷新主账号
	 */
	private void refreshYimiIcons()
	{
		// Avatars come from ServiceAccountPrefs, not from the response items, so this reapplies
		// whatever those prefs hold.
		ImageLoader.getInstance().displayImage(this, kefuImage, ServiceAccountPrefs.getInstance().getKefuAvatar(this));
		ImageLoader.getInstance().displayImage(this, huodongImage, ServiceAccountPrefs.getInstance().getHuodongAvatar(this));
		ImageLoader.getInstance().displayImage(this, workImage, ServiceAccountPrefs.getInstance().getWorkAvatar(this));
	}

	private void bindSideBar()
	{
		// Called after every list refresh, so the side bar is bound again to the current contacts,
		// together with the status-bar height.
		this.sideBar.bindListView(listView, DeviceInfo.getStatusBarHeight(this));
		this.sideBar.setHandler(this.getHandler());
	}


	/**
	 * 载入联系人
	 */
	private void loadContacts(boolean loadFromServer)
	{
		// With no saved user, nothing is loaded, no message is posted and no sync starts.
		currentUser = UserManager.getInstance().loadUser(getApplicationContext());
		if (null != currentUser){
			List<ImContact> list = ContactManager.getInstance().getContactList();
			try {
				Collections.sort(list);
			} catch(Exception e) {}
			this.contacts.clear();
			this.contacts.addAll(list);
			// Posted even when the list is empty, so the adapter refresh and side-bar binding
			// still happen.
			this.getHandler().sendEmptyMessage(loadContactsMsg);
			// 获取用户信息和联系人
			if (loadFromServer){
				syncContactsInBackground();
			}
		}
	}
	/**
	 * 在后台同步数据
	 * 
	 */
	private void syncContactsInBackground()
	{
		this.executor.submit(new Runnable()
		{
			public void run()
			{
				imManager = XmppConnectionManager.getInstance();
    			// 如果需要重新连接 ，则不进行加载数据，必须要xmpp连接上才能加载数据
    			if (imManager.isNeedReconnection())
    			{
    				return;
    			}
				// Runs on the executor thread, not the UI thread.
				ContactManager.getInstance().syncRoster(getApplicationContext(), (j) imManager.getConnection(getApplicationContext()));
			}
		});
	}

	public void handlerMessage(Message msg)
	{
		super.handlerMessage(msg);
		NoticeListOperate operate = null;
		switch (msg.what)
		{
		case loadContactsMsg:
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			this.bindSideBar();
			break;
		case updateContactsMsg:
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			this.bindSideBar();
			break;
		case unReadMsg:
			int num = BadgeUtil.countOf(this, Verify.class);
			BadgeUtil.showBadge(num, contactNumView);
			break;
		case userInfoMsg:
			// 请求系统联系人返回
			operate = (NoticeListOperate) msg.obj;
			// Icons are refreshed only when the request succeeded and returned a non-null item
			// list.
			if (operate.isSuccess())
			{
				if (null != operate.getItems()){
					this.refreshYimiIcons();
				}
			}
			break;
		case SECTION_SHOW_MSG:
			if (sectionTextView != null) {
				// Restores the side bar's saved width before showing the letter.
				ViewGroup.LayoutParams params = sideBar.getLayoutParams();
				params.width = sideBarWidth;
				sideBar.setLayoutParams(params);
				// 显示标签
				String section = msg.obj.toString();
		        sectionTextView.setText(section);
		        sectionTextView.setVisibility(View.VISIBLE);
		        // 开启定时器，过段时间会隐藏标签
		        if (hideTask != null) {
		        	// Cancelling the previous task and timer restarts the countdown: with
		        	// hideDelay 1500, letters touched at 0 ms and 1000 ms hide the popup at 2500
		        	// ms, not at 1500 ms.
		        	hideTask.cancel();
		        }
		        if (hideTimer != null) {
		        	hideTimer.cancel();
		        }
		        hideTask = new TimerTask() {
					@Override
					public void run() {
						// The task runs on the timer's own thread, so it posts SECTION_HIDE_MSG
						// instead of changing the view itself.
						getHandler().sendEmptyMessage(SECTION_HIDE_MSG);
					}
				};
				// A daemon timer, so it does not keep the process alive.
				hideTimer = new Timer(true);
				hideTimer.schedule(hideTask, hideDelay);
			}
			break;
		case SECTION_HIDE_MSG:
			// 隐藏标签
			if (sectionTextView != null) {
				sectionTextView.setVisibility(View.INVISIBLE);
				// 恢复默认宽度
				ViewGroup.LayoutParams params = sideBar.getLayoutParams();
				params.width = sideBarWidth;
				sideBar.setLayoutParams(params);
			}
			break;

		default:
			break;
		}
	}


	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Only the title bar's back button is handled; any other id falls through.
		case R.id.include_title_btn_left:
			finish();
			break;
		}
	}

}
