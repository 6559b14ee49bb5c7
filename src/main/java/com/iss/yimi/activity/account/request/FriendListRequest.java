/*
 * Fetches a user list from the URL returned by ApiUrls.getUserInfoUrl. In handleMessage, it keeps
 * user objects in friendList and account names in accountNames. Passing false to the constructor
 * keeps only users whose is_friend is 0 in friendList, while accountNames still gets every user's
 * account. The kept users are then passed to ImUserStore for saving.
 */
package com.iss.yimi.activity.account.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.ImUserStore;
import com.pelvano.android.core.AppContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class FriendListRequest extends BaseOperate {
    /**
     * Defaults to true, so the no-argument constructor keeps every user.
     */
    private boolean includeFriends = true;

    private ArrayList<JSONObject> friendList = null;

    public FriendListRequest(){
        friendList = new ArrayList<>();
    }

    private ArrayList<String> accountNames = new ArrayList<>();

    /**
     * @param isFriends true 为全部列表,false 为移除已添加好友的列表
     */
    public FriendListRequest(boolean isFriends){
        this.includeFriends = isFriends;
        friendList = new ArrayList<>();
    }

    public ArrayList<JSONObject> getFriendList() {
        return friendList;
    }

    public ArrayList<String> getAccountNames() {
        return accountNames;
    }

    public void request(Context context, Bundle args, OperateCallback callback){
        super.fetchData(context, ApiUrls.getUserInfoUrl(), args, callback);
    }

    @Override
    public void handleMessage(JSONObject data) {
        JSONArray userList = data.optJSONArray("list");
        // An absent or empty list returns before either collection is touched, so both keep
        // whatever earlier replies left in them.
        if(userList == null || userList.length() == 0){
            return;
        }
        if(accountNames == null){
            accountNames = new ArrayList<>();
        }
        if(accountNames != null){
            accountNames.clear();
        }
        int len = userList.length();
        for(int i=0;i<len;i++){
            JSONObject user = userList.optJSONObject(i);
            if(includeFriends || user.optInt("is_friend",0) == 0){
                // For example, with includeFriends false, a user with is_friend 1 is skipped here,
                // but its account still goes into accountNames. Unlike accountNames, friendList is
                // not cleared for each reply.
                friendList.add(user);
            }
            accountNames.add(user.optString("account"));
        }
        ImUserStore.getInstance().saveUsers(AppContext.context,friendList);
    }
}
