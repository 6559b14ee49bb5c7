/*
 * Fetches the comment list from the new-pub-comments URL through BaseOperate.fetchData. In
 * handleMessage, Gson turns the response into Comment objects, and each comment's content passes
 * through ContactFilter before the list is exposed via getComments.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.CommentItemList;
import com.iss.yimi.activity.service.utils.ContactFilter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentListService extends BaseOperate {
    /**
     * Starts as an empty list, so getComments does not return null before a response arrives.
     */
    private List<Comment> comments = null;

    public CommentListService() {
        comments = new ArrayList<Comment>();
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void load(Context context, Bundle params, OperateCallback cb) {
        super.fetchData(context, ApiUrls.getNewPubCommentsUrl(), params, cb);
    }

    @Override
    public void handleMessage(JSONObject object) {
        // Analytics events fire only on success, but the parsing below runs either way.
        if (isSuccess()) {
            MobclickAgent.onEvent(getContext(), "micun_talk_comment");
            TCAgent.onEvent(getContext(), "micun_talk_comment");
        }
        Gson gson = new Gson();
        CommentItemList item = gson.fromJson(object.toString(), CommentItemList.class);

        // When the response has no comment_list, the previous list is kept unchanged.
        if (item != null && item.getComment_list() != null) {
            //过滤评论内容
            for (int i = 0; i < item.getComment_list().size(); i++) {
                String content = ContactFilter.filter(item.getComment_list().get(i).getContent());
                item.getComment_list().get(i).setContent(content);
            }
            // The filtered list replaces the old one rather than being appended to it.
            comments = item.getComment_list();
        }
    }

}
