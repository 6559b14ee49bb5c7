/*
 * Backend stand-in (not the real service): the in-memory state the stand-in answers from,
 * seeded from ONE plain data file (stubs/server/seed.json, see BackendStandIn for the property).
 * The routes read and change it under this object's lock; tests change it through the public
 * methods (splash answer, served version, accounts and tokens, areas, documents, and any seed
 * list through add()).
 *
 * Areas and documents are "synced tables": the app keeps a copy and asks for the changes since a
 * mark. Each change raises the table's revision; the mark of a revision is an MD5 of the table
 * name, the seed's own digest and the revision, so a mark the server never gave (such as the
 * app's built-in default) gets the whole table.
 */
package com.iss.yimi.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendState {

    private static final int REQUEST_LOG_LIMIT = 1000;

    private final String seedText;
    private final String generation;
    private JSONObject data;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    private SyncedTable areas;
    private SyncedTable documents;
    private final List<String> requestLog = new ArrayList<String>();
    private final List<JSONObject> appLogs = new ArrayList<JSONObject>();
    private int tokenCounter = 0;

    private BackendState(String seedText) {
        this.seedText = seedText;
        this.generation = md5(seedText).substring(0, 12);
        reset();
    }

    public static BackendState fromSeedFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new BackendState(new String(out.toByteArray(), BackendStandIn.UTF8));
        } finally {
            in.close();
        }
    }

    public static BackendState fromSeedText(String seedText) {
        return new BackendState(seedText);
    }

    /** Back to the seed: every change, login and log entry is dropped. */
    public synchronized void reset() {
        try {
            data = new JSONObject(seedText);
        } catch (JSONException e) {
            throw new IllegalArgumentException("seed data is not a JSON object: " + e.getMessage(), e);
        }
        accounts.clear();
        JSONArray seedAccounts = data.optJSONArray("accounts");
        for (int i = 0; seedAccounts != null && i < seedAccounts.length(); i++) {
            JSONObject account = seedAccounts.optJSONObject(i);
            accounts.put(account.optString("account"), account);
        }
        areas = new SyncedTable("areas", "area_id", generation);
        areas.putAll(data.optJSONArray("areas"));
        documents = new SyncedTable("documents", "category", generation);
        documents.putAll(data.optJSONArray("documents"));
        requestLog.clear();
        appLogs.clear();
    }

    // ---- splash and version ----

    public synchronized JSONObject splash() {
        return copy(data.optJSONObject("splash"));
    }

    /** What the splash's app-config call answers: showUrl "1" sends the app to url, "0" to the main screen. */
    public synchronized void setSplash(String showUrl, String url) {
        put(object("splash"), "show_url", showUrl);
        put(object("splash"), "url", url);
    }

    public synchronized JSONObject version() {
        return copy(object("version"));
    }

    /**
     * The version the update check serves. comments is "title\n\nbody" (the app splits at the
     * first line break and skips one more character); forceVersion is the lowest version that may
     * keep running without updating.
     */
    public synchronized void setVersion(String latest, String forceVersion, String comments) {
        put(object("version"), "latest", latest);
        put(object("version"), "force_version", forceVersion);
        put(object("version"), "comments", comments);
    }

    // ---- accounts ----

    /** The account's profile as stored (a copy), found by account or mobile; null when unknown. */
    public synchronized JSONObject account(String accountOrMobile) {
        return copy(findAccount(accountOrMobile));
    }

    /** The token that logged-in calls of this account must carry; "" when logged out. */
    public synchronized String tokenOf(String account) {
        JSONObject a = findAccount(account);
        return a == null ? "" : a.optString("user_token");
    }

    /** As if the account logged in on another device: its current token stops working. */
    public synchronized String kickOut(String account) {
        JSONObject a = findAccount(account);
        if (a == null) {
            return "";
        }
        put(a, "user_token", newToken(a.optString("account")));
        return a.optString("user_token");
    }

    synchronized JSONObject findAccount(String accountOrMobile) {
        if (accountOrMobile == null || accountOrMobile.isEmpty()) {
            return null;
        }
        JSONObject byAccount = accounts.get(accountOrMobile);
        if (byAccount != null) {
            return byAccount;
        }
        for (JSONObject a : accounts.values()) {
            if (accountOrMobile.equals(a.optString("mobile"))) {
                return a;
            }
        }
        return null;
    }

    /** The account whose current token is this one, or null. */
    synchronized JSONObject accountWithToken(String account, String token) {
        JSONObject a = accounts.get(account);
        if (a == null || token == null || token.isEmpty() || !token.equals(a.optString("user_token"))) {
            return null;
        }
        return a;
    }

    /** Makes sure a logged-out account gets a fresh token at its next login. */
    synchronized String ensureToken(JSONObject account) {
        if (account.optString("user_token").isEmpty()) {
            put(account, "user_token", newToken(account.optString("account")));
        }
        return account.optString("user_token");
    }

    synchronized void dropToken(JSONObject account) {
        put(account, "user_token", "");
    }

    private String newToken(String account) {
        tokenCounter++;
        return md5(account + ":" + tokenCounter + ":" + System.nanoTime()).substring(0, 16);
    }

    // ---- synced tables ----

    /** Adds or changes an area: type "1" province, "2" city, "3" district; parentId is the one above. */
    public synchronized void putArea(String areaId, String name, String parentId, String type) {
        JSONObject row = new JSONObject();
        put(row, "area_id", areaId);
        put(row, "area_name", name);
        put(row, "pre_area_id", parentId == null ? "" : parentId);
        put(row, "type", type);
        areas.put(row);
    }

    public synchronized void removeArea(String areaId) {
        areas.remove(areaId);
    }

    public synchronized void putDocument(String category, String instruction) {
        JSONObject row = new JSONObject();
        put(row, "category", category);
        put(row, "instruction", instruction);
        documents.put(row);
    }

    synchronized SyncedTable areas() {
        return areas;
    }

    synchronized SyncedTable documents() {
        return documents;
    }

    /** The name of an area (province, city or district) by id, or "". */
    synchronized String areaName(String areaId) {
        JSONObject row = areas.row(areaId);
        return row == null ? "" : row.optString("area_name");
    }

    synchronized JSONObject area(String areaId) {
        return areas.row(areaId);
    }

    synchronized List<JSONObject> areaRows() {
        return areas.rows();
    }

    // ---- seed lists and objects ----

    /**
     * Adds an item to one of the seed's lists (e.g. "jobs", "companies", "banners",
     * "hot_words", "posts"), in the same shape as seed.json holds them.
     */
    public synchronized void add(String listName, JSONObject item) {
        list(listName).put(item);
    }

    /** The live list of that name (empty when the seed has none); callers hold the state's lock. */
    synchronized JSONArray list(String name) {
        JSONArray list = data.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            put(data, name, list);
        }
        return list;
    }

    /** The live object of that name (empty when the seed has none). */
    synchronized JSONObject object(String name) {
        JSONObject object = data.optJSONObject(name);
        if (object == null) {
            object = new JSONObject();
            put(data, name, object);
        }
        return object;
    }

    synchronized int number(String name, int fallback) {
        return data.optInt(name, fallback);
    }

    /** The first item of a list whose key has that value, or null. */
    synchronized JSONObject find(String listName, String key, String value) {
        JSONArray list = list(listName);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value != null && value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    // ---- logs ----

    synchronized void logRequest(String line) {
        requestLog.add(line);
        if (requestLog.size() > REQUEST_LOG_LIMIT) {
            requestLog.remove(0);
        }
    }

    /** "METHOD scheme://host/path" of every request served, oldest first. */
    public synchronized List<String> requestLog() {
        return new ArrayList<String>(requestLog);
    }

    synchronized void addAppLog(JSONObject entry) {
        appLogs.add(entry);
    }

    /** The problem reports the app posted (appLog/question.json), oldest first. */
    public synchronized List<JSONObject> appLogs() {
        return new ArrayList<JSONObject>(appLogs);
    }

    /** The whole current state as JSON (for the admin call and for looking at it in tests). */
    public synchronized JSONObject snapshot() {
        JSONObject snapshot = copy(data);
        JSONArray accountList = new JSONArray();
        for (JSONObject a : accounts.values()) {
            accountList.put(a);
        }
        put(snapshot, "accounts", accountList);
        put(snapshot, "areas", new JSONArray(areas.rows()));
        put(snapshot, "area_mark", areas.mark());
        put(snapshot, "documents", new JSONArray(documents.rows()));
        put(snapshot, "document_mark", documents.mark());
        return snapshot;
    }

    // ---- helpers ----

    static JSONObject copy(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(BackendStandIn.UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rows keyed by one field, with the log of changes that the app's incremental sync reads.
     * Each change is the row as it then was plus "action": "1" (added or changed) or "0" (removed).
     */
    static final class SyncedTable {
        private final String name;
        private final String idKey;
        private final String generation;
        private final LinkedHashMap<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
        private final List<JSONObject> changes = new ArrayList<JSONObject>();
        private final List<Integer> changeRevisions = new ArrayList<Integer>();
        private int revision = 0;

        SyncedTable(String name, String idKey, String generation) {
            this.name = name;
            this.idKey = idKey;
            this.generation = generation;
        }

        void putAll(JSONArray list) {
            revision++;
            for (int i = 0; list != null && i < list.length(); i++) {
                record(list.optJSONObject(i), "1");
            }
        }

        void put(JSONObject row) {
            revision++;
            record(row, "1");
        }

        void remove(String id) {
            JSONObject row = rows.get(id);
            if (row != null) {
                revision++;
                record(row, "0");
            }
        }

        private void record(JSONObject row, String action) {
            String id = row.optString(idKey);
            JSONObject change = copy(row);
            BackendState.put(change, "action", action);
            if ("0".equals(action)) {
                rows.remove(id);
            } else {
                rows.put(id, copy(row));
            }
            changes.add(change);
            changeRevisions.add(revision);
        }

        JSONObject row(String id) {
            return rows.get(id);
        }

        List<JSONObject> rows() {
            return new ArrayList<JSONObject>(rows.values());
        }

        String mark() {
            return mark(revision);
        }

        private String mark(int rev) {
            return md5(name + "@" + generation + "@" + rev);
        }

        /**
         * The latest change of every row changed after the revision the mark names, in order; for
         * a mark this table never gave, every current row as added.
         */
        List<JSONObject> changesSince(String mark) {
            int since = -1;
            for (int r = revision; r >= 0; r--) {
                if (mark(r).equals(mark)) {
                    since = r;
                    break;
                }
            }
            List<JSONObject> result = new ArrayList<JSONObject>();
            if (since < 0) {
                for (JSONObject row : rows.values()) {
                    JSONObject change = copy(row);
                    BackendState.put(change, "action", "1");
                    result.add(change);
                }
                return result;
            }
            LinkedHashMap<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
            for (int i = 0; i < changes.size(); i++) {
                if (changeRevisions.get(i) > since) {
                    String id = changes.get(i).optString(idKey);
                    latest.remove(id);
                    latest.put(id, changes.get(i));
                }
            }
            for (JSONObject change : latest.values()) {
                result.add(copy(change));
            }
            return result;
        }
    }
}
