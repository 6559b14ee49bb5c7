/*
 * Backend stand-in (not the real service): the routes of the app's plaza jobs. Posts live
 * in the state's "posts" list (the plaza feed of BackendRoutes reads the same list); a post's
 * tags are its own "tag_id" or those of "plaza_post_tags"; the broadcast list is
 * "plaza_broadcast_talk_ids"; the posts of "plaza_posts" join "posts" at the first call. A talk
 * is related to a company when it names the company (nick or full name). Uploaded photos are kept in "plaza_photos" (Base64) and served back
 * under /micun/photo/N.
 *
 *   POST /talk/tag_talk.json, /talk/broadcast_talk.json   a tag's / the broadcast's talks (readtime)
 *   POST /talk/publish_talk.json          an account's talks (account, talk_id cursor)
 *   POST /talk/talk_detail.json           {"talk_detail": talk}
 *   POST /talk/more_comment.json          comments after comment_id; /talk/more_praise.json
 *   POST /micun/new_pub_comments.json     comment or reply                       [login]
 *   POST /micun/new_add_like.json, /micun/new_del_like.json   praise, unpraise   [login]
 *   POST /micun/del_micun.json, /micun/del_comments.json      own post / comment [login]
 *   POST /micun/publish.json              a post, multipart photos publish_pictureN [login]
 *   GET  /micun/photo/N                   an uploaded photo
 *   POST /micun/jubao_type.json, /micun/micun_jubao.json      report reasons, a report [login]
 *   POST /user/report_user.json           a user's report (reported_id, report_reason) [login]
 *   GET  /pages/shuoshuo.html             a post's share page (talk_id)
 *   POST /function/share.json             a done share (share_source, id); a post's raises its share_count
 *   POST /info/find_info_by_keywords.json a company's (id) related talks and jobs, first page of each
 *   POST /info/find_talk_by_keywords.json, /info/find_job_by_keywords.json   their pages (page)
 *   POST /user/recommend_submit.json      recommend a friend (name, mobile) [login]
 *   GET  /prize/init_rotate_new.json      the lottery page                       [login]
 *   POST /prize/rotate_lottery.json       a draw: a prize picked by the stored chances, for points [login]
 *   POST /prize/my_lottery.json           my wins; /prize/period_lottery.json the period's winners
 *   GET  /prize/get_certcode.json         the picture of a new code to get a prize [login]
 *   POST /prize/get_lottery.json          get a won prize with that code (cert_code, lottery_id) [login];
 *                                         a partner's prize (type 4) is got from its page without a code
 *   GET  /prize/partner_prize.html        a partner's page of a type-4 win (lotteryId): its claim calls
 *                                         the app's bridge YmJSBridge.invoke('getPrize', sign, json)
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class PlazaRoutes implements BackendRoutes.AreaRoutes {

    static final int NO_SUCH_TALK = 3001;
    static final int NOT_YOURS = 3002;
    static final int EMPTY_CONTENT = 3003;
    static final int NO_SCORE = 3004;
    static final int WRONG_CODE = 3007;
    static final int ALREADY_GOT = 3009;
    private static final String PHOTO_BASE = "https://img.app.example/micun/photo/";

    private final Random random = new Random();

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        String path = r.path;
        joinSeedPosts(state);
        if ("/info/find_info_by_keywords.json".equals(path)) return companyInfo(state, r);
        if ("/info/find_talk_by_keywords.json".equals(path)) return companyTalks(state, r);
        if ("/info/find_job_by_keywords.json".equals(path)) return companyJobs(state, r);
        if ("/talk/tag_talk.json".equals(path)) return talkPage(state, r, "tag");
        if ("/talk/broadcast_talk.json".equals(path)) return talkPage(state, r, "broadcast");
        if ("/talk/publish_talk.json".equals(path)) return accountTalks(state, r);
        if ("/talk/talk_detail.json".equals(path)) return detail(state, r);
        if ("/talk/more_comment.json".equals(path)) return moreComments(state, r);
        if ("/talk/more_praise.json".equals(path)) return morePraises(state, r);
        if (path.startsWith("/micun/photo/")) return photo(state, path.substring("/micun/photo/".length()));
        if ("/micun/jubao_type.json".equals(path)) return list("list", state.list("plaza_jubao_types"));
        if ("/prize/period_lottery.json".equals(path)) return periodLottery(state);
        if ("/prize/partner_prize.html".equals(path)) return partnerPage(state, r);
        if ("/pages/shuoshuo.html".equals(path)) return sharePage(state, r);
        if ("/function/share.json".equals(path)) return shared(state, r);
        if (!path.startsWith("/micun/") && !path.startsWith("/prize/") && !"/user/recommend_submit.json".equals(path)
                && !"/user/report_user.json".equals(path)) {
            return null;
        }
        JSONObject me = base.loggedIn(r);
        if (me == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        String account = me.optString("account");
        if ("/micun/new_pub_comments.json".equals(path)) return comment(state, r, account);
        if ("/micun/new_add_like.json".equals(path)) return praise(state, r, account);
        if ("/micun/new_del_like.json".equals(path)) return unpraise(state, r, account);
        if ("/micun/del_micun.json".equals(path)) return deleteTalk(state, r, account);
        if ("/micun/del_comments.json".equals(path)) return deleteComment(state, r, account);
        if ("/micun/publish.json".equals(path)) return publish(state, r, account);
        if ("/micun/micun_jubao.json".equals(path) || "/user/report_user.json".equals(path)) return report(state, r, account);
        if ("/user/recommend_submit.json".equals(path)) return recommend(state, r, account);
        if ("/prize/init_rotate_new.json".equals(path)) return lotteryPage(state, r, account);
        if ("/prize/rotate_lottery.json".equals(path)) return draw(state, account);
        if ("/prize/my_lottery.json".equals(path)) return list("list", wins(state, account));
        if ("/prize/get_certcode.json".equals(path)) return certCode(state, account);
        if ("/prize/get_lottery.json".equals(path)) return getPrize(state, r, account);
        return null;
    }

    // ---- lists ----

    /** A tag's talks (tag_id) or the broadcast's, newest first, older than readtime; plaza_list_page_size a page. */
    private Response talkPage(BackendState state, Request r, String kind) {
        String tag = r.param("tag_id");
        JSONArray broadcast = state.list("plaza_broadcast_talk_ids");
        List<JSONObject> posts = new ArrayList<JSONObject>();
        JSONArray all = state.list("posts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject post = all.optJSONObject(i);
            boolean in = "tag".equals(kind) ? tagsOf(state, post).contains(tag)
                    : contains(broadcast, post.optString("talk_id"));
            if (in && olderThan(post, r.param("readtime"))) {
                posts.add(post);
            }
        }
        return talks(state, newestFirst(posts));
    }

    /** An account's own talks, newest first; with talk_id only those before that talk. */
    private Response accountTalks(BackendState state, Request r) {
        String account = r.param("account");
        JSONObject cursor = state.find("posts", "talk_id", r.param("talk_id"));
        List<JSONObject> posts = new ArrayList<JSONObject>();
        JSONArray all = state.list("posts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject post = all.optJSONObject(i);
            if (account.equals(post.optString("account"))
                    && (cursor == null || olderThan(post, cursor.optString("readtime")))) {
                posts.add(post);
            }
        }
        return talks(state, newestFirst(posts));
    }

    private Response talks(BackendState state, List<JSONObject> posts) {
        int pageSize = Math.max(1, state.number("plaza_list_page_size", 30));
        JSONArray talks = new JSONArray();
        for (int i = 0; i < posts.size() && i < pageSize; i++) {
            talks.put(talk(state, posts.get(i)));
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "talk_list", talks);
        return Response.json(answer);
    }

    private static List<String> tagsOf(BackendState state, JSONObject post) {
        List<String> tags = new ArrayList<String>();
        if (!post.optString("tag_id").isEmpty()) {
            tags.add(post.optString("tag_id"));
        }
        JSONArray more = state.object("plaza_post_tags").optJSONArray(post.optString("talk_id"));
        for (int i = 0; more != null && i < more.length(); i++) {
            tags.add(more.optString(i));
        }
        return tags;
    }

    static boolean olderThan(JSONObject post, String readtime) {
        return readtime.trim().isEmpty() || BackendRoutes.number(post.optString("readtime")) < BackendRoutes.number(readtime);
    }

    static List<JSONObject> newestFirst(List<JSONObject> posts) {
        Collections.sort(posts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(BackendRoutes.number(b.optString("readtime")), BackendRoutes.number(a.optString("readtime")));
            }
        });
        return posts;
    }

    /** The plaza's own seed posts join the feed's list once after each reset. */
    private static void joinSeedPosts(BackendState state) {
        JSONObject counters = state.object("plaza_counters");
        if (!counters.optBoolean("posts_joined")) {
            JSONArray extra = state.list("plaza_posts");
            for (int i = 0; i < extra.length(); i++) {
                state.add("posts", BackendState.copy(extra.optJSONObject(i)));
            }
            BackendRoutes.put(counters, "posts_joined", true);
        }
    }

    // ---- a company's related talks and jobs ----

    private Response companyInfo(BackendState state, Request r) {
        JSONObject talks = talksOfCompany(state, r.param("id"), 1);
        JSONObject jobs = jobsOfCompany(state, r.param("id"), 1);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "talk_info", talks);
        BackendRoutes.put(answer, "job_info", jobs);
        return Response.json(answer);
    }

    private Response companyTalks(BackendState state, Request r) {
        return Response.json(talksOfCompany(state, r.param("id"), Math.max(1, r.intParam("page", 1))));
    }

    private Response companyJobs(BackendState state, Request r) {
        return Response.json(jobsOfCompany(state, r.param("id"), Math.max(1, r.intParam("page", 1))));
    }

    /** {total_count, page_count, talk_list: [{talk_id, content, username, avatar, show_date}]}. */
    private static JSONObject talksOfCompany(BackendState state, String companyId, int page) {
        JSONObject company = state.find("companies", "qiye_id", companyId);
        List<JSONObject> posts = new ArrayList<JSONObject>();
        JSONArray all = state.list("posts");
        for (int i = 0; company != null && i < all.length(); i++) {
            String content = all.optJSONObject(i).optString("content");
            if (content.contains(company.optString("nick_name")) || content.contains(company.optString("qiye_name"))) {
                posts.add(all.optJSONObject(i));
            }
        }
        newestFirst(posts);
        int pageSize = Math.max(1, state.number("plaza_related_page_size", 10));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * pageSize; i < posts.size() && i < page * pageSize; i++) {
            JSONObject post = posts.get(i);
            JSONObject row = new JSONObject();
            BackendRoutes.put(row, "talk_id", post.optString("talk_id"));
            BackendRoutes.put(row, "content", post.optString("content"));
            BackendRoutes.put(row, "username", field(state, post.optString("account"), "nick_name"));
            BackendRoutes.put(row, "avatar", field(state, post.optString("account"), "avatar"));
            BackendRoutes.put(row, "show_date", post.optString("show_date"));
            rows.put(row);
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "total_count", posts.size());
        BackendRoutes.put(answer, "page_count", (posts.size() + pageSize - 1) / pageSize);
        BackendRoutes.put(answer, "talk_list", rows);
        return answer;
    }

    /** {job_counts, page_count, works: [{qiye_id, qiye_nick, job}]}: the company's jobs. */
    private static JSONObject jobsOfCompany(BackendState state, String companyId, int page) {
        JSONObject company = state.find("companies", "qiye_id", companyId);
        List<JSONObject> jobs = new ArrayList<JSONObject>();
        JSONArray all = state.list("jobs");
        for (int i = 0; i < all.length(); i++) {
            if (companyId.equals(all.optJSONObject(i).optString("qiye_id"))) {
                jobs.add(all.optJSONObject(i));
            }
        }
        int pageSize = Math.max(1, state.number("plaza_related_page_size", 10));
        JSONArray works = new JSONArray();
        for (int i = (page - 1) * pageSize; i < jobs.size() && i < page * pageSize; i++) {
            JSONObject job = BackendState.copy(jobs.get(i));
            BackendRoutes.put(job, "tags", new JSONArray());
            if (job.optJSONArray("cash_info") == null) {
                BackendRoutes.put(job, "cash_info", new JSONArray());
            }
            JSONObject work = new JSONObject();
            BackendRoutes.put(work, "qiye_id", companyId);
            BackendRoutes.put(work, "qiye_nick", company == null ? "" : company.optString("nick_name"));
            BackendRoutes.put(work, "job", job);
            works.put(work);
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "job_counts", jobs.size());
        BackendRoutes.put(answer, "page_count", (jobs.size() + pageSize - 1) / pageSize);
        BackendRoutes.put(answer, "works", works);
        return answer;
    }

    // ---- detail, comments, praises, deletes ----

    private Response detail(BackendState state, Request r) {
        JSONObject post = state.find("posts", "talk_id", r.param("talk_id"));
        if (post == null) {
            return noSuchTalk();
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "talk_detail", talk(state, post));
        return Response.json(answer);
    }

    /** The comments after comment_id (all without it), plaza_comment_page_size of them. */
    private Response moreComments(BackendState state, Request r) {
        JSONObject post = state.find("posts", "talk_id", r.param("talk_id"));
        if (post == null) {
            return noSuchTalk();
        }
        JSONArray comments = talk(state, post).optJSONArray("comment_list");
        String after = r.param("comment_id");
        boolean started = after.isEmpty();
        JSONArray page = new JSONArray();
        int pageSize = Math.max(1, state.number("plaza_comment_page_size", 20));
        for (int i = 0; i < comments.length() && page.length() < pageSize; i++) {
            if (started) {
                page.put(comments.optJSONObject(i));
            } else if (after.equals(comments.optJSONObject(i).optString("comment_id"))) {
                started = true;
            }
        }
        return list("comment_list", page);
    }

    private Response morePraises(BackendState state, Request r) {
        JSONObject post = state.find("posts", "talk_id", r.param("talk_id"));
        return post == null ? noSuchTalk() : list("praise_list", talk(state, post).optJSONArray("praise_list"));
    }

    /** A comment, or a reply to reply_commentid; answers {"comment_list": [the new comment]}. */
    private Response comment(BackendState state, Request r, String account) {
        JSONObject post = state.find("posts", "talk_id", r.param("talk_id"));
        if (post == null) {
            return noSuchTalk();
        }
        if (r.param("content").trim().isEmpty()) {
            return Response.json(BackendRoutes.error("评论内容不能为空", EMPTY_CONTENT));
        }
        JSONObject comment = new JSONObject();
        BackendRoutes.put(comment, "comment_id", nextId(state, "plaza_next_comment_id", 6001));
        BackendRoutes.put(comment, "account", account);
        BackendRoutes.put(comment, "content", r.param("content"));
        if (!r.param("reply_commentid").isEmpty()) {
            BackendRoutes.put(comment, "reply_commentid", r.param("reply_commentid"));
        }
        listOf(post, "comments").put(comment);
        JSONArray all = talk(state, post).optJSONArray("comment_list");
        return list("comment_list", new JSONArray().put(all.optJSONObject(all.length() - 1)));
    }

    /** Praises the talk once an account; answers {"praise_list": [the praise]}. */
    private Response praise(BackendState state, Request r, String account) {
        JSONObject post = state.find("posts", "talk_id", r.param("talk_id"));
        if (post == null) {
            return noSuchTalk();
        }
        JSONArray praises = listOf(post, "praises");
        JSONObject mine = null;
        for (int i = 0; i < praises.length() && mine == null; i++) {
            if (account.equals(praises.optJSONObject(i).optString("account"))) {
                mine = praises.optJSONObject(i);
            }
        }
        if (mine == null) {
            mine = new JSONObject();
            BackendRoutes.put(mine, "praise_id", nextId(state, "plaza_next_praise_id", 7001));
            BackendRoutes.put(mine, "account", account);
            praises.put(mine);
        }
        JSONArray shown = talk(state, post).optJSONArray("praise_list");
        for (int i = 0; i < shown.length(); i++) {
            if (mine.optString("praise_id").equals(shown.optJSONObject(i).optString("praise_id"))) {
                return list("praise_list", new JSONArray().put(shown.optJSONObject(i)));
            }
        }
        return list("praise_list", new JSONArray());
    }

    private Response unpraise(BackendState state, Request r, String account) {
        JSONArray posts = state.list("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONArray praises = listOf(posts.optJSONObject(i), "praises");
            for (int j = 0; j < praises.length(); j++) {
                JSONObject p = praises.optJSONObject(j);
                if (r.param("praise_id").equals(p.optString("praise_id"))) {
                    if (!account.equals(p.optString("account"))) {
                        return notYours();
                    }
                    praises.remove(j);
                    return ok();
                }
            }
        }
        return Response.json(BackendRoutes.error("赞不存在", NO_SUCH_TALK));
    }

    private Response deleteTalk(BackendState state, Request r, String account) {
        JSONArray posts = state.list("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (r.param("talk_id").equals(posts.optJSONObject(i).optString("talk_id"))) {
                if (!account.equals(posts.optJSONObject(i).optString("account"))) {
                    return notYours();
                }
                posts.remove(i);
                return ok();
            }
        }
        return noSuchTalk();
    }

    /** Deletes a comment of one's own, or any comment under one's own talk. */
    private Response deleteComment(BackendState state, Request r, String account) {
        JSONObject post = state.find("posts", "talk_id", r.param("talk_id"));
        if (post == null) {
            return noSuchTalk();
        }
        JSONArray comments = listOf(post, "comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.optJSONObject(i);
            if (r.param("commentid").equals(c.optString("comment_id"))) {
                if (!account.equals(c.optString("account")) && !account.equals(post.optString("account"))) {
                    return notYours();
                }
                comments.remove(i);
                return ok();
            }
        }
        return Response.json(BackendRoutes.error("评论不存在", NO_SUCH_TALK));
    }

    // ---- publish ----

    /** A new post of content (refused when empty), its tag_id and its uploaded photos. */
    private Response publish(BackendState state, Request r, String account) {
        if (r.param("content").trim().isEmpty()) {
            return Response.json(BackendRoutes.error("内容不能为空", EMPTY_CONTENT));
        }
        JSONArray photos = new JSONArray();
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            if (!file.getKey().startsWith("publish_picture")) {
                continue;
            }
            String id = nextId(state, "plaza_next_photo_id", 1);
            JSONObject stored = new JSONObject();
            BackendRoutes.put(stored, "id", id);
            BackendRoutes.put(stored, "data", Base64.getEncoder().encodeToString(file.getValue()));
            state.add("plaza_photos", stored);
            JSONObject photo = new JSONObject();
            BackendRoutes.put(photo, "thumbnail_img", PHOTO_BASE + id);
            BackendRoutes.put(photo, "img", PHOTO_BASE + id);
            photos.put(photo);
        }
        long now = System.currentTimeMillis();
        JSONObject post = new JSONObject();
        String talkId = nextId(state, "plaza_next_talk_id", 9001);
        BackendRoutes.put(post, "talk_id", talkId);
        BackendRoutes.put(post, "account", account);
        BackendRoutes.put(post, "content", r.param("content"));
        BackendRoutes.put(post, "show_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
        BackendRoutes.put(post, "readtime", String.valueOf(now));
        BackendRoutes.put(post, "talk_type", "1");
        BackendRoutes.put(post, "share_count", "0");
        BackendRoutes.put(post, "tag_id", r.param("tag_id"));
        BackendRoutes.put(post, "photos", photos);
        BackendRoutes.put(post, "praises", new JSONArray());
        BackendRoutes.put(post, "comments", new JSONArray());
        state.add("posts", post);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "talk_id", talkId);
        return Response.json(answer);
    }

    private Response photo(BackendState state, String id) {
        JSONObject stored = state.find("plaza_photos", "id", id);
        if (stored == null) {
            return Response.text(404, "no such photo");
        }
        return Response.bytes("image/jpeg", Base64.getDecoder().decode(stored.optString("data")));
    }

    // ---- report ----

    /** A post's report (talk_id, type) or a user's (reported_id, report_reason), kept in plaza_reports. */
    private Response report(BackendState state, Request r, String account) {
        boolean user = "/user/report_user.json".equals(r.path);
        String type = r.param(user ? "report_reason" : "type");
        if (state.find("plaza_jubao_types", "key", type) == null) {
            return Response.json(BackendRoutes.error("请选择举报原因", EMPTY_CONTENT));
        }
        if (user ? state.findAccount(r.param("reported_id")) == null : state.find("posts", "talk_id", r.param("talk_id")) == null) {
            return user ? Response.json(BackendRoutes.error("该帐号不存在", BackendRoutes.NO_SUCH_ACCOUNT)) : noSuchTalk();
        }
        JSONObject entry = new JSONObject();
        BackendRoutes.put(entry, "account", account);
        BackendRoutes.put(entry, user ? "reported_id" : "talk_id", r.param(user ? "reported_id" : "talk_id"));
        BackendRoutes.put(entry, "type", type);
        state.add("plaza_reports", entry);
        return ok();
    }

    // ---- recommended users, lottery ----

    /** A friend recommended by name and mobile (7001-7004: no name, bad mobile, a user already, recommended already). */
    private Response recommend(BackendState state, Request r, String account) {
        String name = r.param("name").trim();
        String mobile = r.param("mobile").replace(" ", "").replace("-", "");
        if (name.isEmpty()) {
            return Response.json(BackendRoutes.error("请填写好友姓名", 7001));
        }
        if (!mobile.matches("1[0-9]{10}")) {
            return Response.json(BackendRoutes.error("请填写正确的手机号", 7002));
        }
        if (state.findAccount(mobile) != null) {
            return Response.json(BackendRoutes.error("该好友已经是用户了", 7003));
        }
        if (state.find("plaza_recommends", "mobile", mobile) != null) {
            return Response.json(BackendRoutes.error("该好友已被推荐过", 7004));
        }
        JSONObject entry = new JSONObject();
        BackendRoutes.put(entry, "account", account);
        BackendRoutes.put(entry, "name", name);
        BackendRoutes.put(entry, "mobile", mobile);
        state.add("plaza_recommends", entry);
        return ok();
    }

    /** The page's script draws with the Authorization the page was loaded with. */
    private Response lotteryPage(BackendState state, Request r, String account) {
        JSONObject lottery = state.object("plaza_lottery");
        StringBuilder html = new StringBuilder("<html><body><h3>").append(lottery.optString("name"))
                .append("</h3><p id=\"score\">积分 ").append(MineRoutes.points(state, account))
                .append("</p><button onclick=\"lottery()\">抽奖</button><ul>");
        JSONArray prizes = state.list("plaza_prizes");
        for (int i = 0; i < prizes.length(); i++) {
            html.append("<li>").append(prizes.optJSONObject(i).optString("trophy_name")).append("</li>");
        }
        html.append("</ul><script>function lottery(){var x=new XMLHttpRequest();")
                .append("x.open('POST','/prize/rotate_lottery.json',false);")
                .append("x.setRequestHeader('Authorization',").append(JSONObject.quote(r.header("authorization"))).append(");x.send();")
                .append("var a=JSON.parse(x.responseText);")
                .append("if(a.error){yimi_lottery.prompt_dialog(a.error);return;}")
                .append("document.getElementById('score').innerHTML='积分 '+a.score;")
                .append("if(a.prize_type=='0'){yimi_lottery.lottery_dialog(a.trophy_name);}")
                .append("else{yimi_lottery.share_dialog(a.trophy_name,a.trophy_name);}}</script></body></html>");
        return new Response(200, "text/html;charset=utf-8", html.toString().getBytes(BackendStandIn.UTF8));
    }

    /**
     * One draw for cost of the account's points (those of 我的积分): a prize picked with the
     * stored chances among those in stock (a "thanks" prize of type 0 when none is hit); a won
     * prize loses one from its stock and is kept in the account's wins as prize_status 1 (to get;
     * 2 once got).
     */
    private Response draw(BackendState state, String account) {
        JSONObject lottery = state.object("plaza_lottery");
        int score = MineRoutes.points(state, account);
        int cost = lottery.optInt("cost", 10);
        if (score < cost) {
            return Response.json(BackendRoutes.error("积分不足", NO_SCORE));
        }
        MineRoutes.spend(state, account, cost);
        JSONArray prizes = state.list("plaza_prizes");
        int roll = random.nextInt(Math.max(1, lottery.optInt("chance_total", 100)));
        JSONObject won = null;
        for (int i = 0; i < prizes.length() && won == null; i++) {
            JSONObject prize = prizes.optJSONObject(i);
            if (prize.optInt("stock") <= 0) {
                continue;
            }
            roll -= prize.optInt("chance");
            if (roll < 0) {
                won = prize;
            }
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "score", score - cost);
        if (won == null) {
            BackendRoutes.put(answer, "prize_type", "0");
            BackendRoutes.put(answer, "trophy_name", lottery.optString("miss_text", "谢谢参与"));
            return Response.json(answer);
        }
        BackendRoutes.put(won, "stock", won.optInt("stock") - 1);
        JSONObject win = new JSONObject();
        BackendRoutes.put(win, "pid", nextId(state, "plaza_next_win_id", 8001));
        BackendRoutes.put(win, "account", account);
        BackendRoutes.put(win, "trophy_name", won.optString("trophy_name"));
        BackendRoutes.put(win, "prize_type", won.optString("prize_type"));
        BackendRoutes.put(win, "flag", won.optString("flag", "1"));
        BackendRoutes.put(win, "prize_status", 1);
        BackendRoutes.put(win, "l_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        if (won.has("prize_url")) {
            BackendRoutes.put(win, "prize_url", won.optString("prize_url"));
        }
        state.add("plaza_wins", win);
        BackendRoutes.put(answer, "prize_type", won.optString("prize_type"));
        BackendRoutes.put(answer, "trophy_name", won.optString("trophy_name"));
        BackendRoutes.put(answer, "pid", win.optString("pid"));
        return Response.json(answer);
    }

    private static JSONArray wins(BackendState state, String account) {
        JSONArray mine = new JSONArray();
        JSONArray wins = state.list("plaza_wins");
        for (int i = wins.length() - 1; i >= 0; i--) {
            if (account.equals(wins.optJSONObject(i).optString("account"))) {
                mine.put(wins.optJSONObject(i));
            }
        }
        return mine;
    }

    /** {name, picurl, share_flag, list}: the period's winners with nick_name and mobile. */
    private Response periodLottery(BackendState state) {
        JSONObject lottery = state.object("plaza_lottery");
        JSONArray list = new JSONArray();
        JSONArray wins = state.list("plaza_wins");
        for (int i = wins.length() - 1; i >= 0; i--) {
            JSONObject win = wins.optJSONObject(i);
            JSONObject account = state.findAccount(win.optString("account"));
            JSONObject row = new JSONObject();
            BackendRoutes.put(row, "nick_name", account == null ? "" : account.optString("nick_name"));
            BackendRoutes.put(row, "mobile", account == null ? "" : account.optString("mobile"));
            BackendRoutes.put(row, "trophy_name", win.optString("trophy_name"));
            list.put(row);
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "name", lottery.optString("name"));
        BackendRoutes.put(answer, "picurl", lottery.optString("picurl"));
        BackendRoutes.put(answer, "share_flag", lottery.optInt("share_flag", 0));
        BackendRoutes.put(answer, "list", list);
        return Response.json(answer);
    }

    /** A new four-digit code for the account, kept in "plaza_cert_codes", as a picture. */
    private Response certCode(BackendState state, String account) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        BackendRoutes.put(state.object("plaza_cert_codes"), account, code);
        return Response.bytes("image/png", BackendRoutes.picture("/certcode/" + code));
    }

    /**
     * Gets a won, not yet got prize (lottery_id) with the last code given to the account; a
     * partner's prize (type 4) is claimed from the partner's page, which asks for no code.
     */
    private Response getPrize(BackendState state, Request r, String account) {
        String code = state.object("plaza_cert_codes").optString(account);
        JSONObject win = state.find("plaza_wins", "pid", r.param("lottery_id"));
        boolean partner = win != null && "4".equals(win.optString("prize_type"));
        if (!partner && (code.isEmpty() || !code.equals(r.param("cert_code").trim()))) {
            return Response.json(BackendRoutes.error("验证码错误", WRONG_CODE));
        }
        if (win == null || !account.equals(win.optString("account"))) {
            return notYours();
        }
        if (win.optInt("prize_status") != 1) {
            return Response.json(BackendRoutes.error("奖品已领取", ALREADY_GOT));
        }
        BackendRoutes.put(win, "prize_status", 2);
        state.object("plaza_cert_codes").remove(account);
        return ok();
    }

    /** The share page of a post (talk_id): its author's name, its text without markup and its date. */
    private Response sharePage(BackendState state, Request r) {
        JSONObject post = state.find("posts", "talk_id", r.param("talk_id"));
        if (post == null) {
            return Response.text(404, "no such post");
        }
        return BackendRoutes.html(field(state, post.optString("account"), "nick_name") + "的说说",
                post.optString("content").replaceAll("<[^>]*>", "") + "\n" + post.optString("show_date"));
    }

    /** A done share (share_source, id, share_target); a post's (source 3) share_count rises by one. */
    private Response shared(BackendState state, Request r) {
        JSONObject post = "3".equals(r.param("share_source")) ? state.find("posts", "talk_id", r.param("id")) : null;
        if (post != null) {
            BackendRoutes.put(post, "share_count", String.valueOf(post.optInt("share_count") + 1));
        }
        return ok();
    }

    /** The partner's page of a type-4 win: the prize and a button that hands the claim to the app. */
    private Response partnerPage(BackendState state, Request r) {
        JSONObject win = state.find("plaza_wins", "pid", r.param("lotteryId"));
        if (win == null || !"4".equals(win.optString("prize_type"))) {
            return Response.text(404, "no such prize");
        }
        String html = "<html><head><title>" + win.optString("trophy_name") + "</title></head><body>"
                + "<button onclick=\"YmJSBridge.invoke('getPrize','1',JSON.stringify({lotteryId:'"
                + win.optString("pid") + "',flag:'" + win.optString("flag", "1") + "'}))\">领取</button></body></html>";
        return new Response(200, "text/html;charset=utf-8", html.getBytes(BackendStandIn.UTF8));
    }

    // ---- the talk as TalkJsonParser reads it ----

    /** A talk in the shape TalkJsonParser reads, names and avatars from the accounts. */
    static JSONObject talk(BackendState state, JSONObject post) {
        JSONObject talk = new JSONObject();
        String author = post.optString("account");
        BackendRoutes.put(talk, "talk_id", post.optString("talk_id"));
        BackendRoutes.put(talk, "account", author);
        BackendRoutes.put(talk, "username", field(state, author, "nick_name"));
        BackendRoutes.put(talk, "head_portrait", field(state, author, "avatar"));
        BackendRoutes.put(talk, "grade_type", field(state, author, "grade_type"));
        BackendRoutes.put(talk, "content", post.optString("content"));
        BackendRoutes.put(talk, "show_date", post.optString("show_date"));
        BackendRoutes.put(talk, "readtime", post.optString("readtime"));
        BackendRoutes.put(talk, "talk_type", post.optString("talk_type", "1"));
        BackendRoutes.put(talk, "share_count", post.optString("share_count", "0"));
        BackendRoutes.put(talk, "photo_list", listOf(post, "photos"));
        JSONArray praises = new JSONArray();
        JSONArray seedPraises = listOf(post, "praises");
        for (int i = 0; i < seedPraises.length(); i++) {
            JSONObject p = seedPraises.optJSONObject(i);
            JSONObject praise = new JSONObject();
            BackendRoutes.put(praise, "praise_id", p.optString("praise_id"));
            BackendRoutes.put(praise, "account", p.optString("account"));
            BackendRoutes.put(praise, "user_name", field(state, p.optString("account"), "nick_name"));
            BackendRoutes.put(praise, "avatar", field(state, p.optString("account"), "avatar"));
            praises.put(praise);
        }
        JSONArray comments = new JSONArray();
        JSONArray seedComments = listOf(post, "comments");
        for (int i = 0; i < seedComments.length(); i++) {
            JSONObject c = seedComments.optJSONObject(i);
            JSONObject comment = new JSONObject();
            BackendRoutes.put(comment, "comment_id", c.optString("comment_id"));
            BackendRoutes.put(comment, "account", c.optString("account"));
            BackendRoutes.put(comment, "comment_user", field(state, c.optString("account"), "nick_name"));
            BackendRoutes.put(comment, "content", c.optString("content"));
            BackendRoutes.put(comment, "account_grade_type", field(state, c.optString("account"), "grade_type"));
            String replyTo = c.optString("reply_commentid");
            for (int j = 0; !replyTo.isEmpty() && j < seedComments.length(); j++) {
                JSONObject target = seedComments.optJSONObject(j);
                if (replyTo.equals(target.optString("comment_id"))) {
                    BackendRoutes.put(comment, "reply_commentid", replyTo);
                    BackendRoutes.put(comment, "reply_account", target.optString("account"));
                    BackendRoutes.put(comment, "reply_user", field(state, target.optString("account"), "nick_name"));
                    BackendRoutes.put(comment, "reply_account_grade_type",
                            field(state, target.optString("account"), "grade_type"));
                }
            }
            comments.put(comment);
        }
        BackendRoutes.put(talk, "praise_list", praises);
        BackendRoutes.put(talk, "praise_count", String.valueOf(praises.length()));
        BackendRoutes.put(talk, "comment_list", comments);
        BackendRoutes.put(talk, "comment_count", String.valueOf(comments.length()));
        return talk;
    }

    // ---- helpers ----

    private static String field(BackendState state, String account, String key) {
        JSONObject a = state.findAccount(account);
        return a == null ? "" : a.optString(key, "grade_type".equals(key) ? "0" : "");
    }

    /** The post's live list of that name, made when missing. */
    private static JSONArray listOf(JSONObject post, String key) {
        JSONArray list = post.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            BackendRoutes.put(post, key, list);
        }
        return list;
    }

    private static String nextId(BackendState state, String key, int first) {
        int id = state.object("plaza_counters").optInt(key, first);
        BackendRoutes.put(state.object("plaza_counters"), key, id + 1);
        return String.valueOf(id);
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static Response list(String key, JSONArray list) {
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, key, list);
        return Response.json(answer);
    }

    private static Response ok() {
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        return Response.json(answer);
    }

    private static Response noSuchTalk() {
        return Response.json(BackendRoutes.error("说说不存在", NO_SUCH_TALK));
    }

    private static Response notYours() {
        return Response.json(BackendRoutes.error("无权操作", NOT_YOURS));
    }
}
