/*
 * Shows people the user could add as friends, filled either from a JSON array passed in the
 * launching intent or from a server query built from the phone numbers in the device's contacts.
 * When the array is passed, each entry not yet a friend is tagged with a "state" and "group_name"
 * taken from the newest stored verification record between the current user and that account.
 * Otherwise the contact numbers are read first, the query runs on a background executor, and its
 * result comes back as a handler message that appends to the list behind the adapter. A map from
 * phone number to contact name is also handed to the adapter. Loading waits for login info;
 * without it the login screen opens, and the screen closes if login is not completed.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseImActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.request.FriendListRequest;
import com.iss.yimi.activity.mine.adapter.AddFriendAdapter;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.PhoneValidator;
import com.iss.yimi.util.TaskExecutor;
import com.iss.yimi.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListActivity extends BaseImActivity implements View.OnClickListener{
	public static final String FRIEND_KEY = "friend";
	public static final String CONTACTS_KEY = "contacts";
	private final int MSG_FRIEND_LOADED = 10000;
	private final int REQUEST_LOGIN = 20000;
	/**
	 * Backing list shared with the adapter; each load appends to it and then notifies the adapter.
	 */
	private ArrayList<JSONObject> friendList = null;
	private AddFriendAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Map from phone number to display name, taken from the CONTACTS_KEY extra or built from the
	 * device contacts.
	 */
	private JSONObject contactsJson = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_list_activity);
		initView();
		// Without login info, loading happens later, when the login screen returns RESULT_OK.
		if(UserManager.getInstance().hasLoginInfo(this)){
			loadData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the login screen opens at first display when
		// there is no login info.
		if(!UserManager.getInstance().hasLoginInfo(this)){
			startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
		}
	}

	private void initView() {
		setTitle(getString(R.string.mine_recommend_friend_contact));
		setBtnLeft(R.drawable.btn_back,this);
		friendList = new ArrayList<JSONObject>();
		adapter = new AddFriendAdapter(this,friendList);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter items are the JSONObjects in friendList; the whole entry goes along as
				// "json" together with its account.
				JSONObject jb = (JSONObject) adapter.getItem(position);
				Bundle bb = new Bundle();
				bb.putString("account", jb.optString("account"));
				bb.putString("json", jb.toString());
				RecommendListActivity.this.startOtherActivity(UserCenterActivity.class, bb,false);
			}
		});
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String value){
		// Null is returned unchanged; for example O'Neil becomes O''Neil, which keeps the value
		// inside the quoted literals of the where clause in loadData.
		return value == null ? null : value.replace("'", "''");
	}

	private void loadData() {
		if(getIntent().getExtras() != null && 
				getIntent().getExtras().containsKey(RecommendListActivity.FRIEND_KEY)){
			try{
				String str = getIntent().getExtras().getString(RecommendListActivity.FRIEND_KEY);
				JSONArray ja = new JSONArray(str);
				// An empty array returns from loadData at once, so the contacts map below is never
				// set on the adapter in that case.
				if(ja == null || ja.length() == 0){
					return;
				}
				int count = ja.length();
				FinalDb db = DbManager.getInstance().getDatabase(getApplicationContext());
				User currentUser = UserManager.getInstance().loadUser(this);
				for(int index= 0; index < count; index++){
					JSONObject tmp = ja.optJSONObject(index);
					//查询待处理验证
					if(tmp.optInt("is_friend", 0) == 0){
						// Records are matched on current user and entry account and sorted newest
						// first, so get(0) is the latest verification.
						List<Verify> vlist = db.findAllByWhere(Verify.class,"user_name = '"+escapeSql(currentUser.getAccount())+"'and opposite_name = '"+escapeSql(tmp.optString("account"))+"'","timestamp desc");
						if(vlist != null && vlist.size () > 0){
							Verify verify = vlist.get(0);
							tmp.put("group_name", verify.getGroup_name());
							int msgType = verify.getMsg_type();
							// Type 101, or a roster contact under the group name, gives state 3;
							// otherwise 100 gives 2, 102 and 104 give 0, 103 gives 1, and any
							// other type leaves state unset. An entry with no record is added with
							// neither state nor group_name.
							if(msgType == 101 || ContactManager.getInstance().hasContact(verify.getGroup_name())){
								tmp.put("state", 3);// 已是好友
							}else{
								if (msgType == 100) {
									tmp.put("state", 2);
								}else if (msgType == 104) {
									
									tmp.put("state", 0);
								}else if (msgType == 102) {
									tmp.put("state", 0);
								}else if (msgType == 103) {
									tmp.put("state", 1);
								}
							}
						}
						friendList.add(tmp);
					}
				}
				adapter.notifyDataSetChanged();
			}catch(NullPointerException e){
				
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Contacts are read on this thread before the task is submitted; the task only sends
			// the finished comma-separated string.
			final String phones = collectContactNumbers();
			TaskExecutor.getInstance().submit(new Runnable() {
				
				@Override
				public void run() {
					queryRecommend(phones);
				}
			});
			
		}
		// A map passed in the extras replaces the one built from contacts; if it fails to parse,
		// contactsJson keeps its earlier value.
		if(getIntent().getExtras() != null && 
				getIntent().getExtras().containsKey(RecommendListActivity.CONTACTS_KEY)){
			try{
				contactsJson = new JSONObject(getIntent().getExtras().getString(RecommendListActivity.CONTACTS_KEY));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		if(contactsJson == null){
			//读取联系人
			collectContactNumbers();
		}
		adapter.setContactsJson(contactsJson);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs on the executor thread; the finished request is posted to the handler, so friendList
	 * and the adapter are changed only inside handlerMessage.
	 */
	private void queryRecommend(final String phones){
		final FriendListRequest request = new FriendListRequest(false);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", phones);
		bundle.putString("flag", "1");
		request.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
			
			@Override
			public void onFinished() {
				if(request != null){
					getHandler().sendMessage(getHandler().obtainMessage(MSG_FRIEND_LOADED,request));
				}
			}
		});
	}
	
	/**
	 * Besides returning the numbers, replaces contactsJson with number-to-name pairs; names are
	 * stored for every cleaned number, valid or not, and a repeated number keeps the last name
	 * read.
	 */
	private String collectContactNumbers(){
		StringBuffer buffer = new StringBuffer();
		contactsJson = new JSONObject();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,  
                new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, null);
		while(cursor.moveToNext()){
			// 取得电话号码(可能存在多个号码)
            String strPhoneNumber = cursor.getString(0);
            if(strPhoneNumber.startsWith("86")){
            	// A leading 86 is cut off before cleaning, so "86 138-0000-0000" becomes
            	// "13800000000".
            	strPhoneNumber = strPhoneNumber.substring(2);
            }
            strPhoneNumber = strPhoneNumber.replace("-", "").replace(" ", "");
            //去除不规范的手机号
            if(PhoneValidator.isValid(strPhoneNumber)){
            	buffer.append(",").append(strPhoneNumber);
            }
            try{
            	contactsJson.put(strPhoneNumber, cursor.getString(1));
            }catch(JSONException e){
            	e.printStackTrace();
            }
		}
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
		String numbers = buffer.toString().replace("-", "").replace(" ", "");
		// Drops the comma added before the first number, so ",138...,139..." becomes
		// "138...,139..."; with no valid numbers the result is the empty string.
		return numbers.startsWith(",") ? numbers.substring(1):numbers;
	}
	
	@Override
	public void handlerMessage(Message message) {
		switch(message.what){
			case MSG_FRIEND_LOADED:{
				FriendListRequest request = (FriendListRequest) message.obj;
				if(request.verifyLoginAndToast(getApplicationContext())){
					// Results are appended to what the list already holds, not swapped in.
					friendList.addAll(request.getFriendList());
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Any non-OK result from the login screen closes this screen, since nothing can load
		// without login.
		if(resultCode != Activity.RESULT_OK){
			if(REQUEST_LOGIN == requestCode){
				finish();
			}
			return;
		}
		switch(requestCode){
		case REQUEST_LOGIN:
			loadData();
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.include_title_btn_left:{
				finish();
				break;
			}
			default:
				break;
		}
	}

}
