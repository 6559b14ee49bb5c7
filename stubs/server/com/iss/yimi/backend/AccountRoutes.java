/*
 * Backend stand-in (not the real service): the routes of the app's account jobs (login, logout and
 * the login state are BackendRoutes' own). A verify code request is signed with
 * md5(key + time + mobile), key and time coming from to_register; the stand-in keeps the times it
 * handed out and the code it "sent" to each mobile in the state list "account_sms_codes"
 * ({mobile, flag, code}; a test reads it there, as a person reads the SMS). A code is used up by
 * the step that checks it.
 *
 *   POST /user/to_register.json     {key, time} for signing the next verify-code request
 *   POST /user/mobile_verify.json   sends a code: flag 0 register (mobile must be new), 3 find
 *                                   password (mobile must be known), 2 bind mobile [login]
 *   POST /user/register.json        mobile, identifying, password: a new account
 *   POST /user/forget_passwd.json   mobile, identifying, new_password
 *   POST /user/band_mobile.json     mobile, identifying: binds the mobile            [login]
 *   POST /work/upd_base.json        changes the profile fields sent (company_name and
 *                                   company_id are kept as the profile's qiye, qiye_id) [login]
 *   POST /user/avatar.json          multipart "avatar": {result ok, txt_msg: url}    [login]
 *   GET  /avatar/ACCOUNT-N          an uploaded avatar, the bytes as uploaded (img.app.example)
 *   POST /user/upd_passwd.json      old_password, new_password                       [login]
 */
package com.iss.yimi.backend;

import com.iss.yimi.backend.BackendStandIn.Request;
import com.iss.yimi.backend.BackendStandIn.Response;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountRoutes implements BackendRoutes.AreaRoutes {

    static final int MOBILE_TAKEN = 2020;
    static final int WRONG_CODE = 2022;
    static final int MOBILE_UNKNOWN = 2026;
    static final int BAD_SIGNATURE = 3001;

    private final Random random = new Random();

    @Override
    public Response route(BackendRoutes base, BackendState state, Request r) {
        String path = r.path;
        if ("/user/to_register.json".equals(path)) return toRegister(state);
        if ("/user/mobile_verify.json".equals(path)) return sendCode(base, state, r);
        if ("/user/register.json".equals(path)) return register(state, r);
        if ("/user/forget_passwd.json".equals(path)) return forgetPassword(state, r);
        if (path.startsWith("/avatar/")) return storedAvatar(state, r);
        if (!"/user/band_mobile.json".equals(path) && !"/work/upd_base.json".equals(path)
                && !"/user/avatar.json".equals(path) && !"/user/upd_passwd.json".equals(path)) {
            return null;
        }
        JSONObject me = base.loggedIn(r);
        if (me == null) {
            return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
        }
        if ("/user/band_mobile.json".equals(path)) return bindMobile(state, r, me);
        if ("/work/upd_base.json".equals(path)) return updateBase(r, me);
        if ("/user/avatar.json".equals(path)) return avatar(state, r, me);
        return updatePassword(r, me);
    }

    private static Response toRegister(BackendState state) {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        state.list("account_sign_times").put(time);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "key", state.object("account_signing").optString("key"));
        BackendRoutes.put(answer, "time", time);
        return Response.json(answer);
    }

    private Response sendCode(BackendRoutes base, BackendState state, Request r) {
        String mobile = r.param("mobile").trim();
        String flag = r.param("flag");
        if ("2".equals(flag)) {
            JSONObject me = base.loggedIn(r);
            if (me == null) {
                return Response.json(BackendRoutes.error("请先登录", BackendRoutes.NOT_LOGGED_IN));
            }
            JSONObject owner = state.findAccount(mobile);
            if (owner != null && owner != me) {
                return Response.json(BackendRoutes.error("该手机号已被其他帐号绑定", MOBILE_TAKEN));
            }
        } else {
            if (!signedWithIssuedTime(state, mobile, r.param("signture"))) {
                return Response.json(BackendRoutes.error("请求签名无效", BAD_SIGNATURE));
            }
            boolean known = state.findAccount(mobile) != null;
            if ("0".equals(flag) && known) {
                return Response.json(BackendRoutes.error("该手机号已注册", MOBILE_TAKEN));
            }
            if ("3".equals(flag) && !known) {
                return Response.json(BackendRoutes.error("该手机号未注册", MOBILE_UNKNOWN));
            }
        }
        JSONArray codes = state.list("account_sms_codes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            JSONObject sent = codes.optJSONObject(i);
            if (mobile.equals(sent.optString("mobile")) && flag.equals(sent.optString("flag"))) {
                codes.remove(i);
            }
        }
        JSONObject sent = new JSONObject();
        BackendRoutes.put(sent, "mobile", mobile);
        BackendRoutes.put(sent, "flag", flag);
        BackendRoutes.put(sent, "code", String.format("%06d", random.nextInt(1000000)));
        codes.put(sent);
        return ok();
    }

    private static boolean signedWithIssuedTime(BackendState state, String mobile, String signature) {
        String key = state.object("account_signing").optString("key");
        JSONArray times = state.list("account_sign_times");
        for (int i = 0; i < times.length(); i++) {
            if (BackendState.md5(key + times.optString(i) + mobile).equals(signature)) {
                return true;
            }
        }
        return false;
    }

    /** True (and the code used up) when code is the one last sent to mobile for flag. */
    private static boolean useCode(BackendState state, String mobile, String flag, String code) {
        JSONArray codes = state.list("account_sms_codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject sent = codes.optJSONObject(i);
            if (mobile.equals(sent.optString("mobile")) && flag.equals(sent.optString("flag"))
                    && sent.optString("code").equals(code)) {
                codes.remove(i);
                return true;
            }
        }
        return false;
    }

    private static Response register(BackendState state, Request r) {
        String mobile = r.param("mobile").trim();
        if (state.findAccount(mobile) != null) {
            return Response.json(BackendRoutes.error("该手机号已注册", MOBILE_TAKEN));
        }
        if (!useCode(state, mobile, "0", r.param("identifying").trim())) {
            return Response.json(BackendRoutes.error("验证码错误", WRONG_CODE));
        }
        JSONObject account = new JSONObject();
        String[] empty = {"user_token", "nick_name", "user_name", "avatar", "birthday", "qiye", "qiye_id",
                "qq", "weibo", "signature", "home_province", "home_city", "live_province", "live_city",
                "target_area"};
        for (String key : empty) {
            BackendRoutes.put(account, key, "");
        }
        String[] zero = {"sex", "education", "job_status", "source"};
        for (String key : zero) {
            BackendRoutes.put(account, key, 0);
        }
        BackendRoutes.put(account, "grade_type", "0");
        BackendRoutes.put(account, "account", mobile);
        BackendRoutes.put(account, "mobile", mobile);
        BackendRoutes.put(account, "password", r.param("password"));
        addAccount(state, account);
        return ok();
    }

    /**
     * Adds an account to the state's list and to its index by account (BackendState has no call
     * that adds an account, and the stand-in's own files stay as they are, so the index is reached
     * here by reflection).
     */
    @SuppressWarnings("unchecked")
    private static void addAccount(BackendState state, JSONObject account) {
        state.list("accounts").put(account);
        try {
            Field field = BackendState.class.getDeclaredField("accounts");
            field.setAccessible(true);
            ((Map<String, JSONObject>) field.get(state)).put(account.optString("account"), account);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response forgetPassword(BackendState state, Request r) {
        String mobile = r.param("mobile").trim();
        JSONObject account = state.findAccount(mobile);
        if (account == null) {
            return Response.json(BackendRoutes.error("该手机号未注册", MOBILE_UNKNOWN));
        }
        if (!useCode(state, mobile, "3", r.param("identifying").trim())) {
            return Response.json(BackendRoutes.error("验证码错误", WRONG_CODE));
        }
        BackendRoutes.put(account, "password", r.param("new_password"));
        return ok();
    }

    private static Response bindMobile(BackendState state, Request r, JSONObject me) {
        String mobile = r.param("mobile").trim();
        if (!useCode(state, mobile, "2", r.param("identifying").trim())) {
            return Response.json(BackendRoutes.error("验证码错误", WRONG_CODE));
        }
        BackendRoutes.put(me, "mobile", mobile);
        return ok();
    }

    /**
     * Every profile field sent is stored as sent (operation_type only says which screen sent them);
     * the company edit's company_name and company_id are the profile's qiye and qiye_id.
     */
    private static Response updateBase(Request r, JSONObject me) {
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            String key = "company_name".equals(p.getKey()) ? "qiye"
                    : "company_id".equals(p.getKey()) ? "qiye_id" : p.getKey();
            if (!"operation_type".equals(key) && !"account".equals(key) && !"password".equals(key)
                    && !"user_token".equals(key)) {
                BackendRoutes.put(me, key, p.getValue());
            }
        }
        return ok();
    }

    /** The picture is kept under a new address, where the stand-in serves it back. */
    private static Response avatar(BackendState state, Request r, JSONObject me) {
        byte[] picture = r.files.get("avatar");
        if (picture == null || picture.length == 0) {
            return Response.json(BackendRoutes.error("请选择头像", 2030));
        }
        JSONArray avatars = state.list("account_avatars");
        String url = "https://img.app.example/avatar/" + me.optString("account") + "-" + (avatars.length() + 1);
        JSONObject stored = new JSONObject();
        BackendRoutes.put(stored, "account", me.optString("account"));
        BackendRoutes.put(stored, "url", url);
        BackendRoutes.put(stored, "size", picture.length);
        BackendRoutes.put(stored, "data", java.util.Base64.getEncoder().encodeToString(picture));
        avatars.put(stored);
        BackendRoutes.put(me, "avatar", url);
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        BackendRoutes.put(answer, "txt_msg", url);
        return Response.json(answer);
    }

    private static Response storedAvatar(BackendState state, Request r) {
        String url = "https://img.app.example" + r.path;
        JSONObject stored = state.find("account_avatars", "url", url);
        if (stored == null) {
            return new Response(404, "application/json;charset=utf-8",
                    BackendRoutes.error("没有这个头像", 404).toString().getBytes(BackendStandIn.UTF8));
        }
        return Response.bytes("image/png", java.util.Base64.getDecoder().decode(stored.optString("data")));
    }

    private static Response updatePassword(Request r, JSONObject me) {
        if (!me.optString("password").equals(r.param("old_password"))) {
            return Response.json(BackendRoutes.error("当前密码错误", BackendRoutes.WRONG_PASSWORD));
        }
        BackendRoutes.put(me, "password", r.param("new_password"));
        return ok();
    }

    private static Response ok() {
        JSONObject answer = new JSONObject();
        BackendRoutes.put(answer, "result", "ok");
        return Response.json(answer);
    }
}
