/*
 * Backend stand-in (not the real service): the routes of the app's push jobs, that is the
 * com.lorravik.push library's server (its host is the mpush.host setting). Each device (by the id
 * in the path) keeps its alias, tags, ignore flag, screens, read messages, app list, statistics
 * and auth SMS requests under "push_devices"; the query /api/q/a/{id} answers what is kept.
 * Also the push feedback the app's receiver sends and the debug screen's (TestActivity) vote.
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PushRoutes implements BackendRoutes.AreaRoutes {

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        if ("/user/pushfeedback_submit.json".equals(r.path)) {
            // a push notification the user opened (MyReceiver): kept under "push_feedback"
            JSONObject feedback = new JSONObject();
            BackendRoutes.put(feedback, "action", r.param("action"));
            BackendRoutes.put(feedback, "d_data", r.param("d_data"));
            state.list("push_feedback").put(feedback);
            return ok("result", "ok");
        }
        if ("/vote/function_resume.json".equals(r.path)) {
            // the debug screen's (test/TestActivity) sample vote: kept under "push_votes"
            if (r.param("mobile").isEmpty()) {
                return Response.json(BackendRoutes.error("手机号码不能为空", 1001));
            }
            JSONObject vote = new JSONObject(r.params);
            state.list("push_votes").put(vote);
            JSONObject answer = new JSONObject();
            BackendRoutes.put(answer, "result", "ok");
            BackendRoutes.put(answer, "txt_msg", "投票成功，共" + state.list("push_votes").length() + "票");
            return Response.json(answer);
        }
        String[] p = r.path.split("/");
        // p[0] is "" (the path starts with "/"); every push path starts with /api/
        if (p.length < 4 || !"api".equals(p[1])) {
            return null;
        }
        if (p.length == 5 && "q".equals(p[2]) && "a".equals(p[3])) {
            JSONObject device = device(state, p[4]);
            JSONObject answer = new JSONObject();
            BackendRoutes.put(answer, "alias", device.optString("alias"));
            BackendRoutes.put(answer, "tags", device.optJSONArray("tags"));
            BackendRoutes.put(answer, "ignore", device.optInt("ignore"));
            return Response.json(answer);
        }
        if ("dv".equals(p[2]) && p.length == 6 && "alias".equals(p[4])) {
            JSONObject device = device(state, p[3]);
            BackendRoutes.put(device, "app", p[5]);
            BackendRoutes.put(device, "alias", r.param("alias"));
            return ok("alias", r.param("alias"));
        }
        if ("dv".equals(p[2]) && p.length == 5 && "tag".equals(p[4])) {
            JSONObject device = device(state, p[3]);
            JSONArray tags = device.optJSONArray("tags");
            boolean off = "1".equals(r.param("off"));
            for (String tag : values(r, "tag")) {
                int at = indexOf(tags, tag);
                if (off && at >= 0) {
                    tags.remove(at);
                } else if (!off && at < 0) {
                    tags.put(tag);
                }
            }
            return ok("tags", tags);
        }
        if ("dv".equals(p[2]) && p.length == 6 && "ignore".equals(p[5])) {
            JSONObject device = device(state, p[3]);
            BackendRoutes.put(device, "ignore", r.intParam("ignore", 0));
            return ok("ignore", r.intParam("ignore", 0));
        }
        if ("dv".equals(p[2]) && p.length == 6 && "screen".equals(p[4])) {
            JSONArray screens = new JSONArray(values(r, "screen"));
            BackendRoutes.put(device(state, p[3]), "screens", screens);
            return ok("screens", screens);
        }
        if ("dv".equals(p[2]) && p.length == 6 && "authsms".equals(p[5])) {
            String mobile = r.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return Response.json(BackendRoutes.error("手机号码格式不正确", 1001));
            }
            JSONObject sms = new JSONObject();
            BackendRoutes.put(sms, "mobile", mobile);
            BackendRoutes.put(sms, "time", r.intParam("time", 0));
            device(state, p[3]).optJSONArray("sms").put(sms);
            return Response.json(sms);
        }
        if ("s".equals(p[2]) && p.length == 5 && "read".equals(p[3])) {
            JSONArray read = device(state, p[4]).optJSONArray("read");
            for (String id : values(r, "msgid")) {
                read.put(id);
            }
            return ok("read", read.length());
        }
        if ("collect".equals(p[2]) && p.length == 5 && "app".equals(p[3])) {
            BackendRoutes.put(device(state, p[4]), "apps", r.param("apps"));
            return ok("apps", r.param("apps").split(",").length);
        }
        if ("statis".equals(p[2]) && (p.length == 4 || p.length == 5)) {
            // /api/statis/{id}: the basic info; /api/statis/{id}/{app}: the device's details
            JSONObject info = new JSONObject(r.params);
            BackendRoutes.put(device(state, p[3]), p.length == 4 ? "statis" : "details", info);
            return ok("statis", info.length());
        }
        return null;
    }

    private static Response ok(String key, Object value) {
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, key, value);
        return Response.json(answer);
    }

    /** The kept record of a device, made empty on its first request. */
    private static JSONObject device(BackendState state, String id) {
        JSONObject devices = state.object("push_devices");
        JSONObject device = devices.optJSONObject(id);
        if (device == null) {
            device = new JSONObject();
            BackendRoutes.put(device, "alias", "");
            BackendRoutes.put(device, "tags", new JSONArray());
            BackendRoutes.put(device, "ignore", 0);
            BackendRoutes.put(device, "sms", new JSONArray());
            BackendRoutes.put(device, "read", new JSONArray());
            BackendRoutes.put(devices, id, device);
        }
        return device;
    }

    /** Every value of a form field that may repeat (the request's params keep only the last). */
    private static List<String> values(Request r, String name) {
        List<String> out = new ArrayList<String>();
        String form = new String(r.body, BackendStandIn.UTF8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(decode(pair.substring(0, eq)))) {
                out.add(decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return i;
            }
        }
        return -1;
    }
}
