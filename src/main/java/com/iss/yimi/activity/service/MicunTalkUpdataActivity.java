/*
 * Lists the current user's stored talk updates from the local database, highest id first, keeping
 * each row's content only when it is valid JSON. Tapping an update opens MicunTalkDetailActivity
 * for its talk_id. After each load a broadcast with a fixed action is sent. Without login info,
 * onResume opens LoginActivity: an OK result there triggers the load and a cancel closes this
 * screen.
 */
package com.iss.yimi.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.adapter.TalkUpdateAdapter;
import com.iss.yimi.db.model.MicunUpdate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.UserManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

public class MicunTalkUpdataActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView = null;

    /**
     * Created in initView before any load. The adapter was built with it, and loadUpdates appends
     * to it and then notifies the adapter.
     */
    private ArrayList<JSONObject> updates = null;

    private TalkUpdateAdapter adapter = null;

    private final int REQUEST_LOGIN = 20000;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.micun_talk_update_activity);
        initView();
        if (UserManager.getInstance().hasLoginInfo(this)) {
            loadUpdates();
        }
    }

    private void loadUpdates() {
        FinalDb db = DbManager.getInstance().getDatabase(this);
        StringBuffer strBuffer = new StringBuffer();
        // Builds the where clause user_name = '<account>' by string concatenation, with the
        // account placed between single quotes as it is.
        strBuffer.append("user_name").append(" = '")
                .append(UserManager.getInstance().loadUser(getApplicationContext()).getAccount()).append("'");
        String where = strBuffer.toString();

        strBuffer.setLength(0);
        // Order clause: highest id first.
        strBuffer.append("id").append(" DESC ");

        List<MicunUpdate> list = db.findAllByWhere(MicunUpdate.class, where, strBuffer.toString());
        JSONObject obj = null;
        for (MicunUpdate u : list) {
            String content = u.getContent();
            // Rows whose content does not parse as JSON are skipped.
            try {
                obj = new JSONObject(content);
            } catch (JSONException e) {
                obj = null;
            }
            if (obj != null) {
                updates.add(obj);
            }
        }
        adapter.notifyDataSetChanged();
        db.a(MicunUpdate.class, where);

        // The broadcast is sent after every load and carries no extras.
        Intent intent = new Intent();
        intent.setAction("com.iss.yimi.MainActivity.NumNotification.Service");
        sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updates != null) updates.clear();
    }

    private void initView() {
        setTitle(getString(R.string.micun_talk_update));
        setBtnLeft(R.drawable.btn_back, this);
        updates = new ArrayList<JSONObject>();
        listView = (ListView) findViewById(R.id.list);
        adapter = new TalkUpdateAdapter(this, updates);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly because no header views are added to this list.
                JSONObject update = (JSONObject) adapter.getItem(position);
                Bundle b = new Bundle();
                b.putString("micun_item_id", update.optString("talk_id"));
                b.putBoolean("full_down", true);
                startOtherActivity(MicunTalkDetailActivity.class, b, false);
                // RESULT_OK is set as soon as any update is opened, so the caller sees OK when
                // this screen later finishes.
                MicunTalkUpdataActivity.this.setResult(RESULT_OK);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    loadUpdates();
                    break;
                default:
                    break;
            }
        } else {
            if (REQUEST_LOGIN == requestCode) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;

            default:
                break;
        }
    }
}
