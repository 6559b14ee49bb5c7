/*
 * Fetches further comments for a talk. Each element of comment_list becomes a Comment through
 * parseComment and is appended to comments, read through getComments.
 */
package com.iss.yimi.activity.service.request;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.utils.ContactFilter;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Title: 获取更多评论
 * </p>
 * 
 */
public class MoreCommentsRequest extends BaseOperate {

	private List<Comment> comments = new ArrayList<Comment>();
	private boolean hasOwnComment = false;

	private String account = null;

	public void request(Context context, Bundle params, OperateCallback callback) {
		super.fetchData(context, ApiUrls.getMoreCommentUrl(), params, callback);
	}

	@Override
	public void handleMessage(JSONObject result) {
		LogUtils.e("MicunCommentView", "MicunMoreCommentOperate handleMessage start");
		// A missing comment_list leaves comments unchanged.
		JSONArray array = result.optJSONArray("comment_list");
		if (array != null) {
			int length = array.length();
			for (int i = 0; i < length; i++) {
				Comment comment = MoreCommentsRequest.parseComment(array.optJSONObject(i));
				comments.add(comment);

				if (!hasOwnComment && account != null && comment.getAccount().equals(account))
					hasOwnComment = true;
			}
		}
		LogUtils.e("MicunCommentView", "MicunMoreCommentOperate handleMessage end");
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<Comment> getComments() {
		return comments;
	}

	/**
	 * Copies the comment fields from json, passing content through ContactFilter.filter. The three
	 * reply id and name fields are null when their keys are absent, while the other fields default
	 * to "". Callers can therefore tell a reply from a plain comment by a null reply_account.
	 */
	public static Comment parseComment(JSONObject json) {
		Comment comment = new Comment();
		comment.setComment_id(json.optString("comment_id"));
		comment.setAccount(json.optString("account"));
		comment.setComment_user(json.optString("comment_user"));
		comment.setContent(ContactFilter.filter(json.optString("content")));
		comment.setAccount_grade_type(json.optString("account_grade_type"));
		comment.setReply_account(json.optString("reply_account", null));
		comment.setReply_user(json.optString("reply_user", null));
		comment.setReply_commentid(json.optString("reply_commentid", null));
		comment.setReply_account_grade_type(json.optString("reply_account_grade_type"));
		return comment;
	}
}
