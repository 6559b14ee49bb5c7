/*
 * Converts a talk's JSON into a MiCunItemModel, building photo, praise and comment lists with
 * parsePhoto, parsePraise and parseComment and running talk and comment text through
 * ContactFilter. For the given userId, parseTalk also marks the user's own praise and whether the
 * user has commented. markUserPraise repeats the praise marking across a list of already parsed
 * models.
 */
package com.iss.yimi.activity.service.utils;

import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.activity.service.model.Praise;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkJsonParser {
    /**
     * userId may be null: then no praise matches, and the comment check is false because equals
     * returns false for a null argument.
     */
    public static MiCunItemModel parseTalk(JSONObject json, String userId) {
        MiCunItemModel model = new MiCunItemModel();
        model.setAccount(json.optString("account"));
        model.setUsername(json.optString("username"));
        model.setHead_portrait(json.optString("head_portrait"));//头像地址

        model.setGrade_type(json.optString("grade_type"));
        model.setContent(ContactFilter.filter(json.optString("content")));

        model.setShow_date(json.optString("show_date"));
        model.setShare_count(json.optString("share_count"));

        model.setPraise_count(json.optString("praise_count"));
        model.setComment_count(json.optString("comment_count"));

        model.setTalk_id(json.optString("talk_id"));
        // The JSON key is readtime, without the underscore used by the setter.
        model.setRead_time(json.optString("readtime"));
        model.setTalk_type(json.optString("talk_type"));

        // Each list is set even when its JSON array is missing, so the model's lists are empty
        // rather than null.
        List<Photo> photos = new ArrayList<Photo>();
        JSONArray arr = json.optJSONArray("photo_list");
        if (arr != null) {
            int len = arr.length();
            for (int k = 0; k < len; k++) {
                Photo photo = parsePhoto(arr.optJSONObject(k));
                photos.add(photo);
            }
        }
        model.setPhoto_list(photos);

        List<Praise> praises = new ArrayList<Praise>();
        JSONArray array = json.optJSONArray("praise_list");
        if (array != null) {
            int len = array.length();
            for (int k = 0; k < len; k++) {
                Praise praise = parsePraise(array.optJSONObject(k));
                // If several entries match, the last one becomes the model's praise.
                if (userId != null && userId.equals(praise.getAccount())) {
                    model.setPraise(praise);
                }
                praises.add(praise);
            }
        }
        model.setPraise_list(praises);

        List<Comment> comments = new ArrayList<Comment>();
        boolean hasComment = false;
        JSONArray commentArray = json.optJSONArray("comment_list");
        if (commentArray != null) {
            int len = commentArray.length();
            for (int k = 0; k < len; k++) {
                Comment comment = parseComment(commentArray.optJSONObject(k));
                comments.add(comment);
                // optString gives "" for a missing account, so getAccount is not null here.
                if (!hasComment && comment.getAccount().equals(userId)) {
                    hasComment = true;
                }
            }
        }
        model.setComment_list(comments);
        model.sethasComment(hasComment);
        return model;
    }

    public static Photo parsePhoto(JSONObject json) {
        Photo photo = new Photo();
        photo.setThumbnail_img(json.optString("thumbnail_img"));
        photo.setImg(json.optString("img"));
        return photo;
    }

    public static Praise parsePraise(JSONObject json) {
        Praise praise = new Praise();
        praise.setPraise_id(json.optString("praise_id"));
        praise.setAccount(json.optString("account"));
        praise.setUser_name(json.optString("user_name"));
        // Without an avatar key, head_portrait stays unset.
        if (json.has("avatar")) {
            praise.setHead_portrait(json.optString("avatar"));
        }
        return praise;
    }

    public static Comment parseComment(JSONObject json) {
        Comment comment = new Comment();
        comment.setComment_id(json.optString("comment_id"));
        comment.setAccount(json.optString("account"));//发表评论用户
        comment.setComment_user(json.optString("comment_user")); //发表评论用户名
        comment.setContent(ContactFilter.filter(json.optString("content"))); //评论内容
        comment.setAccount_grade_type(json.optString("account_grade_type"));
        // Missing reply keys leave these three fields null instead of "", while
        // reply_account_grade_type below falls back to "".
        comment.setReply_account(json.optString("reply_account", null));
        comment.setReply_user(json.optString("reply_user", null));
        comment.setReply_commentid(json.optString("reply_commentid", null));
        comment.setReply_account_grade_type(json.optString("reply_account_grade_type"));
        return comment;
    }

    /**
     * For each model, the last praise whose account equals account becomes its praise. A model
     * with no match keeps whatever praise it already had, and a null account changes nothing. Each
     * model needs a non-null praise list, as parseTalk produces.
     */
    public static void markUserPraise(ArrayList<MiCunItemModel> list, String account) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getPraise_list().size(); j++) {
                if (account != null && account.equals(list.get(i).getPraise_list().get(j).getAccount())) {
                    list.get(i).setPraise(list.get(i).getPraise_list().get(j));
                }
            }
        }
    }
}
