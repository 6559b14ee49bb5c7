package com.iss.yimi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iss.yimi.activity.account.request.AccountBindRequest;
import com.iss.yimi.activity.account.storage.AccountCipherStore;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.activity.service.MicunTalkActivity;
import com.iss.yimi.db.model.Session;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.pelvano.android.core.AppContext;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. The user is stored as Gson JSON (Base64, then obfuscated with
 * AccountCipherStore's cipher) in the "login_user" preferences, so the login (account, token, password) survives a
 * restart; every load returns a fresh copy, so a caller's changes count only after saveUser.
 * Requests read the account and token from here for their Authorization header.
 */
public class UserManager {

    private static final String PREFS_NAME = "login_user";
    private static final String KEY_USER = "user";
    private static final String CIPHER_KEY = "yimi";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Value of currentType once a login has gone through in this process. */
    private static final String TYPE_SUCCESS = "success";

    private static final String HUODONG_JID = "yimihuodong@127.0.0.1";
    private static final String WORK_JID = "yimiwork_001@127.0.0.1";

    private static UserManager instance = null;

    private final Gson gson = new Gson();

    private String currentType = null;

    /** Last stored text read and the JSON it decoded to. */
    private String lastContent = null;
    private String lastJson = null;

    public interface LoginCallback {
        /** Called on the request's thread with the finished login request. */
        void loginYimiCallback(BaseOperate operate);
    }

    private UserManager() {
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveUser(Context context, User user) {
        if (user == null) {
            removeUser(context);
            return;
        }
        // The JSON goes through Base64 first, so the cipher only ever shifts plain ASCII and the
        // stored text stays valid in the preferences XML whatever the profile contains.
        String json = gson.toJson(user);
        String base64 = Base64.encodeToString(json.getBytes(UTF_8), Base64.NO_WRAP);
        String content = AccountCipherStore.encode(base64, CIPHER_KEY);
        prefs(context).edit().putString(KEY_USER, content).commit();
    }

    /**
     * The stored user, or null when none is stored (or it cannot be read back).
     */
    public User loadUser(Context context) {
        String content = prefs(context).getString(KEY_USER, "");
        if (content.length() == 0) {
            return null;
        }
        try {
            String json;
            synchronized (this) {
                // Decoding is repeated only when the stored text changed since the last load.
                if (!content.equals(lastContent)) {
                    String base64 = AccountCipherStore.decode(content, CIPHER_KEY);
                    lastJson = new String(Base64.decode(base64, Base64.NO_WRAP), UTF_8);
                    lastContent = content;
                }
                json = lastJson;
            }
            return gson.fromJson(json, User.class);
        } catch (IllegalArgumentException e) {
            // not valid Base64
            e.printStackTrace();
            return null;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public User getUser(Context context) {
        return loadUser(context);
    }

    public void removeUser(Context context) {
        prefs(context).edit().remove(KEY_USER).commit();
    }

    public boolean hasCachedUser(Context context) {
        return loadUser(context) != null;
    }

    /**
     * Logged in: a stored user with both account and token, the pair sent as Authorization.
     */
    public boolean hasLoginInfo(Context context) {
        User user = loadUser(context);
        return user != null && !StringUtils.isEmptyString(user.getAccount())
                && !StringUtils.isEmptyString(user.getUser_token());
    }

    public void setCurrentType(String type) {
        this.currentType = type;
    }

    /**
     * Logged in, and a login (by password, third party or audoLogin) went through since the
     * process started.
     */
    public boolean isLoginSucceeded(Context context) {
        return TYPE_SUCCESS.equals(currentType) && hasLoginInfo(context);
    }

    public boolean isCurrentAccount(String account) {
        User user = loadUser(AppContext.context);
        return account != null && user != null && account.equals(user.getAccount());
    }

    public boolean isMobileMissing(Context context) {
        User user = loadUser(context);
        return user == null || StringUtils.isEmptyString(user.getMobile());
    }

    /**
     * The profile needs an avatar and a nick name, and a mobile too when mobileRequired. No
     * stored user counts as incomplete.
     */
    public boolean isProfileIncomplete(Context context, boolean mobileRequired) {
        User user = loadUser(context);
        if (user == null) {
            return true;
        }
        return StringUtils.isEmptyString(user.getAvatar())
                || StringUtils.isEmptyString(user.getNick_name())
                || (mobileRequired && StringUtils.isEmptyString(user.getMobile()));
    }

    /**
     * Logs in with account (or mobile) and password. On success the user from the reply is
     * stored with this password, the default sessions are made and the login counts as
     * succeeded. callback then gets the request either way (check isSuccess on it).
     */
    public void login(final Context context, String username, final String password,
            final LoginCallback callback) {
        Bundle params = new Bundle();
        params.putString("account", username);
        params.putString("password", password);
        final AccountBindRequest request = new AccountBindRequest();
        request.request(context, params, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                if (request.isSuccess()) {
                    User user = new User();
                    user.JsonToObject(request.getJson());
                    user.setPassword(password);
                    saveUser(context, user);
                    createDefaultSessions(context, user);
                    setCurrentType(TYPE_SUCCESS);
                }
                if (callback != null) {
                    callback.loginYimiCallback(request);
                }
            }
        });
    }

    /**
     * Logs in again in the background with the stored account and password (refreshing the token
     * and profile), then logs in to IM when it is not connected. Does nothing without a stored
     * account and password; a failed login leaves the stored user as it was.
     */
    public void audoLogin(Context context) {
        final Context appContext = context.getApplicationContext();
        User user = loadUser(appContext);
        if (user == null || StringUtils.isEmptyString(user.getAccount())
                || StringUtils.isEmptyString(user.getPassword())) {
            return;
        }
        final String account = user.getAccount();
        final String password = user.getPassword();
        login(appContext, account, password, new LoginCallback() {
            @Override
            public void loginYimiCallback(BaseOperate operate) {
                if (operate.isSuccess() && XmppConnectionManager.getInstance().isNeedReconnection()) {
                    XmppConnectionManager.getInstance().loginIm(appContext, account, password);
                }
            }
        });
    }

    /**
     * Ends the login on this device: the stored user is removed and the IM connection closed
     * (off the calling thread, as closing talks to the server).
     */
    public void logout(Context context) {
        currentType = null;
        removeUser(context);
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                XmppConnectionManager.getInstance().closeConnection();
            }
        });
    }

    /**
     * Makes sure the user's message list has the activity (is_group 4) and job-fair assistant
     * (is_group 5) conversations, named after the service accounts. Existing ones are kept.
     */
    public void createDefaultSessions(Context context, User user) {
        if (user == null || StringUtils.isEmptyString(user.getAccount())) {
            return;
        }
        net.tsz.afinal.b_2 database = DbManager.getInstance().getDatabase(context);
        database.checkTableExist(Session.class);
        ServiceAccountPrefs accounts = ServiceAccountPrefs.getInstance();
        insertSessionIfMissing(database, user, 4, HUODONG_JID,
                accounts.getHuodongNick(context), accounts.getHuodongAvatar(context));
        insertSessionIfMissing(database, user, 5, WORK_JID,
                accounts.getWorkNick(context), accounts.getWorkAvatar(context));
    }

    private void insertSessionIfMissing(net.tsz.afinal.b_2 database, User user, int isGroup,
            String jid, String name, String head) {
        database.a("insert into session (user_name, nick_name, group_name, is_group,"
                        + " is_public_account, opposite_name, opposite_note_name, head, message,"
                        + " timestamp, msg_type, unread_num, message_state)"
                        + " select ?, ?, ?, ?, 0, ?, ?, ?, '', ?, 0, 0, 1"
                        + " where not exists (select 1 from session where user_name = ? and is_group = ?)",
                new Object[]{user.getAccount(), user.getUser_name(), jid, isGroup, name, name, head,
                        System.currentTimeMillis(), user.getAccount(), isGroup});
    }

    /**
     * Opens the micun feed of the given account. name is the display name the caller knows; the
     * feed screen shows its own title.
     */
    public void openMicunTalk(Activity activity, String account, String name) {
        Intent intent = new Intent(activity, MicunTalkActivity.class);
        intent.putExtra(MicunTalkActivity.EXTRA_ACCOUNT, account);
        activity.startActivity(intent);
    }

    /**
     * The phone's address book as a JSON object of number to name, e.g.
     * {"13800138000":"Zhang San"}. Numbers lose "+", "-", spaces and a leading "86". Returns ""
     * when the contacts cannot be read.
     */
    public String buildContactsJson(Context context) {
        JSONObject contacts = new JSONObject();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null, null, null);
            if (c == null) {
                return "";
            }
            while (c.moveToNext()) {
                String number = c.getString(0);
                if (number == null) {
                    continue;
                }
                number = number.replace("+", "").replace("-", "").replace(" ", "");
                if (number.startsWith("86")) {
                    number = number.substring(2);
                }
                contacts.put(number, c.getString(1));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contacts.toString();
    }
}
