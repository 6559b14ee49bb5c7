package com.iss.yimi.activity.service.model;

import java.util.List;

/**
 * The comment_list of a reply, filled by Gson in CommentListService; null when the reply has none.
 */
public class CommentItemList {

    private List<Comment> comment_list;

    public List<Comment> getComment_list() {
        return comment_list;
    }
}
