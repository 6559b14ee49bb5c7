/*
 * Stores chat-user records as JSON strings in the private SharedPreferences file "im_user", keyed
 * by the account in lower case so that lookups ignore letter case. Single and batch saves write
 * raw JSON text, and getUser maps the stored text back into ImYimiUser with Gson. The shared
 * instance holds no state, so every method goes to the preferences file through the given Context.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.iss.yimi.activity.msg.model.ImYimiUser;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 聊天用户缓存工具
 * 用户数据以JSON形式按小写账号保存在SharedPreferences中
 *
 */
public class ImUserStore {
	private static ImUserStore instance = null;
	
	private ImUserStore(){
		
	}
	
	public static synchronized ImUserStore getInstance(){
		if(instance == null){
			instance = new ImUserStore();
		}
		return instance;
	}
	
	public ImYimiUser getUser(Context context, String account){
		ImYimiUser result = null;
		// The key is lower-cased on every read, write and removal, so "Abc" and "abc" refer to the
		// same record.
		SharedPreferences sp = context.getSharedPreferences("im_user", Context.MODE_PRIVATE);
		if(sp.contains(account.toLowerCase())){
			String accountJSON = sp.getString(account.toLowerCase(), null);
			
			if(accountJSON != null){
				// The stored JSON must match the fields of ImYimiUser; unknown accounts return
				// null.
				result = new Gson().fromJson(accountJSON, ImYimiUser.class);
			}
		}
		return result;
	}
	
	/**
	 * 保存一个用户数据
	 * @param context
	 * @param account
	 * @param userJson
	 */
	public void saveUserJson(Context context, String account, String userJson){
		SharedPreferences sp = context.getSharedPreferences("im_user", Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putString(account.toLowerCase(), userJson);
		// commit writes synchronously before returning.
		se.commit();
	}
	
	/**
	 * 一次存储多个
	 * @param context
	 * @param userSet
	 */
	public void saveUsers(Context context, ArrayList<JSONObject> userSet){
		SharedPreferences sp = context.getSharedPreferences("im_user", Context.MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		// A null list writes nothing. Otherwise every entry is staged in one editor and written by
		// a single commit.
		if(userSet != null){
			for(int i = 0, size = userSet.size(); i < size; i ++){
				JSONObject item = userSet.get(i);
				// The key comes from the object's "account" field, so the stored JSON carries its
				// own lookup key.
				se.putString(item.optString("account").toLowerCase(), item.toString());
			}
			se.commit();
		}
		
	}
	
	/**
	 * 是否包含此用户数据
	 * @param context
	 * @param account
	 * @return
	 */
	public boolean hasUser(Context context, String account){
		SharedPreferences sp = context.getSharedPreferences("im_user", Context.MODE_PRIVATE);
		return sp.contains(account.toLowerCase());
	}

	/**
	 * 删除一个好友
	 * @param context
	 * @param accountNo
	 */
	public void removeUser(Context context, String accountNo) {
		SharedPreferences sp = context.getSharedPreferences("im_user", Context.MODE_PRIVATE);
		sp.edit().remove(accountNo.toLowerCase()).commit();
	}
}
