/*
 * Backend stand-in (not the real service): the routes of the app's work jobs. Each answer is
 * computed from the request and the seed lists (jobs, companies, welfares, areas, and the
 * work_* lists: work_hot_words, work_job_details, work_service_centers, work_stores,
 * work_shuttle_lines, work_user_recommend); the favourites and applications a user makes are kept in the state
 * (work_favorites, work_applications) until a reset. Job rows are the home list's
 * (BackendRoutes.workItem), a hot word's jobs pass the home list's filters (homeMatches).
 *
 *   POST /6.0.0/work/job_detail.json          a job's detail (job_id)
 *   POST /work/job_detail_unstable.json       is_my_favorite, job_apply_numbers (job_id)
 *   POST /4.0/work/qiye_detail.json           a company's detail with its jobs (qiye_id)
 *   POST /work/add_favjob.json, del_favjob    favourite / unfavourite a job (job_id)     [login]
 *   POST /4.0/work/get_favjob.json            my favourite jobs, a page (page)             [login]
 *   POST /4.0/work/search_key.json            suggestions: jobs by name, companies (search_key, city)
 *   POST /4.0/work/search_job.json            jobs by job_name or qiye_id (city, page)
 *   POST /work/hot_search_all.json            a hot word's jobs (hot_id, day, the home filters, page)
 *   POST /work/hot_words_title.json           a hot word's day tabs (hot_id, city_id)
 *   POST /work/user_recommend.json            the people I recommended, a page after create_time [login]
 *   POST /6.0.0/work/apply_job.json           apply: 2069 with the service centres to choose  [login]
 *   POST /6.0.0/work/apply_job_audition.json  apply for a recruitment (aud_id): the same        [login]
 *   POST /6.0.0/work/apply_job_audition_place.json  apply at a place (place_id): 11001 done  [login]
 *   POST /4.1/work/list_apply.json            my applications, a page (page)               [login]
 *   POST /4.1/work/list_apply_detail.json     an application's progress (job_id)           [login]
 *   POST /work/cancel_audition.json           cancel an application (apply_id): it stays, cancel "2",
 *                                             out of my applications; 2402 when cancelled already [login]
 *   POST /work/store_list.json                offline stores of a city by district (city_id, page)
 *   POST /work/store_detail.json              a store (pid)
 *   POST /work/company_bus_detail.json        a company's shuttle lines (company_id)
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class WorkRoutes implements BackendRoutes.AreaRoutes {

    static final int CHOOSE_PLACE = 2069;
    static final int ALREADY_APPLIED = 2068;
    static final int APPLY_DONE = 11001;
    private static final int PAGE_SIZE = 10;

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        String p = r.path;
        if ("/6.0.0/work/job_detail.json".equals(p)) return jobDetail(base, state, r);
        if ("/work/job_detail_unstable.json".equals(p)) return jobState(base, state, r);
        if ("/4.0/work/qiye_detail.json".equals(p)) return companyDetail(base, state, r);
        if ("/4.0/work/search_key.json".equals(p)) return suggestions(state, r);
        if ("/4.0/work/search_job.json".equals(p)) return searchJobs(base, state, r);
        if ("/work/hot_search_all.json".equals(p)) return hotWordJobs(base, state, r);
        if ("/work/hot_words_title.json".equals(p)) return hotWordDays(state, r);
        if ("/work/store_list.json".equals(p)) return stores(state, r);
        if ("/work/store_detail.json".equals(p)) return storeDetail(state, r);
        if ("/work/company_bus_detail.json".equals(p)) return shuttleLines(state, r);
        boolean mine = "/work/add_favjob.json".equals(p) || "/work/del_favjob.json".equals(p)
                || "/4.0/work/get_favjob.json".equals(p) || "/6.0.0/work/apply_job.json".equals(p)
                || "/6.0.0/work/apply_job_audition.json".equals(p)
                || "/6.0.0/work/apply_job_audition_place.json".equals(p) || "/4.1/work/list_apply.json".equals(p)
                || "/4.1/work/list_apply_detail.json".equals(p) || "/work/cancel_audition.json".equals(p)
                || "/work/user_recommend.json".equals(p);
        if (!mine) {
            return null;
        }
        JSONObject me = base.loggedIn(r);
        if (me == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        String account = me.optString("account");
        if ("/work/add_favjob.json".equals(p)) return favourite(state, account, r.param("job_id"), true);
        if ("/work/del_favjob.json".equals(p)) return favourite(state, account, r.param("job_id"), false);
        if ("/4.0/work/get_favjob.json".equals(p)) return favourites(base, state, account, r);
        if ("/6.0.0/work/apply_job_audition_place.json".equals(p)) return applyAtPlace(state, account, r);
        if ("/4.1/work/list_apply.json".equals(p)) return applications(base, state, account, r);
        if ("/4.1/work/list_apply_detail.json".equals(p)) return applicationDetail(state, account, r);
        if ("/work/cancel_audition.json".equals(p)) return cancel(state, account, r);
        if ("/work/user_recommend.json".equals(p)) return recommended(state, account, r);
        return apply(state, account, r);
    }

    // ---- job and company detail ----

    private Response jobDetail(BackendRoutes base, BackendState state, Request r) {
        JSONObject job = state.find("jobs", "job_id", r.param("job_id"));
        if (job == null) {
            return Response.json(BackendRoutes.error("该职位不存在或已下架", 2050));
        }
        JSONObject item = base.workItem(job);
        JSONObject detail = item.optJSONObject("job");
        JSONObject extra = state.find("work_job_details", "job_id", job.optString("job_id"));
        for (int i = 0; extra != null && i < extra.names().length(); i++) {
            String key = extra.names().optString(i);
            put(detail, key, extra.opt(key));
        }
        JSONObject company = state.find("companies", "qiye_id", job.optString("qiye_id"));
        put(detail, "job_datetime", job.optString("update_time"));
        String sex = job.optString("req_sex", "1");
        put(detail, "req_sex", "2".equals(sex) ? "男" : "3".equals(sex) ? "女" : "男女不限");
        put(detail, "workplace", detail.optString("city") + detail.optString("district"));
        put(detail, "tag", detail.optJSONArray("tags"));
        put(detail, "qiye_id", job.optString("qiye_id"));
        put(detail, "qiye_name", company == null ? "" : company.optString("qiye_name"));
        JSONObject gps = new JSONObject();
        put(gps, "lat", job.optDouble("lat"));
        put(gps, "lng", job.optDouble("lng"));
        put(gps, "city", detail.optString("city"));
        put(gps, "destination", detail.optString("district"));
        put(detail, "gps", gps);
        JSONArray welfare = new JSONArray();
        JSONArray welfareIds = job.optJSONArray("welfare_ids");
        for (int i = 0; welfareIds != null && i < welfareIds.length(); i++) {
            JSONObject w = state.find("welfares", "key", welfareIds.optString(i));
            if (w == null) continue;
            JSONObject row = new JSONObject();
            put(row, "name", w.optString("name"));
            put(row, "detail", w.optString("detail", "提供"));
            welfare.put(row);
        }
        put(detail, "welfare", welfare);
        if (detail.optJSONArray("other_welfare") == null) put(detail, "other_welfare", new JSONArray());
        JSONArray others = new JSONArray();
        for (JSONObject other : jobsWhere(state, "qiye_id", job.optString("qiye_id"))) {
            if (!other.optString("job_id").equals(job.optString("job_id"))) others.put(base.workItem(other).optJSONObject("job"));
        }
        put(detail, "jobs", others);
        int lines = 0;
        JSONArray allLines = state.list("work_shuttle_lines");
        for (int i = 0; i < allLines.length(); i++) {
            if (job.optString("qiye_id").equals(allLines.optJSONObject(i).optString("qiye_id"))) lines++;
        }
        put(detail, "line_count", lines);
        if (detail.optJSONArray("recruitment_info") == null) {
            put(detail, "recruitment_info", new JSONArray());
        }
        return Response.json(detail);
    }

    private Response jobState(BackendRoutes base, BackendState state, Request r) {
        JSONObject me = base.loggedIn(r);
        String jobId = r.param("job_id");
        JSONObject answer = new JSONObject();
        put(answer, "job_id", jobId);
        put(answer, "is_my_favorite", me != null && favouriteIndex(state, me.optString("account"), jobId) >= 0 ? 1 : 0);
        int applied = 0;
        JSONArray applications = state.list("work_applications");
        for (int i = 0; i < applications.length(); i++) {
            if (jobId.equals(applications.optJSONObject(i).optString("job_id"))) applied++;
        }
        put(answer, "job_apply_numbers", applied);
        return Response.json(answer);
    }

    private Response companyDetail(BackendRoutes base, BackendState state, Request r) {
        JSONObject company = state.find("companies", "qiye_id", r.param("qiye_id"));
        if (company == null) {
            return Response.json(BackendRoutes.error("该企业不存在", 2050));
        }
        JSONObject answer = BackendState.copy(company);
        answer.remove("kefu");
        put(answer, "city", state.areaName(company.optString("city_id")));
        JSONArray jobs = new JSONArray();
        for (JSONObject job : jobsWhere(state, "qiye_id", company.optString("qiye_id"))) {
            jobs.put(base.workItem(job).optJSONObject("job"));
        }
        put(answer, "jobs", jobs);
        return Response.json(answer);
    }

    // ---- favourites ----

    private Response favourite(BackendState state, String account, String jobId, boolean add) {
        if (state.find("jobs", "job_id", jobId) == null) {
            return Response.json(BackendRoutes.error("该职位不存在或已下架", 2050));
        }
        int at = favouriteIndex(state, account, jobId);
        if (add && at < 0) {
            JSONObject fav = new JSONObject();
            put(fav, "account", account);
            put(fav, "job_id", jobId);
            put(fav, "time", now());
            state.list("work_favorites").put(fav);
        } else if (!add && at >= 0) {
            state.list("work_favorites").remove(at);
        }
        JSONObject ok = new JSONObject();
        put(ok, "result", "ok");
        return Response.json(ok);
    }

    private static int favouriteIndex(BackendState state, String account, String jobId) {
        JSONArray favs = state.list("work_favorites");
        for (int i = 0; i < favs.length(); i++) {
            JSONObject fav = favs.optJSONObject(i);
            if (account.equals(fav.optString("account")) && jobId.equals(fav.optString("job_id"))) return i;
        }
        return -1;
    }

    /** {current_page, list: [work items]}, latest favourite first; an empty list past the end. */
    private Response favourites(BackendRoutes base, BackendState state, String account, Request r) {
        List<JSONObject> jobs = new ArrayList<JSONObject>();
        JSONArray favs = state.list("work_favorites");
        for (int i = favs.length() - 1; i >= 0; i--) {
            JSONObject fav = favs.optJSONObject(i);
            JSONObject job = state.find("jobs", "job_id", fav.optString("job_id"));
            if (account.equals(fav.optString("account")) && job != null) jobs.add(job);
        }
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (JSONObject job : page(jobs, page)) list.put(base.workItem(job));
        JSONObject answer = new JSONObject();
        put(answer, "current_page", page);
        put(answer, "list", list);
        return Response.json(answer);
    }

    // ---- search ----

    /** {job: [{job_name}], qiye: [{qiye_id, qiye_nick}]}: names containing the key; none for an empty key. */
    private Response suggestions(BackendState state, Request r) {
        String key = r.param("search_key").trim();
        String city = r.param("city");
        JSONArray jobs = new JSONArray();
        JSONArray companies = new JSONArray();
        if (!key.isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (JSONObject job : jobsWhere(state, null, null)) {
                String name = job.optString("job_name");
                if (inCity(job, city) && name.contains(key) && !names.contains(name)) {
                    names.add(name);
                    JSONObject row = new JSONObject();
                    put(row, "job_name", name);
                    jobs.put(row);
                }
            }
            JSONArray all = state.list("companies");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.optJSONObject(i);
                if (inCity(c, city) && (c.optString("nick_name").contains(key) || c.optString("qiye_name").contains(key))) {
                    JSONObject row = new JSONObject();
                    put(row, "qiye_id", c.optString("qiye_id"));
                    put(row, "qiye_nick", c.optString("nick_name"));
                    companies.put(row);
                }
            }
        }
        JSONObject answer = new JSONObject();
        put(answer, "job", jobs);
        put(answer, "qiye", companies);
        return Response.json(answer);
    }

    /** {current_page, job_counts, jobs}: jobs of the city whose name contains job_name, or of qiye_id. */
    private Response searchJobs(BackendRoutes base, BackendState state, Request r) {
        String city = r.param("city");
        String name = r.param("job_name").trim();
        String company = r.param("qiye_id");
        List<JSONObject> matches = new ArrayList<JSONObject>();
        for (JSONObject job : jobsWhere(state, null, null)) {
            if (!inCity(job, city)) continue;
            if (!company.isEmpty() && !company.equals(job.optString("qiye_id"))) continue;
            if (!name.isEmpty() && !job.optString("job_name").contains(name)) continue;
            matches.add(job);
        }
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray jobs = new JSONArray();
        for (JSONObject job : page(matches, page)) jobs.put(base.workItem(job));
        JSONObject answer = new JSONObject();
        put(answer, "current_page", page);
        put(answer, "job_counts", matches.size());
        put(answer, "jobs", jobs);
        return Response.json(answer);
    }

    // ---- hot words (seed work_hot_words: {hot_id, explain_api, jobs: [{job_id, day, job fields}]}) ----

    /**
     * {current_page, job_counts, is_display, explain_api, works, area, tag, welfare}: the hot word's
     * (hot_id) jobs that the home list's filters and the day ("today" / "tomorrow", when sent) let
     * through, a page; each job carries its hot-word row's own fields (audition_time_1 ...).
     */
    private Response hotWordJobs(BackendRoutes base, BackendState state, Request r) {
        JSONObject word = state.find("work_hot_words", "hot_id", r.param("hot_id"));
        if (word == null) {
            return Response.json(BackendRoutes.error("没有职位信息", 5008));
        }
        String day = r.param("day");
        List<JSONObject> matches = new ArrayList<JSONObject>();
        for (JSONObject job : base.homeMatches(r)) {
            if (hotRow(word, job.optString("job_id"), day) != null) matches.add(job);
        }
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray works = new JSONArray();
        for (JSONObject job : page(matches, page)) {
            JSONObject item = base.workItem(job);
            JSONObject row = hotRow(word, job.optString("job_id"), day);
            for (int i = 0; i < row.names().length(); i++) {
                String key = row.names().optString(i);
                if (!"day".equals(key)) put(item.optJSONObject("job"), key, row.opt(key));
            }
            works.put(item);
        }
        JSONObject answer = new JSONObject();
        put(answer, "current_page", page);
        put(answer, "job_counts", matches.size());
        put(answer, "is_display", word.optString("explain_api").isEmpty() ? 0 : 1);
        put(answer, "explain_api", word.optString("explain_api"));
        base.putFilters(answer, r.param("city_id"));
        put(answer, "works", works);
        return Response.json(answer);
    }

    /** The hot word's row of the job, on that day ("today" when the row names none; any day for ""), or null. */
    private static JSONObject hotRow(JSONObject word, String jobId, String day) {
        JSONArray rows = word.optJSONArray("jobs");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (jobId.equals(row.optString("job_id")) && (day.isEmpty() || day.equals(row.optString("day", "today")))) {
                return row;
            }
        }
        return null;
    }

    /** {today, tomorrow, count}: the day tabs' labels and how many of the hot word's jobs in the city are tomorrow's. */
    private Response hotWordDays(BackendState state, Request r) {
        JSONObject word = state.find("work_hot_words", "hot_id", r.param("hot_id"));
        int tomorrow = 0;
        for (JSONObject job : jobsWhere(state, null, null)) {
            if (word != null && inCity(job, r.param("city_id")) && hotRow(word, job.optString("job_id"), "tomorrow") != null) {
                tomorrow++;
            }
        }
        SimpleDateFormat day = new SimpleDateFormat("M月d日", Locale.ROOT);
        JSONObject answer = new JSONObject();
        put(answer, "today", "今天 " + day.format(new Date()));
        put(answer, "tomorrow", "明天 " + day.format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
        put(answer, "count", tomorrow);
        return Response.json(answer);
    }

    /**
     * {recommend_price, recommend_condition, recommend_explain, is_display, explain_api, next_page,
     * recommend_list}: work_user_recommend's texts and the people the account recommended
     * (money_recommends, newest first), those made before create_time (all for the first page),
     * a page; a row is the person with its first reward's fields (explain, status_content, show_detail ...).
     */
    private Response recommended(BackendState state, String account, Request r) {
        JSONObject page = MoneyRoutes.olderThan(state, r, MoneyRoutes.owned(state, "money_recommends", account),
                "recommend_list");
        JSONArray rows = page.optJSONArray("recommend_list");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            JSONArray amounts = (JSONArray) row.remove("amount_list");
            JSONObject reward = amounts == null ? null : amounts.optJSONObject(0);
            for (int k = 0; reward != null && k < reward.names().length(); k++) {
                String key = reward.names().optString(k);
                if (!"name".equals(key)) put(row, key, reward.opt(key));
            }
        }
        JSONObject answer = BackendState.copy(state.object("work_user_recommend"));
        put(answer, "is_display", answer.optString("explain_api").isEmpty() ? 0 : 1);
        put(answer, "next_page", page.optInt("next_page"));
        put(answer, "recommend_list", rows);
        return Response.json(answer);
    }

    // ---- apply, audition place, my applications, cancel ----

    /**
     * An application needs an audition place: 2069 with the service centres of the job's city,
     * nearest first to lat/lng; 2068 when the user has already applied for the job.
     */
    private Response apply(BackendState state, String account, Request r) {
        JSONObject job = state.find("jobs", "job_id", r.param("job_id"));
        if (job == null) {
            return Response.json(BackendRoutes.error("该职位不存在或已下架", 2050));
        }
        if (application(state, account, job.optString("job_id")) != null) {
            return Response.json(BackendRoutes.error("您已报名过该职位，请耐心等待服务中心联系您", ALREADY_APPLIED));
        }
        final double lat = number(r.param("lat"));
        final double lng = number(r.param("lng"));
        List<JSONObject> centres = new ArrayList<JSONObject>();
        JSONArray all = state.list("work_service_centers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (!c.optString("city_id").equals(job.optString("city_id"))) continue;
            JSONObject centre = BackendState.copy(c);
            put(centre, "distance", Double.isNaN(lat) || Double.isNaN(lng) ? -1
                    : (int) distance(lat, lng, c.optDouble("lat"), c.optDouble("lng")));
            centres.add(centre);
        }
        Collections.sort(centres, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("distance"), b.optInt("distance"));
            }
        });
        JSONObject resultData = new JSONObject();
        put(resultData, "data", new JSONArray(centres));
        JSONObject answer = BackendRoutes.error("请选择一个服务地点，为您安排面试", CHOOSE_PLACE);
        put(answer, "resultData", resultData);
        return Response.json(answer);
    }

    private Response applyAtPlace(BackendState state, String account, Request r) {
        JSONObject job = state.find("jobs", "job_id", r.param("job_id"));
        JSONObject place = state.find("work_service_centers", "pid", r.param("place_id"));
        if (job == null || place == null) {
            return Response.json(BackendRoutes.error("该职位或服务地点不存在", 2050));
        }
        if (application(state, account, job.optString("job_id")) != null) {
            return Response.json(BackendRoutes.error("您已报名过该职位，请耐心等待服务中心联系您", ALREADY_APPLIED));
        }
        JSONArray applications = state.list("work_applications");
        JSONObject a = new JSONObject();
        put(a, "apply_id", String.valueOf(9000 + applications.length() + 1));
        put(a, "account", account);
        put(a, "job_id", job.optString("job_id"));
        put(a, "place_id", place.optString("pid"));
        put(a, "aud_id", "null".equals(r.param("aud_id")) ? "" : r.param("aud_id"));
        put(a, "create_time", now());
        applications.put(a);
        JSONObject answer = BackendRoutes.error("报名成功！" + place.optString("name") + "将尽快联系您安排面试", APPLY_DONE);
        JSONObject resultData = new JSONObject();
        put(resultData, "company_property", 2);
        put(answer, "resultData", resultData);
        return Response.json(answer);
    }

    private static JSONObject application(BackendState state, String account, String jobId) {
        JSONArray applications = state.list("work_applications");
        for (int i = 0; i < applications.length(); i++) {
            JSONObject a = applications.optJSONObject(i);
            if (account.equals(a.optString("account")) && jobId.equals(a.optString("job_id"))
                    && !"2".equals(a.optString("cancel"))) return a;
        }
        return null;
    }

    /** resultData.data {count, data: [...]}: newest first, grouped by the month applied. */
    private Response applications(BackendRoutes base, BackendState state, String account, Request r) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        JSONArray applications = state.list("work_applications");
        for (int i = applications.length() - 1; i >= 0; i--) {
            JSONObject a = applications.optJSONObject(i);
            if (account.equals(a.optString("account")) && !"2".equals(a.optString("cancel"))) mine.add(a);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject a : page(mine, Math.max(1, r.intParam("page", 1)))) {
            JSONObject job = state.find("jobs", "job_id", a.optString("job_id"));
            JSONObject item = base.workItem(job);
            JSONObject row = item.optJSONObject("job");
            put(row, "qiye_id", item.optString("qiye_id"));
            put(row, "qiye_nick", item.optString("qiye_nick"));
            put(row, "apply_id", a.optString("apply_id"));
            put(row, "create_time", a.optString("create_time"));
            put(row, "group_name", a.optString("create_time").substring(0, 7));
            rows.put(row);
        }
        JSONObject data = new JSONObject();
        put(data, "count", mine.size());
        put(data, "data", rows);
        JSONObject resultData = new JSONObject();
        put(resultData, "data", data);
        JSONObject answer = new JSONObject();
        put(answer, "resultData", resultData);
        return Response.json(answer);
    }

    /** resultData.data: the application's place {dealer_name, isCenter 1, address, city_id, district_id, state, create_time}. */
    private Response applicationDetail(BackendState state, String account, Request r) {
        JSONArray rows = new JSONArray();
        JSONObject a = application(state, account, r.param("job_id"));
        if (a != null) {
            JSONObject place = state.find("work_service_centers", "pid", a.optString("place_id"));
            JSONObject row = new JSONObject();
            put(row, "dealer_name", place == null ? "" : place.optString("name"));
            put(row, "isCenter", 1);
            put(row, "address", place == null ? "" : place.optString("address"));
            put(row, "city_id", place == null ? "" : place.optString("city_id"));
            put(row, "district_id", place == null ? "" : place.optString("district_id"));
            put(row, "state", "已报名，等待面试安排");
            put(row, "create_time", a.optString("create_time"));
            rows.put(row);
        }
        JSONObject resultData = new JSONObject();
        put(resultData, "data", rows);
        JSONObject answer = new JSONObject();
        put(answer, "resultData", resultData);
        return Response.json(answer);
    }

    private Response cancel(BackendState state, String account, Request r) {
        JSONArray applications = state.list("work_applications");
        for (int i = 0; i < applications.length(); i++) {
            JSONObject a = applications.optJSONObject(i);
            if (account.equals(a.optString("account")) && r.param("apply_id").equals(a.optString("apply_id"))) {
                if ("2".equals(a.optString("cancel"))) {
                    return Response.json(BackendRoutes.error("该面试已取消", 2402));
                }
                put(a, "cancel", "2");
                JSONObject answer = new JSONObject();
                put(answer, "result", "ok");
                put(answer, "txt_msg", "已取消面试");
                return Response.json(answer);
            }
        }
        return Response.json(BackendRoutes.error("该报名不存在", 2050));
    }

    // ---- offline stores, shuttle lines ----

    /**
     * {current_page, have_next_page, is_display, explain_api, data_list}: the city's stores, by
     * district; each district starts with a row {type 1, area}, a store is {type 2, pid, name, address, phone}.
     */
    private Response stores(BackendState state, Request r) {
        String city = r.param("city_id");
        List<JSONObject> matches = new ArrayList<JSONObject>();
        JSONArray all = state.list("work_stores");
        for (int i = 0; i < all.length(); i++) {
            if (inCity(all.optJSONObject(i), city)) matches.add(all.optJSONObject(i));
        }
        Collections.sort(matches, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int d = a.optString("district_id").compareTo(b.optString("district_id"));
                return d != 0 ? d : a.optString("pid").compareTo(b.optString("pid"));
            }
        });
        int page = Math.max(1, r.intParam("page", 1));
        List<JSONObject> rows = page(matches, page);
        JSONArray list = new JSONArray();
        String district = (page > 1 && !rows.isEmpty()) ? matches.get((page - 1) * PAGE_SIZE - 1).optString("district_id") : null;
        for (JSONObject store : rows) {
            if (!store.optString("district_id").equals(district)) {
                district = store.optString("district_id");
                JSONObject head = new JSONObject();
                put(head, "type", 1);
                put(head, "area", state.areaName(store.optString("city_id")) + state.areaName(district));
                list.put(head);
            }
            JSONObject row = new JSONObject();
            put(row, "type", 2);
            put(row, "pid", store.optString("pid"));
            put(row, "name", store.optString("name"));
            put(row, "address", store.optString("address"));
            put(row, "phone", store.optString("phone"));
            list.put(row);
        }
        JSONObject answer = new JSONObject();
        put(answer, "current_page", page);
        put(answer, "have_next_page", page * PAGE_SIZE < matches.size() ? 1 : 0);
        put(answer, "is_display", 1);
        put(answer, "explain_api", "/wap/store/explain.html");
        put(answer, "data_list", list);
        return Response.json(answer);
    }

    private Response storeDetail(BackendState state, Request r) {
        JSONObject store = state.find("work_stores", "pid", r.param("pid"));
        if (store == null) {
            return Response.json(BackendRoutes.error("该门店不存在", 2050));
        }
        JSONObject answer = BackendState.copy(store);
        JSONObject gps = new JSONObject();
        put(gps, "lat", store.optString("lat"));
        put(gps, "lng", store.optString("lng"));
        put(answer, "gps", gps);
        return Response.json(answer);
    }

    /** {line_list: [{name, stop_list: [{name, address, near_quarters, arrival_time}]}]} of the company. */
    private Response shuttleLines(BackendState state, Request r) {
        JSONArray lines = new JSONArray();
        JSONArray all = state.list("work_shuttle_lines");
        for (int i = 0; i < all.length(); i++) {
            JSONObject line = all.optJSONObject(i);
            if (r.param("company_id").equals(line.optString("qiye_id"))) {
                JSONObject row = new JSONObject();
                put(row, "name", line.optString("name"));
                put(row, "stop_list", line.optJSONArray("stop_list"));
                lines.put(row);
            }
        }
        JSONObject answer = new JSONObject();
        put(answer, "line_list", lines);
        return Response.json(answer);
    }

    // ---- helpers ----

    /** Jobs whose key has that value (every job for a null key), newest update first. */
    private static List<JSONObject> jobsWhere(BackendState state, String key, String value) {
        List<JSONObject> jobs = new ArrayList<JSONObject>();
        JSONArray all = state.list("jobs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject job = all.optJSONObject(i);
            if (key == null || value.equals(job.optString(key))) jobs.add(job);
        }
        Collections.sort(jobs, BackendRoutes.NEWEST_FIRST);
        return jobs;
    }

    private static boolean inCity(JSONObject item, String city) {
        return city == null || city.isEmpty() || "0".equals(city) || "-1".equals(city)
                || city.equals(item.optString("city_id"));
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static void put(JSONObject object, String key, Object value) {
        BackendRoutes.put(object, key, value);
    }
}
