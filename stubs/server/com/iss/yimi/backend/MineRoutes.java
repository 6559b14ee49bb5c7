/*
 * Backend stand-in (not the real service): the routes of the app's mine jobs.
 *
 *   POST /prize/my_score.json           score summary and the score tasks             [login]
 *   POST /prize/init_lottery.json       current score, lottery times, exchange base    [login]
 *   POST /prize/exchange_lottery.json   one exchange: score - base, lottery times + 1  [login]
 *   POST /user/feedback.json            feedback, kept in mine_feedback
 *   POST /talk/publish_talk.json        an account's posts, newest first, after talk_id  [login]
 *   POST /talk/participated_talk.json   posts I praised or commented, before readtime    [login]
 *   POST /user/info.json                a user's profile as the user centre reads it   [login]
 *   POST /micun/get_miyou_pic.json      the photos of a user's posts                   [login]
 *   POST /service/servicer_info.json    the service accounts (customer service ...)
 * (The profile and avatar changes, work/upd_base.json and user/avatar.json, are AccountRoutes'.)
 * Seed keys: mine_scores {account: {total_scope, total_consume, total_today, today_task,
 * lottery_times}}, mine_score_tasks, mine_exchange_base, mine_talk_page_size, mine_servicers.
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MineRoutes implements BackendRoutes.AreaRoutes {

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        String path = r.path;
        if ("/user/feedback.json".equals(path)) return feedback(base, state, r);
        if ("/service/servicer_info.json".equals(path)) return servicers(state, r);
        if (!path.equals("/prize/my_score.json") && !path.equals("/prize/init_lottery.json")
                && !path.equals("/prize/exchange_lottery.json")
                && !path.equals("/talk/publish_talk.json")
                && !path.equals("/talk/participated_talk.json") && !path.equals("/user/info.json")
                && !path.equals("/micun/get_miyou_pic.json")) {
            return null;
        }
        JSONObject me = base.loggedIn(r);
        if (me == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        String account = me.optString("account");
        if ("/prize/my_score.json".equals(path)) return myScore(state, account);
        if ("/prize/init_lottery.json".equals(path)) return Response.json(lottery(state, account));
        if ("/prize/exchange_lottery.json".equals(path)) return exchange(state, account);
        if ("/talk/publish_talk.json".equals(path)) return myTalks(state, r, account);
        if ("/talk/participated_talk.json".equals(path)) return participated(state, r, account);
        if ("/user/info.json".equals(path)) return userInfo(state, r, me);
        return photos(state, r);
    }

    // ---- score ----

    /** The account's score record (created with zeros on first use). */
    private static JSONObject score(BackendState state, String account) {
        JSONObject scores = state.object("mine_scores");
        JSONObject score = scores.optJSONObject(account);
        if (score == null) {
            score = new JSONObject();
            BackendRoutes.put(scores, account, score);
        }
        return score;
    }

    /** The account's points, those 我的积分 shows: what it earned less what it spent. */
    static int points(BackendState state, String account) {
        JSONObject score = score(state, account);
        return score.optInt("total_scope", 0) - score.optInt("total_consume", 0);
    }

    static void spend(BackendState state, String account, int amount) {
        JSONObject score = score(state, account);
        BackendRoutes.put(score, "total_consume", score.optInt("total_consume", 0) + amount);
    }

    private static Response myScore(BackendState state, String account) {
        JSONObject score = score(state, account);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "total_scope", score.optInt("total_scope", 0));
        BackendRoutes.put(answer, "total_consume", score.optInt("total_consume", 0));
        BackendRoutes.put(answer, "total_today", score.optInt("total_today", 0));
        BackendRoutes.put(answer, "today_task", score.optInt("today_task", 0));
        BackendRoutes.put(answer, "list", state.list("mine_score_tasks"));
        return Response.json(answer);
    }

    private static JSONObject lottery(BackendState state, String account) {
        JSONObject score = score(state, account);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "current_score", points(state, account));
        BackendRoutes.put(answer, "lottery_times", score.optInt("lottery_times", 0));
        BackendRoutes.put(answer, "exchange_base", state.number("mine_exchange_base", 100));
        return answer;
    }

    /** Spends one exchange base of score for one lottery chance; refused when the score is short. */
    private static Response exchange(BackendState state, String account) {
        JSONObject score = score(state, account);
        int base = state.number("mine_exchange_base", 100);
        if (points(state, account) < base) {
            return Response.json(BackendRoutes.error("积分不足，无法兑换", 2301));
        }
        spend(state, account, base);
        BackendRoutes.put(score, "lottery_times", score.optInt("lottery_times", 0) + 1);
        return Response.json(lottery(state, account));
    }

    // ---- feedback ----

    private static Response feedback(BackendRoutes base, BackendState state, Request r) {
        String content = r.param("content").trim();
        if (content.isEmpty()) {
            return Response.json(BackendRoutes.error("反馈内容不能为空", 2303));
        }
        JSONObject me = base.loggedIn(r);
        JSONObject entry = new JSONObject();
        BackendRoutes.put(entry, "account", me == null ? "" : me.optString("account"));
        BackendRoutes.put(entry, "content", content);
        BackendRoutes.put(entry, "network_type", r.param("network_type"));
        state.add("mine_feedback", entry);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        BackendRoutes.put(answer, "txt_msg", "感谢您的反馈，我们会尽快处理");
        return Response.json(answer);
    }

    // ---- service accounts ----

    /** {"list": [...]} of the service accounts, only those of the asked type when "type" is given. */
    private static Response servicers(BackendState state, Request r) {
        String type = r.param("type");
        JSONArray list = new JSONArray();
        JSONArray all = state.list("mine_servicers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.optJSONObject(i);
            if (type.isEmpty() || type.equals(item.optString("type"))) {
                list.put(item);
            }
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "list", list);
        return Response.json(answer);
    }

    // ---- my posts and the posts I took part in ----

    private static List<JSONObject> postsNewestFirst(BackendState state) {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        JSONArray all = state.list("posts");
        for (int i = 0; i < all.length(); i++) {
            posts.add(all.optJSONObject(i));
        }
        Collections.sort(posts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(readtime(b), readtime(a));
            }
        });
        return posts;
    }

    private static long readtime(JSONObject post) {
        try {
            return Long.parseLong(post.optString("readtime").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The posts of "account" (default: mine), newest first; with "talk_id" only those after it. */
    private static Response myTalks(BackendState state, Request r, String me) {
        String account = r.param("account").isEmpty() ? me : r.param("account");
        String after = r.param("talk_id");
        boolean started = after.isEmpty();
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject post : postsNewestFirst(state)) {
            if (!account.equals(post.optString("account"))) continue;
            if (!started) {
                started = after.equals(post.optString("talk_id"));
                continue;
            }
            page.add(post);
        }
        return talkPage(state, page, me);
    }

    /** Others' posts I praised or commented on, newest first; with "readtime" only older ones. */
    private static Response participated(BackendState state, Request r, String me) {
        String before = r.param("readtime").trim();
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject post : postsNewestFirst(state)) {
            if (me.equals(post.optString("account")) || !(has(post.optJSONArray("praises"), me)
                    || has(post.optJSONArray("comments"), me))) continue;
            if (!before.isEmpty() && readtime(post) >= Long.parseLong(before)) continue;
            page.add(post);
        }
        return talkPage(state, page, me);
    }

    private static boolean has(JSONArray items, String account) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (account.equals(items.optJSONObject(i).optString("account"))) {
                return true;
            }
        }
        return false;
    }

    private static Response talkPage(BackendState state, List<JSONObject> posts, String me) {
        int pageSize = Math.max(1, state.number("mine_talk_page_size", 10));
        JSONArray talks = new JSONArray();
        for (int i = 0; i < posts.size() && i < pageSize; i++) {
            talks.put(PlazaRoutes.talk(state, posts.get(i)));
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "talk_list", talks);
        return Response.json(answer);
    }

    // ---- a user's centre page ----

    /**
     * {"list": [the user's profile: names of sex and places, is_friend]}; empty for no such user.
     * is_friend is 1 when the chat server holds the two as friends (MsgRoutes.ChatAccounts.friends).
     */
    private static Response userInfo(BackendState state, Request r, JSONObject me) {
        JSONArray list = new JSONArray();
        JSONObject a = state.findAccount(r.param("account"));
        if (a != null) {
            JSONObject user = new JSONObject();
            for (String key : new String[] {"account", "nick_name", "avatar", "mobile", "signature", "grade_type"}) {
                BackendRoutes.put(user, key, a.optString(key));
            }
            int sex = a.optInt("sex", 0);
            BackendRoutes.put(user, "sex", sex == 1 ? "男" : sex == 2 ? "女" : "");
            for (String key : new String[] {"home_province", "home_city", "live_province", "live_city"}) {
                BackendRoutes.put(user, key, state.areaName(a.optString(key)));
            }
            BackendRoutes.put(user, "is_friend", MsgRoutes.ChatAccounts.friends(me.optString("account"),
                    me.optString("password"), a.optString("account")) ? 1 : 0);
            list.put(user);
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "list", list);
        return Response.json(answer);
    }

    /** {"photo_list": [{thumbnail_img, img}]} of the posts of "username", newest first. */
    private static Response photos(BackendState state, Request r) {
        String account = r.param("username");
        JSONArray list = new JSONArray();
        for (JSONObject post : postsNewestFirst(state)) {
            JSONArray photos = post.optJSONArray("photos");
            if (!account.equals(post.optString("account")) || photos == null) continue;
            for (int i = 0; i < photos.length(); i++) {
                list.put(photos.optJSONObject(i));
            }
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "photo_list", list);
        return Response.json(answer);
    }
}
