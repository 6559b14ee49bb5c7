package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.request.FriendListRequest;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.PhoneValidator;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.TaskExecutor;
import com.iss.yimi.util.UserManager;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_MODE_ONE = 1;
    public static final int TYPE_MODE_TWO = 2;
    private final int UPDATE_MSG_WHAT = 10000;
    private final int RECOMMEND_COUNT_MSG = 10001;
    private final int REQUEST_LOGIN = 20000;
    private EditText searchEdit = null;
    private ImageView searchButton = null;
    private String recommendList = null;
    private JSONObject contactsJson = null;
    private boolean needLoadContacts = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_add_friend_activity);
        initViews();
    }

    protected void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(AddFriendActivity.this)) {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
            return;
        }
    }

    private void initViews() {
        setTitle(getString(R.string.mine_add_friend_title));
        setBtnLeft(R.drawable.btn_back, this);


        searchEdit = (EditText) findViewById(R.id.mine_add_friend_edt);

        searchButton = (ImageView) findViewById(R.id.mine_add_friend_search);
        searchButton.setOnClickListener(this);

        findViewById(R.id.recommend).setOnClickListener(this);
        findViewById(R.id.hometown).setOnClickListener(this);
        findViewById(R.id.workmate).setOnClickListener(this);
        findViewById(R.id.nearby).setOnClickListener(this);

        if (needLoadContacts && UserManager.getInstance().hasLoginInfo(AddFriendActivity.this)) {
            needLoadContacts = false;
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    String contacts = readContacts();

                    loadRecommendCount(contacts);
                }
            });
        }
    }

    /**
     * 搜索好友
     */
    private void searchFriend() {
        String mobile = searchEdit.getText().toString().trim();
        if (StringUtils.isEmptyString(mobile)) {
            return;
        }

        final FriendListRequest request = new FriendListRequest();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("flag", "1");
        request.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                if (request != null) {
                    getHandler().sendMessage(getHandler().obtainMessage(UPDATE_MSG_WHAT, request));
                }
            }
        });
    }

    private void loadRecommendCount(String contacts) {
        final FriendListRequest request = new FriendListRequest(false);
        Bundle bundle = new Bundle();
        bundle.putString("mobile", contacts);
        bundle.putString("flag", "1");
        request.request(getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                if (request != null) {
                    getHandler().sendMessage(getHandler().obtainMessage(RECOMMEND_COUNT_MSG, request));
                }
            }
        });
    }

    private String readContacts() {
        contactsJson = new JSONObject();
        StringBuffer sb = new StringBuffer();

        Cursor c = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);

        while (c.moveToNext()) {
            String number = c
                    .getString(0);
            number = number.replace("+", "").replace("-", "")
                    .replace(" ", "");

            if (number.startsWith("86")) {
                number = number.substring(2);
            }

            if (PhoneValidator.isValidMobile(number)) {
                sb.append(",");
                sb.append(number);
            }

            try {
                contactsJson.put(number, c.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (c != null)
            c.close();

        String contacts = sb.toString();
        contacts = contacts.replace("-", "").replace(" ", "");

        if (contacts.startsWith(",")) {
            contacts = contacts.substring(1);
        }

        return contacts;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_MSG_WHAT:
                final FriendListRequest result = (FriendListRequest) msg.obj;
                if (result.verifyLoginAndToast(getApplicationContext())) {
                    ArrayList<JSONObject> itemList = result.getFriendList();
                    if (itemList != null && itemList.size() > 0) {

                        JSONObject friend = itemList.get(0);

                        Bundle bundle = new Bundle();
                        bundle.putString("account", friend.optString("account"));

                        bundle.putString("json", friend.toString());

                        startOtherActivity(UserCenterActivity.class, bundle, false);
                    }
                }
                break;
            case RECOMMEND_COUNT_MSG:
                FriendListRequest recommendRes = (FriendListRequest) msg.obj;
                if (recommendRes.verifyLoginAndNotify(getApplicationContext(), false)) {
                    recommendList = recommendRes.getJson().optString("list");
                    TextView recommendCountTv = (TextView) findViewById(R.id.recommend_friend_num);
                    recommendCountTv.setText(recommendRes.getFriendList().size() + "人");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    TaskExecutor.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            String contacts = readContacts();

                            loadRecommendCount(contacts);
                        }
                    });
                    break;
            }

            return;
        } else if (REQUEST_LOGIN == requestCode) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.mine_add_friend_search:
                searchFriend();
                break;
            case R.id.recommend:
                Bundle bundle = new Bundle();
                bundle.putString("friend", recommendList);
                bundle.putString("contacts", contactsJson.toString());
                startOtherActivity(RecommendListActivity.class, bundle, false);
                break;
            case R.id.hometown:
                if (PrefsStore.getInstance().getBoolean("frist_townsman", true)) {
                    PrefsStore.getInstance().putBoolean("frist_townsman", false);
                    startOtherActivity(TownsmanPromptActivity.class);
                } else {
                    startOtherActivity(TownsmanActivity.class);
                }

                break;
            case R.id.workmate:
                if (PrefsStore.getInstance().getBoolean("frist_workmate", true)) {
                    PrefsStore.getInstance().putBoolean("frist_workmate", false);
                    startOtherActivity(WorkmatePromptActivity.class);
                } else {
                    startOtherActivity(WorkmateActivity.class);
                }
                break;
            case R.id.nearby:
                if (PrefsStore.getInstance().getBoolean("frist_nearby", true)) {
                    // 第一次打开显示新功能界面
                    PrefsStore.getInstance().putBoolean("frist_nearby", false);
                    startOtherActivity(NearbyPromptActivity.class);
                } else {
                    startOtherActivity(NearbyActivity.class);
                }
                break;
        }
    }
}
