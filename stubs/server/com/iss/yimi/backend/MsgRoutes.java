/*
 * Backend stand-in (not the real service): the routes of the app's msg jobs, and the chat
 * accounts. The real backend makes the chat account together with the app account; the app logs
 * in to chat with its account and login password (XmppConnectionManager.loginIm from LoginActivity
 * and UserManager). So before each request the stand-in makes sure every account of the state
 * (the seed's and the ones registered since) has a chat account on the chat server with its
 * current password: made by in-band registration, or its password changed when the app's
 * password changed. With no chat server running this is skipped (tried again a few seconds later).
 *
 *   POST /work/work_notice.json   work notifications of my applications, newest first, 10 a page;
 *                                 create_time (the last row's) pages on; next_page -1 at the end; type
 *                                 and cancel from the application's place, aud_id and cancel [login]
 *   POST /user/info.json          with "mobile" (find a friend; the phone book's numbers) or several
 *                                 comma-separated accounts (the contacts): the profiles of each, as
 *                                 MineRoutes answers for one account; a single account is MineRoutes' [login]
 *   POST /life/get_near.json      people near me: the others whose place is known (msg_locations), nearest
 *                                 first, "sex" 1/2 filters (0 all), "page" of msg_people_page_size;
 *                                 current_page; my "coordinate" (lng,lat) is kept as my place [login]
 *   POST /life/find_home.json     townsmen: the same, of the others whose home_city is "home_city",
 *                                 known place or not (those without one last, format_distance "") [login]
 *   POST /life/find_colleague.json workmates: the same, of the others whose qiye_id is "company_id";
 *                                 have_next_page 1/0 [login]
 * Seed keys: msg_locations {account: {lng, lat}}, msg_people_page_size.
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

final class MsgRoutes implements BackendRoutes.AreaRoutes {

    static final String CHAT_DOMAIN = "im.chat.example";
    private static final int NOTICE_PAGE_SIZE = 10;

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        ChatAccounts.sync(state);
        if ("/work/work_notice.json".equals(r.path)) return workNotices(base, state, r);
        if ("/user/info.json".equals(r.path)) return profiles(base, state, r);
        if ("/life/get_near.json".equals(r.path)) return people(base, state, r, null, null);
        if ("/life/find_home.json".equals(r.path)) return people(base, state, r, "home_city", r.param("home_city"));
        if ("/life/find_colleague.json".equals(r.path)) return people(base, state, r, "qiye_id", r.param("company_id"));
        return null;
    }

    /** The others with key = value (or, with no key, with a known place), nearest first, a page of them. */
    private Response people(BackendRoutes base, BackendState state, Request r, String key, String value) {
        JSONObject me = base.loggedIn(r);
        if (me == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        JSONObject places = state.object("msg_locations");
        String[] lngLat = r.param("coordinate").split(",");
        if (lngLat.length == 2) {
            JSONObject place = new JSONObject();
            BackendRoutes.put(place, "lng", parse(lngLat[0]));
            BackendRoutes.put(place, "lat", parse(lngLat[1]));
            BackendRoutes.put(places, me.optString("account"), place);
        }
        final JSONObject here = places.optJSONObject(me.optString("account"));
        int sex = r.intParam("sex", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
        JSONArray accounts = state.list("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            JSONObject place = places.optJSONObject(a.optString("account"));
            if ((place == null && key == null) || a.optString("account").equals(me.optString("account"))
                    || (sex != 0 && a.optInt("sex", 0) != sex)
                    || (key != null && (value.isEmpty() || !value.equals(a.optString(key))))) {
                continue;
            }
            found.add(a);
            distance.put(a, place == null ? Double.MAX_VALUE : here == null ? 0 : metres(here, place));
        }
        java.util.Collections.sort(found, new java.util.Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Double.compare(distance.get(x), distance.get(y));
            }
        });
        int size = state.number("msg_people_page_size", 10);
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            JSONObject a = found.get(i);
            JSONObject person = new JSONObject();
            for (String k : new String[] {"account", "nick_name", "avatar", "signature"}) {
                BackendRoutes.put(person, k, a.optString(k));
            }
            BackendRoutes.put(person, "sex", a.optInt("sex", 0));
            BackendRoutes.put(person, "home_province", state.areaName(a.optString("home_province")));
            BackendRoutes.put(person, "home_city", state.areaName(a.optString("home_city")));
            double m = distance.get(a);
            BackendRoutes.put(person, "format_distance", m == Double.MAX_VALUE ? "" : m < 1000 ? Math.round(m) + "m"
                    : String.format(java.util.Locale.ROOT, "%.1fkm", m / 1000));
            list.put(person);
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "list", list);
        BackendRoutes.put(answer, "current_page", page);
        BackendRoutes.put(answer, "have_next_page", found.size() > page * size ? 1 : 0);
        return Response.json(answer);
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in metres between two {lng, lat}. */
    private static double metres(JSONObject a, JSONObject b) {
        double lat1 = Math.toRadians(a.optDouble("lat")), lat2 = Math.toRadians(b.optDouble("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.optDouble("lng") - a.optDouble("lng"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Each profile from MineRoutes' answer for one account, in the order asked; null for one account; an error for one unknown mobile. */
    private Response profiles(BackendRoutes base, BackendState state, Request r) {
        String mobiles = r.param("mobile");
        String accounts = r.param("account");
        if (mobiles.isEmpty() && !accounts.contains(",")) {
            return null;
        }
        if (base.loggedIn(r) == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        if (!mobiles.isEmpty() && !mobiles.contains(",") && state.account(mobiles.trim()) == null) {
            return Response.json(BackendRoutes.error("该帐号不存在", BackendRoutes.NO_SUCH_ACCOUNT));
        }
        JSONArray list = new JSONArray();
        MineRoutes mine = new MineRoutes();
        for (String one : (mobiles.isEmpty() ? accounts : mobiles).split(",")) {
            JSONObject account = state.account(one.trim());
            if (account == null) {
                continue;
            }
            r.params.put("account", account.optString("account"));
            r.params.remove("mobile");
            JSONArray found;
            try {
                found = new JSONObject(new String(mine.route(base, state, r).body, BackendStandIn.UTF8))
                        .optJSONArray("list");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            for (int i = 0; found != null && i < found.length(); i++) {
                list.put(found.optJSONObject(i));
            }
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "list", list);
        return Response.json(answer);
    }

    /** One notice for each of my applications (work_applications), with its job and company. */
    private Response workNotices(BackendRoutes base, BackendState state, Request r) {
        JSONObject me = base.loggedIn(r);
        if (me == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        String before = r.param("create_time");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        JSONArray applications = state.list("work_applications");
        for (int i = applications.length() - 1; i >= 0; i--) {
            JSONObject a = applications.optJSONObject(i);
            if (me.optString("account").equals(a.optString("account"))
                    && (before.isEmpty() || a.optString("create_time").compareTo(before) < 0)) {
                mine.add(a);
            }
        }
        JSONArray notices = new JSONArray();
        for (int i = 0; i < mine.size() && i < NOTICE_PAGE_SIZE; i++) {
            JSONObject a = mine.get(i);
            JSONObject job = state.find("jobs", "job_id", a.optString("job_id"));
            JSONObject place = state.find("work_service_centers", "pid", a.optString("place_id"));
            JSONObject company = job == null ? null : state.find("companies", "qiye_id", job.optString("qiye_id"));
            JSONObject notice = new JSONObject();
            BackendRoutes.put(notice, "apply_id", a.optString("apply_id"));
            BackendRoutes.put(notice, "create_time", a.optString("create_time"));
            BackendRoutes.put(notice, "show_time", a.optString("create_time"));
            BackendRoutes.put(notice, "user_name", me.optString("user_name"));
            BackendRoutes.put(notice, "job_id", a.optString("job_id"));
            BackendRoutes.put(notice, "job_name", job == null ? "" : job.optString("job_name"));
            BackendRoutes.put(notice, "company_id", job == null ? "" : job.optString("qiye_id"));
            BackendRoutes.put(notice, "company_name", company == null ? "" : company.optString("qiye_name"));
            // an interview is arranged once a place is chosen: the service centre takes the applicant
            // (type 2) or, for a recruitment (aud_id), the applicant goes (4); until then type 1.
            // cancel: 1 may cancel, 2 cancelled by the applicant, 0 none to cancel.
            boolean arranged = place != null;
            BackendRoutes.put(notice, "cancel", !arranged ? "0" : a.optString("cancel", "1"));
            BackendRoutes.put(notice, "type", !arranged ? "1" : a.optString("aud_id").isEmpty() ? "2" : "4");
            BackendRoutes.put(notice, "dealer_type", 1);
            BackendRoutes.put(notice, "notice_content", "您已报名" + (job == null ? "" : job.optString("job_name"))
                    + "，服务中心将联系您安排面试");
            JSONArray list = new JSONArray();
            if (place != null) {
                list.put(row("面试地点", place.optString("name")));
                list.put(row("地址", place.optString("address")));
            }
            BackendRoutes.put(notice, "list", list);
            notices.put(notice);
        }
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "notice", notices);
        BackendRoutes.put(answer, "next_page", mine.size() > NOTICE_PAGE_SIZE ? 2 : -1);
        return Response.json(answer);
    }

    private static JSONObject row(String label, String content) {
        JSONObject row = new JSONObject();
        BackendRoutes.put(row, "label", label);
        BackendRoutes.put(row, "content", content);
        return row;
    }

    /**
     * The chat accounts made so far on the chat server (which outlives state resets), with the
     * password each has there.
     */
    static final class ChatAccounts {
        private static final Map<String, String> made = new HashMap<String, String>();
        private static long serverDownUntil = 0;

        static synchronized void sync(BackendState state) {
            if (System.currentTimeMillis() < serverDownUntil) {
                return;
            }
            JSONArray accounts = state.list("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.optJSONObject(i);
                String account = a.optString("account");
                String password = a.optString("password");
                if (!account.isEmpty() && !password.equals(made.get(account))) {
                    try {
                        ensure(account, password);
                        made.put(account, password);
                    } catch (java.io.IOException e) {
                        serverDownUntil = System.currentTimeMillis() + 3000;
                        return;
                    } catch (Exception e) {
                        System.err.println("chat account " + account + " not made: " + e);
                    }
                }
            }
        }

        /** Registers the account; when it is there already, moves its password from the last one made. */
        private static void ensure(String account, String password) throws Exception {
            XMPPTCPConnection connection = connect();
            try {
                AccountManager manager = AccountManager.getInstance(connection);
                manager.sensitiveOperationOverInsecureConnection(true);
                try {
                    manager.createAccount(Localpart.from(account), password);
                    return;
                } catch (XMPPException.XMPPErrorException e) {
                    if (!made.containsKey(account)) {
                        // there from an earlier run of the chat server: usable when the password is the same
                        XMPPTCPConnection check = connect();
                        try {
                            check.login(account, password);
                            return;
                        } finally {
                            check.disconnect();
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            connection = connect();
            try {
                connection.login(account, made.get(account));
                AccountManager manager = AccountManager.getInstance(connection);
                manager.sensitiveOperationOverInsecureConnection(true);
                manager.changePassword(password);
            } finally {
                connection.disconnect();
            }
        }

        /**
         * Whether the chat server's roster of the account holds the other with subscription both,
         * as a request and its agreement leave it; false when the chat server can't be asked.
         */
        static synchronized boolean friends(String account, String password, String other) {
            if (System.currentTimeMillis() < serverDownUntil) {
                return false;
            }
            try {
                XMPPTCPConnection connection = connect();
                try {
                    connection.login(account, password);
                    Roster roster = Roster.getInstanceFor(connection);
                    roster.reloadAndWait();
                    RosterEntry entry = roster.getEntry(JidCreate.bareFrom(other + "@" + CHAT_DOMAIN));
                    return entry != null && entry.getType() == RosterPacket.ItemType.both;
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return false;
            }
        }

        private static XMPPTCPConnection connect() throws Exception {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(CHAT_DOMAIN)
                    .setSendPresence(false)
                    .setHostAddress(java.net.InetAddress.getByName(System.getProperty("xmpp.host", "127.0.0.1")))
                    .setPort(Integer.getInteger("xmpp.port", 5678))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .build();
            XMPPTCPConnection connection = new XMPPTCPConnection(config);
            try {
                connection.connect();
            } catch (org.jivesoftware.smack.SmackException.ConnectionException e) {
                throw new java.io.IOException(e);
            }
            return connection;
        }
    }
}
