/*
 * Shows the friend-verification requests stored for the logged-in user, newest first, and lets the
 * user open a requester's profile or go on to add a friend. Each onResume reloads the shared
 * verifies list from the local database, runs the read-state statement for that user, and sends a
 * broadcast with the Mine notification action. It then asks the server for profiles of any names
 * that ImUserStore does not yet hold. Every list change goes through MSG_UPDATE on the handler, so
 * adapter refreshes and empty-state switching all happen in handlerMessage.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseImActivity;
import com.iss.yimi.activity.account.request.FriendListRequest;
import com.iss.yimi.activity.mine.adapter.VerifyFriendAdapter;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 添加好友验证
 */
public class VerifyFriendActivity extends BaseImActivity implements View.OnClickListener
{
	private FrameLayout listViewLayout;
	
	/**
	 * Message code that handlerMessage treats as "list data changed"; it is sent once after the
	 * database load and again when the profile request finishes.
	 */
	public final int MSG_UPDATE = 10000;
	
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * created in initViews keeps seeing the current rows.
	 */
	private ArrayList<Verify> verifies = null;
	
	private VerifyFriendAdapter adapter = null;
	
	private ListView listView = null;
	
	private User user = null;
	
	private LinearLayout noVerifyPrompt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_friend_activity);
		initViews();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		checkConn(0);
		// Reloaded on every resume, so returning from a profile or the add-friend screen shows
		// requests that arrived meanwhile.
		loadVerifyList();
	}
	
	@SuppressWarnings("deprecation")
	private void initViews()
	{
		this.setTitle(getString(R.string.mine_verify_friend));
		this.setBtnLeft(R.drawable.btn_back, this);
		
		this.listViewLayout = (FrameLayout) findViewById(R.id.listview_layout);
		this.noVerifyPrompt = (LinearLayout) findViewById(R.id.prompt_no_verify);

		CircularButton confirm = (CircularButton) this.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		
		listView = (ListView) this.findViewById(R.id.list);
		verifies = new ArrayList<Verify>();
		adapter = new VerifyFriendAdapter(this, verifies);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A row is opened by its opposite_name, passed as "account" to UserCenterActivity.
				Verify info = (Verify) adapter.getItem(position);
				Bundle b = new Bundle();
				b.putString("account", info.getOpposite_name());
				startOtherActivity(UserCenterActivity.class, b, false);
			}
		});
		
	}
	
	/**
	 * 加载消息内容
	 */
	private void loadVerifyList()
	{
		// Cleared before the user check, so with no loaded user the list is left empty and nothing
		// else in this method runs.
		verifies.clear();
		FinalDb db = DbManager.getInstance().getDatabase(getApplicationContext());
		
		user = UserManager.getInstance().loadUser(this);
		
		if (user != null)
		{
			// 账号拼入 SQL 前转义单引号
			String account = String.valueOf(user.getAccount()).replace("'", "''");
			List<Verify> storedVerifies = db.findAllByWhere(Verify.class, "user_name = '" + account + "'", "timestamp desc");
			if (storedVerifies != null)
				verifies.addAll(storedVerifies);
			
			// Posting to the handler means the adapter refresh runs after this method returns, not
			// before the steps below.
			getHandler().sendEmptyMessage(MSG_UPDATE);
			
			//更新消息为已读状态
			db.a("update verify set message_state=? where user_name = '" + account + "'", new Object[]{1});
			
			// Sent on every load for a logged-in user, even when no rows were found.
			Intent t = new Intent();
			t.setAction("com.iss.yimi.MainActivity.NumNotification.Mine");
			sendBroadcast(t);

			// Builds a comma-joined list of group names, domain stripped, that ImUserStore lacks;
			// e.g. missing names a and b give ",a,b", which the leading-comma strip turns into
			// "a,b". Duplicate names are kept.
			int sz = storedVerifies == null ? 0 : storedVerifies.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < sz; i++)
			{
				String name = storedVerifies.get(i).getGroup_name();
				name = ContactManager.getInstance().stripDomain(name);
				if (!ImUserStore.getInstance().hasUser(getApplicationContext(), name))
				{
				    sb.append(",").append(name);
				}
			}
			String needNames = sb.toString();
			if (needNames.startsWith(","))
				needNames = needNames.substring(1);
			
			// The request runs only when at least one name is missing; its callback just reposts
			// MSG_UPDATE and does not reload verifies.
			if (!StringUtils.isEmptyString(needNames))
			{
				FriendListRequest request = new FriendListRequest();
				Bundle requestData = new Bundle();
				requestData.putString("account", needNames);
				request.request(getApplicationContext(), requestData, new BaseOperate.OperateCallback()
				{
					@Override
					public void onFinished()
					{
						//请求下载数据后，刷新界面
						getHandler().sendEmptyMessage(MSG_UPDATE);
					}
				});
			}
		}
	}
	
	@Override
	public void handlerMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_UPDATE:
			LogUtils.e("VerifyFriendActivity", "WHAT_UPDATE");
			adapter.notifyDataSetChanged();
			// Exactly one of the list layout and the no-verify prompt is visible after each
			// update.
			if (verifies == null || verifies.size() == 0)
			{
				LogUtils.e("VerifyFriendActivity", "mArray null");
				listViewLayout.setVisibility(View.GONE);
				noVerifyPrompt.setVisibility(View.VISIBLE);
			}
			else
			{
				listViewLayout.setVisibility(View.VISIBLE);
				noVerifyPrompt.setVisibility(View.GONE);
			}
			break;
		}
		// The base handler still runs for every message, MSG_UPDATE included.
		super.handlerMessage(msg);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.include_title_btn_left:
			finish();
			break;
		// The confirm button leads to AddFriendActivity.
		case R.id.confirm:
			startOtherActivity(AddFriendActivity.class);
			break;
		}
	}
}
