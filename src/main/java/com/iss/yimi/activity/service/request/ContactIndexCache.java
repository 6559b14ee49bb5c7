/*
 * Keeps a static two-level index of contact entries, keyed by the pinyin of each name's first
 * character, and answers pinyin prefix searches against it. getData runs on a new thread. If the
 * cached page files on external storage were saved under 30 minutes ago, it rebuilds the index
 * from them; otherwise it fetches every page again. handleMessage writes each fetched page to a
 * temp file and indexes it with parsePatch. fetchPatchPage chains the page requests; after the
 * last page it moves the temp files over the cached ones and records the time and page count in
 * the patch_file preferences.
 */
package com.iss.yimi.activity.service.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.common.util.text.CityNickComparator;
import com.common.util.text.NameValidator;
import com.github.promeg.pinyinhelper.Pinyin;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ContactIndexCache extends BaseOperate {

    /**
     * Created lazily by getInstance; index is static, so every instance reads and fills the same
     * map.
     */
    private static ContactIndexCache instance = null;
    // first pinyin letter -> pinyin of the first character -> entries
    public static HashMap<String, HashMap<String, List<HashMap<String, Object>>>> index = new HashMap<String, HashMap<String, List<HashMap<String, Object>>>>();
    /**
     * Total rows and rows per page from the last response parsePatch handled, 0 when absent;
     * fetchPatchPage takes count / pageSize + 1 as the last page, e.g. 45 / 20 + 1 = 3.
     */
    public int count = 0;
    public int pageSize = 0;

    /**
     * Field names read from each response row, also used as the keys of the entry maps kept in
     * index.
     */
    public static final String PID_KEY = "pid";
    public static final String QIYE_NAME_KEY = "qiye_name";
    public static final String NICK_NAME_KEY = "nick_name";
    public static final String CITY_ID_KEY = "city_id";
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";

    public static synchronized ContactIndexCache getInstance() {
        if (instance == null) {
            instance = new ContactIndexCache();
        }
        return instance;
    }

    public HashMap<String, HashMap<String, List<HashMap<String, Object>>>> getIndex() {
        return index;
    }

    /**
     * 1-based page being fetched; it picks both the request URL and the tem_ file the response is
     * written to, and getData resets it to 1.
     */
    public int page = 1;

    /**
     * Returns copies of the entries whose whole name, in pinyin, starts with the query, sorted by
     * a CityNickComparator built from myCity. The query must be non-empty, since its first
     * character is the first-level key. A first letter that NameValidator rejects, or that index
     * lacks, gives an empty list.
     */
    public synchronized ArrayList<HashMap<String, Object>> search(String str, String myCity) {

        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        patch = false;
        str = Pinyin.toPinyin(str);
        String firstKey = str.substring(0, 1);
        if (NameValidator.isValid(firstKey)) {

            HashMap<String, List<HashMap<String, Object>>> temMap = index.get(firstKey);
            if (null != temMap) {
                Set<String> keySet = temMap.keySet();
                for (String key : keySet) {
                    if (null != key && key.length() > 0) {
                        // A key that starts with the query, e.g. key zhang for query zh or zhang,
                        // only sets patch; no entries are taken from it.
                        if (key.startsWith(str)) {
                            patch = true;
                            continue;
                        } else if (str.startsWith(key) && str.length() > key.length()) {
                            List<HashMap<String, Object>> nickList = temMap.get(key);
                            if (null != nickList && nickList.size() > 0) {
                                for (int i = 0; i < nickList.size(); i++) {
                                    String nick_name = (String) nickList.get(i).get(NICK_NAME_KEY);
                                    if (null != nick_name && nick_name.length() > 0) {
                                        String firstWord = Pinyin.toPinyin(nick_name.substring(0, 1));

                                        String nick_name_py = Pinyin.toPinyin(nick_name);
                                        if (nick_name_py.startsWith(str)) {
                                            patch = true;
                                            // The map is copied, so changes to returned items do
                                            // not reach the entry held in index.
                                            if (str.startsWith(firstWord) && str.length() > firstWord.length()) {
                                                HashMap<String, Object> hm = new HashMap<String, Object>();
                                                hm.putAll(nickList.get(i));
                                                patch = true;
                                                list.add(hm);
                                            }

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                if (null != list && list.size() > 0) {

                    Comparator cn = new CityNickComparator(myCity);
                    try {
                        Collections.sort(list, cn);
                    } catch (Exception e) {
                        // an unsortable list is returned as it is
                    }

                }

            }
        }
        return list;
    }

    public void setIsPatch(boolean b) {
        this.patch = b;
    }

    public boolean isPatch() {
        return patch;
    }

    /**
     * Set by search when the last query was a prefix of some key or name pinyin, even if no entry
     * was returned.
     */
    public boolean patch = false;

    /**
     * True when page files 1 through times all exist; it stops at the first missing one. With
     * times 0 the loop never runs and the result is true, so loadPatch also requires a positive
     * page count.
     */
    public boolean checkPatchFiles(int times) {
        boolean exist = true;
        for (int i = 1; i <= times; i++) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/patch/" + i;
            exist = FileUtils.getInstance().fileExists(path);
            if (!exist) {
                break;
            }
        }

        return exist;
    }

    public void getData(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // parsePatch appends, so the index is emptied first to avoid duplicate entries,
                // and a fetch starts again from the first page.
                clearIndex();
                page = 1;
                SharedPreferences sp = context.getSharedPreferences("patch_file", 0);
                // save_time_ms is 0 when never saved, so the elapsed time passes 30 minutes and a
                // fetch starts; a save 10 minutes ago gives 600000 ms, below 1800000, so the files
                // are loaded.
                long lastTime = sp.getLong("save_time_ms", 0);
                long nowTime = System.currentTimeMillis();
                long exped = nowTime - lastTime;

                // cached pages are used for 30 minutes, then fetched again
                if (exped >= 30 * 60 * 1000) {
                    fetchPatchPage(context, null, null, -1);
                } else {
                    try {
                        // loadPatch can fail after indexing some pages, so the partial index is
                        // cleared before the fetch.
                        if (!loadPatch(context)) {
                            clearIndex();
                            fetchPatchPage(context, null, null, -1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearIndex();
                        fetchPatchPage(context, null, null, -1);
                    }
                }
            }
        }).start();

    }

    /**
     * Holds the same lock as search and parsePatch, so the map is not emptied while either is
     * using it.
     */
    private synchronized void clearIndex() {
        index.clear();
    }

    /**
     * Rebuilds index from cached files 1 to page_count, each holding one response JSON written by
     * handleMessage. It returns false when no count is recorded, a file is missing, or a page
     * fails to parse; pages indexed before the failure stay.
     */
    public boolean loadPatch(Context context) {
        boolean isLoad = false;
        SharedPreferences sp = context.getSharedPreferences("patch_file", 0);
        int pages = sp.getInt("page_count", 0);
        boolean patchBoolean = checkPatchFiles(pages);
        if (pages > 0 && patchBoolean) {
            for (int i = 1; i <= pages; i++) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/patch/" + i;
                String content = FileUtils.getInstance().readTextFile(path);
                content = content.trim();

                content = content.substring(content.indexOf("{"));
                JSONObject result = null;
                if (null != content) {
                    try {
                        result = new JSONObject(content);

                        isLoad = parsePatch(result);
                        if (!isLoad) {
                            return isLoad;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            isLoad = true;
        } else {
            isLoad = false;
        }

        return isLoad;
    }

    /**
     * Requests page number page. Each completed response advances page and requests the next one
     * until the last, so one call fetches the whole list. The handler, if given, gets message what
     * after every page.
     */
    @SuppressLint("NewApi")
    public void fetchPatchPage(final Context context, Bundle params, final Handler handler, final int what) {
        super.fetchData(context, ApiUrls.getQiyeListUrl(page), params, new OperateCallback() {

            @Override
            public void onFinished() {
                if (null != handler) {
                    handler.sendMessage(handler.obtainMessage(what, ContactIndexCache.this));
                }
                // Nothing was indexed, e.g. no rows came back, so the index is rebuilt from the
                // cached files; loadPatch's result is ignored here.
                if (index == null || index.size() == 0) {
                    loadPatch(context);
                } else if (count > 0 && pageSize > 0 && page < ((count / pageSize) + 1)) {
                    page++;
                    fetchPatchPage(context, null, null, -1);
                } else if (count > 0 && pageSize > 0 && page == ((count / pageSize) + 1)) {
                    // all pages fetched: replace the cached pages with the new ones
                    SharedPreferences sp = context.getSharedPreferences("patch_file", 0);
                    sp.edit().putLong("save_time_ms", System.currentTimeMillis()).commit();
                    sp.edit().putInt("page_count", page).commit();
                    // Pages are written to temp files during the fetch, so the cached pages stay
                    // intact until the last page arrives; only then is each tem_i renamed over
                    // page file i.
                    for (int i = 1; i <= page; i++) {
                        File pageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/patch/" + i);
                        File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/patch/tem_" + i);
                        pageFile.setExecutable(true);
                        pageFile.setReadable(true);
                        pageFile.setWritable(true);
                        tempFile.setExecutable(true);
                        tempFile.setReadable(true);
                        tempFile.setWritable(true);
                        tempFile.renameTo(pageFile);
                    }
                }
            }
        });
    }

    /**
     * Only responses with rows are kept: the whole JSON goes to the current page's temp file, the
     * format loadPatch reads back, and is then indexed.
     */
    @Override
    public void handleMessage(JSONObject result) {
        if (result.has("rows")) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/patch/tem_" + page;
            FileUtils.getInstance().overwriteLine(path, result.toString().trim());
            parsePatch(result);
        }
    }

    /**
     * Appends one response's rows to index. Each entry holds pid, city_id and nick_name; nick_name
     * falls back to qiye_name when it is missing, empty or the text null. An entry whose first
     * character has pinyin zhang goes to index["z"]["zhang"]; entries with empty names are
     * skipped. Any exception returns false and keeps the entries added before it.
     */
    public synchronized boolean parsePatch(JSONObject result) {
        boolean isLoad = false;
        try {
            if (result.has("count")) {
                count = result.getInt("count");
            } else {
                count = 0;
            }

            if (result.has("pageSize")) {
                pageSize = result.getInt("pageSize");
            } else {
                pageSize = 0;
            }

            JSONArray array = result.optJSONArray("rows");
            if (null != array && array.length() > 0) {
                int arraySize = array.length();
                for (int i = 0; i < arraySize; i++) {
                    HashMap<String, Object> nick = new HashMap<String, Object>();
                    // A row that is not an object reaches optStringOrEmpty as null and yields
                    // empty strings, so the empty-name check drops it.
                    nick.put(PID_KEY, optStringOrEmpty(array.optJSONObject(i), PID_KEY));
                    nick.put(CITY_ID_KEY, optStringOrEmpty(array.optJSONObject(i), CITY_ID_KEY));
                    String nickName = optStringOrEmpty(array.optJSONObject(i), NICK_NAME_KEY);
                    if (null == nickName || nickName.equals("") || nickName.equals("null")) {
                        nickName = optStringOrEmpty(array.optJSONObject(i), QIYE_NAME_KEY);
                    }
                    nick.put(NICK_NAME_KEY, nickName);
                    String str = (String) nick.get(NICK_NAME_KEY);
                    if (null != str && str.length() > 0) {
                        String first = Pinyin.toPinyin(str.substring(0, 1));
                        List<HashMap<String, Object>> list = null;
                        String first_first = first.substring(0, 1);
                        HashMap<String, List<HashMap<String, Object>>> hs = index.get(first_first);
                        if (null == hs) {
                            hs = new HashMap<String, List<HashMap<String, Object>>>();
                        }
                        list = hs.get(first);
                        if (null == list) {
                            list = new ArrayList<HashMap<String, Object>>();
                        }
                        list.add(nick);
                        hs.put(first, list);
                        index.put(first_first, hs);
                    }
                }
            }
            isLoad = true;
        } catch (Exception e) {
            e.printStackTrace();
            isLoad = false;
        }
        return isLoad;
    }

    /**
     * Returns "" when the key is absent or obj is null, because the exception from has is caught.
     * A JSON null comes back as the text null, which parsePatch treats as missing.
     */
    public String optStringOrEmpty(JSONObject obj, String key) {
        try {
            if (obj.has(key)) {
                return obj.optString(key).toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
