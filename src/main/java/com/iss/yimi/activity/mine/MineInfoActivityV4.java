/*
 * Shows the signed-in user's profile on one screen and lets each field be changed, either by
 * opening an editor or picker activity or through an inline date picker and avatar menu. Values
 * come from the User held by UserManager. onActivityResult routes each result by request code and
 * updates the matching view. It then either saves the User locally or sends the change through
 * submitInfo. submitInfo runs AccountInfoOperate, applies the caller's update to the in-memory
 * User only on success, and posts msgSaveInfo so handlerMessage persists it. Avatar changes go
 * through PhotoUtils (pick or camera, then crop), and uploadAvatar posts the file with HttpApi;
 * without login info the screen sends the user to LoginActivity and closes if that does not return
 * RESULT_OK.
 */
package com.iss.yimi.activity.mine;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.DataActivity;
import com.iss.yimi.ProvinceActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.operate.AccountInfoOperate;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.config.ResumeOptions;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.model.User;
import com.iss.yimi.module.CallBackActivity;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.refresh.ResultHolder;
import com.iss.yimi.util.DeviceUtil;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.RegionLookup;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.BoundedDatePickerDialog;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.widget.dialog.LoadingDialog;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;
import com.pelvano.android.core.b.PrefsStore;
import com.pelvano.android.core.ui.annotation.inject.InjectField;

import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class MineInfoActivityV4 extends CallBackActivity implements View.OnClickListener {
    /**
     * Message code base; msgSaveInfo (10001) is the only code handlerMessage acts on.
     */
    private final int msgBase = 10000;
    private final int msgSaveInfo = msgBase + 1;
    /**
     * Request codes run one apart from 20000 (nick name) to 20010 (qiye), so each result in
     * onActivityResult maps to one case; the hard-coded codes 0, 1, 2, 12303, 12306 and 12308 lie
     * outside this range.
     */
    private final int requestNickName = 20000;
    private final int requestQq = requestNickName + 1;
    private final int requestWeibo = requestNickName + 2;
    private final int requestHomeArea = requestNickName + 3;
    private final int requestLiveArea = requestNickName + 4;
    private final int requestHopeArea = requestNickName + 5;
    private final int requestSign = requestNickName + 6;
    private final int requestUserName = requestNickName + 7;
    private final int requestPhone = requestNickName + 8;
    private final int requestLogin = requestNickName + 9;
    private final int requestQiye = requestNickName + 10;
    /**
     * Shared yyyy-MM-dd format: onDateSet formats today with it and isBirthdayValid parses both
     * strings with it, so the comparison ignores the time of day.
     */
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Filled by field injection rather than in onCreate, which is why showLoading and
     * dismissLoading check it for null.
     */
    @InjectField
    public LoadingDialog loadingView;

    private ImageView avatarView = null;
    private TextView nickNameView = null;
    private TextView phoneView = null;
    private TextView birthdayView = null;
    private TextView qiyeView = null;
    private TextView homeAreaView = null;
    private TextView signView = null;
    private TextView qqView = null;
    private TextView weiboView = null;
    private TextView jobStatusView = null;
    private TextView nameView = null;
    private TextView sexView = null;
    private TextView educationView = null;
    private TextView liveAreaView = null;
    private TextView hopeAreaView = null;
    private UserManager userManager = null;
    /**
     * Profile loaded from UserManager; submitInfo's success callbacks and the local edits in
     * onActivityResult change this object, and it is what gets saved back.
     */
    private User user = null;
    /**
     * Decoded from the cropped portrait file before upload, but shown only once the upload reports
     * success.
     */
    private Bitmap photoBitmap;
    /**
     * Kept so that a menu still open can be dismissed before a new one is shown.
     */
    private PopupMenu actionSheet = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_mine_info_activity);
        bindViews();
        initTitleBar();
        bindClickListeners();
        // Only a logged-in user is loaded here; otherwise onResume opens LoginActivity and the
        // views stay empty until its result arrives.
        if (UserManager.getInstance().hasLoginInfo(this)) {
            reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the login check and the badge state are rechecked
        // each time, including after the qiye row has been tapped.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, requestLogin);
        } else {
            PrefsStore prefsStore = PrefsStore.getInstance(this);
            // The new-badge on the qiye row stays visible until the qiye row has been tapped once,
            // which stores true under this key.
            if (!prefsStore.getBoolean("v4_qiye_ic_new_is_used", false)) {
                ((ImageView) findViewById(R.id.user_info_qiye_new)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findViewById(R.id.user_info_qiye_new)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The crop Uri and portrait path live in the PhotoUtils singleton, which does not survive
        // the process being killed while the camera or crop screen is in front; they are saved
        // here only when a crop Uri exists.
        if (PhotoUtils.getInstance().getCropUri() != null) {
            outState.putString("uri", PhotoUtils.getInstance().getCropUri().toString());
            outState.putString("path", PhotoUtils.getInstance().getProtraitPath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // If the bundle holds other state but no "uri" key, Uri.parse receives null and
            // throws; the exception is caught and printed, and the path is then not restored
            // either.
            if (!savedInstanceState.isEmpty()) {
                PhotoUtils.getInstance().setCropUri(Uri.parse(savedInstanceState.getString("uri")));
                PhotoUtils.getInstance().setProtraitPath(savedInstanceState.getString("path"));
                if (savedInstanceState.getString("path") != null) {
                    // The portrait file is rebuilt from the path because case 0 of
                    // onActivityResult uploads getProtraitFile.
                    PhotoUtils.getInstance().setProtraitFile(new File(savedInstanceState.getString("path")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Single entry point for filling the views, used at creation and after a successful login.
     */
    private void reload() {
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Fetched again on each load so that edits saved elsewhere are shown.
        userManager = UserManager.getInstance();
        user = userManager.getUser(getApplicationContext());
        // With no stored user, every view keeps its layout text.
        if (user != null) {
            //头像
            ImageLoader.getInstance().displayImage(MineInfoActivityV4.this, avatarView, user.getAvatar());
            nickNameView.setText(user.getNick_name());
            phoneView.setText(user.getMobile());
            // The set-password action in the title bar is added only when a mobile number is
            // known; its click opens EditLoginPwActivity.
            if (!StringUtils.isEmptyString(user.getMobile()))
                setOperateTxt(getString(R.string.v4_set_password), this);
            birthdayView.setText(user.getBirthday());
            qiyeView.setText(user.getQiye());
            homeAreaView.setText(FormatDataUtils.joinProvinceCity(
                    RegionLookup.getInstance().getProvinceName(user.getHome_province()),
                    RegionLookup.getInstance().getCityName(user.getHome_city())));
            signView.setText(user.getSignature());
            qqView.setText(user.getQq());
            weiboView.setText(user.getWeibo());
            // A tag means a value was already picked on this screen, so reloading does not
            // overwrite it; the tag also supplies the current id for the picker.
            if (jobStatusView.getTag() == null) {
                //求职状态
                jobStatusView.setTag(FormatDataUtils.getListMap(ResumeOptions.jobSearchStatusOptions(), user.getJob_status() - 1));
                jobStatusView.setText(FormatDataUtils.getListString(ResumeOptions.jobSearchStatusOptions(),
                        user.getJob_status() - 1, "name"));
            }
            //姓名
            nameView.setText(user.getUser_name());
            //性别
            if (sexView.getTag() == null) {
                HashMap<String, Object> sexMap = FormatDataUtils.getListMap(ResumeOptions.genderOptionsWithUnknown(), user.getSex());
                // The hint is shown by default and replaced only when an option is found and the
                // stored sex is not 0, so 0 keeps the hint and leaves the tag null.
                sexView.setText(getString(R.string.prompt_select_sex_hint));
                if (sexMap != null && user.getSex() != 0) {
                    sexView.setTag(sexMap);
                    sexView.setText(FormatDataUtils.getMapString(sexMap, "name"));
                }
            }
            if (educationView.getTag() == null) {
                //学历
                HashMap<String, Object> educationMap = FormatDataUtils.getListMap(ResumeOptions.educationOptions(1), user.getEducatioin());
                // Unlike sex, any education value that finds an option, including 0, replaces the
                // hint.
                educationView.setText(getString(R.string.prompt_select_education_hint));
                if (educationMap != null) {
                    educationView.setTag(educationMap);
                    educationView.setText(FormatDataUtils.getMapString(educationMap, "name"));
                }
            }
            liveAreaView.setText(FormatDataUtils.joinProvinceCity(
                    RegionLookup.getInstance().getProvinceName(user.getLive_province()),
                    RegionLookup.getInstance().getCityName(user.getLive_city())));
            // Only a city name is shown here for the hope area, whereas a new pick from the picker
            // shows province and city joined.
            hopeAreaView.setText(RegionLookup.getInstance().getCityName(user.getArea()));
        }
    }

    private void bindClickListeners() {
        // Each row gets this activity as its listener and onClick dispatches by view id; the
        // title-bar buttons are wired by setBtnLeft and setOperateTxt instead.
        findViewById(R.id.user_info_photo).setOnClickListener(this);
        findViewById(R.id.user_info_nick_name).setOnClickListener(this);
        findViewById(R.id.user_info_phone).setOnClickListener(this);
        findViewById(R.id.user_info_birthday).setOnClickListener(this);
        findViewById(R.id.user_info_qiye).setOnClickListener(this);
        findViewById(R.id.user_info_home_area).setOnClickListener(this);
        findViewById(R.id.user_info_sign).setOnClickListener(this);
        findViewById(R.id.user_info_qq).setOnClickListener(this);
        findViewById(R.id.user_info_sina).setOnClickListener(this);
        findViewById(R.id.user_info_status).setOnClickListener(this);
        findViewById(R.id.user_info_name).setOnClickListener(this);
        findViewById(R.id.user_info_sex).setOnClickListener(this);
        findViewById(R.id.user_info_education).setOnClickListener(this);
        findViewById(R.id.user_info_live).setOnClickListener(this);
        findViewById(R.id.user_info_hope_location).setOnClickListener(this);
    }

    /**
     * 绑定view
     */
    private void bindViews() {
        // The avatar ImageView and the value TextViews sit inside the clickable rows wired in
        // bindClickListeners, and loadUserInfo writes to them.
        avatarView = (ImageView) findViewById(R.id.user_info_photo_text);
        nickNameView = (TextView) findViewById(R.id.user_info_nick_name_txt);
        phoneView = (TextView) findViewById(R.id.user_info_phone_txt);
        birthdayView = (TextView) findViewById(R.id.user_info_birthday_txt);
        qiyeView = (TextView) findViewById(R.id.user_info_qiye_txt);
        homeAreaView = (TextView) findViewById(R.id.user_info_home_txt);
        signView = (TextView) findViewById(R.id.user_info_sing_txt);
        qqView = (TextView) findViewById(R.id.user_info_qq_txt);
        weiboView = (TextView) findViewById(R.id.user_info_sina_txt);
        jobStatusView = (TextView) findViewById(R.id.user_info_status_txt);
        nameView = (TextView) findViewById(R.id.user_info_name_txt);
        sexView = (TextView) findViewById(R.id.user_info_sex_txt);
        educationView = (TextView) findViewById(R.id.user_info_education_txt);
        liveAreaView = (TextView) findViewById(R.id.user_info_live_txt);
        hopeAreaView = (TextView) findViewById(R.id.user_info_hope_location_txt);
    }

    private void initTitleBar() {
        setTitle(getResources().getString(R.string.v4_mine_info));
        // The back button also uses this activity as its listener and is handled by the
        // include_title_btn_left case in onClick.
        setBtnLeft(R.drawable.btn_back, this);
    }


    /**
     * Sends the changed fields in info to the server through AccountInfoOperate while the loading
     * view is shown.
     */
    private void submitInfo(Bundle info, final BaseOperate.OperateCallback callback) {
        showLoading();
        final AccountInfoOperate operate = new AccountInfoOperate();
        operate.request(getApplicationContext(), info, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                // Loading is hidden before the outcome is checked, so it closes on both success
                // and failure.
                dismissLoading();
                Handler handler = getHandler();
                if (operate != null) {
                    // The callback runs only when the request succeeded, and before the message is
                    // posted, so the User saved by handlerMessage already carries the new value;
                    // on failure the User is left unchanged.
                    if (operate.isSuccess() && callback != null) {
                        callback.onFinished();
                    }
                    // The operate is posted even on failure so that handlerMessage can run
                    // verifyLoginAndToast on it on the handler's thread.
                    Message message = getHandler().obtainMessage(msgSaveInfo, operate);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 弹出生日选择窗口
     *
     * @param defaultValue 默认日期："1990-01-01"的格式
     */
    private void showBirthdayPicker(String defaultValue) {
        // Builds the start date for the picker and opens a date dialog limited to the range from a
        // fixed minimum to now.
        Calendar calendar = Calendar.getInstance();
        if (StringUtils.isEmptyString(defaultValue)) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            // With no stored birthday, the picker opens on 1990 with today's month and day.
            calendar.set(1990, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // A stored birthday is parsed with the same yyyy-MM-dd pattern, so the picker opens on
            // that day.
            calendar.setTimeInMillis(FormatDataUtils.parseDateMillis("yyyy-MM-dd", defaultValue));
        }
        BoundedDatePickerDialog dialog = new BoundedDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int day_of_month) {
                // Today is formatted and later parsed again so its time of day is dropped; a
                // birthday picked on today's date then compares equal and passes.
                String dateString = dateFormat.format(new Date());
                // DatePicker months start at 0, so month + 1 is written with no zero padding: the
                // first month and fifth day give year-1-5, which the lenient parse in
                // isBirthdayValid still reads.
                String birthDayString = year + "-" + (month + 1) + "-" + day_of_month;
                if (isBirthdayValid(dateString, birthDayString)) {
                    final String birthday = year + "-" + (month + 1) + "-" + day_of_month;
                    // The view shows the new date before the request ends; user.setBirthday runs
                    // only once the request succeeds.
                    birthdayView.setText(birthday);
                    Bundle info = new Bundle();
                    info.putString("birthday", birthday);
                    submitInfo(info, new BaseOperate.OperateCallback() {
                        @Override
                        public void onFinished() {
                            user.setBirthday(birthday);
                        }
                    });
                } else
                    Toast.makeText(MineInfoActivityV4.this, "出生日期不晚于当前时间", Toast.LENGTH_LONG).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog's bounds keep future dates out, and onDateSet checks again: a rejected date
        // shows a toast and nothing is sent.
        dialog.setMaxDate(System.currentTimeMillis());
        dialog.setMinDate(FormatDataUtils.parseDateMillis("yyyy-MM-dd", "1954-01-01"));
        dialog.show();
    }

    /**
     * Returns true when birthday falls on or before today, both in yyyy-MM-dd form; a string that
     * fails to parse is printed and leaves the result false.
     */
    public static boolean isBirthdayValid(String today, String birthday) {
        boolean isValid = false;
        Date now;
        Date myBirthday;
        try {
            now = dateFormat.parse(today);
            myBirthday = dateFormat.parse(birthday);
            if (now.getTime() >= myBirthday.getTime()) {
                isValid = true;
            } else if (now.getTime() <= myBirthday.getTime()) {
                isValid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Opens DataActivity as an option list with request code 12308, passing the id from the
     * current tag so the list can start on it; the 12308 case in onActivityResult takes the
     * choice.
     */
    private void startJobStatusSelect() {
        Bundle params = new Bundle();
        params.putString("title", getString(R.string.resume_intention_status));
        params.putInt("type", 8);//选项
        params.putString("current_data_id",
                FormatDataUtils.getMapString((HashMap<String, String>) jobStatusView.getTag(), "id"));//id
        startOtherActivity(DataActivity.class, params, 12308);
    }

    /**
     * Same flow as startJobStatusSelect, with option type 6 and request code 12306.
     */
    private void startSexSelect() {
        Bundle params = new Bundle();
        params.putString("title", getString(R.string.mine_info_sex_set));
        params.putInt("type", 6);//选项
        params.putString("current_data_id",
                FormatDataUtils.getMapString((HashMap<String, String>) sexView.getTag(), "id"));//id
        startOtherActivity(DataActivity.class, params, 12306);
    }

    /**
     * Same flow again, with option type 3 and request code 12303.
     */
    private void startEducationSelect() {
        Bundle params = new Bundle();
        params.putString("title", getString(R.string.mine_info_education_set));
        params.putInt("type", 3); // 选项
        params.putString("current_data_id",
                FormatDataUtils.getMapString((HashMap<String, String>) educationView.getTag(), "id"));// id
        startOtherActivity(DataActivity.class, params, 12303);
    }

    @Override
    public void onClick(View v) {
        // The text fields reuse NickEditActivity, told apart by the type extra (1 nick name, 2
        // name, 3 qq, 4 weibo), each with its own request code so the result lands in the right
        // case.
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                this.finish();
                break;
            case R.id.user_info_photo:
                // The option order matters: position 0 is the album and 1 the camera, matching the
                // ids tested in showAvatarPicker.
                showAvatarPicker(v, new String[]{getString(R.string.myinfo_erweima_card_from_album),
                        getString(R.string.myinfo_erweima_card_from_camera)});
                break;
            case R.id.user_info_nick_name:
                Bundle params = new Bundle();
                params.putInt("type", 1);
                params.putString("title", getString(R.string.mine_detail_nick_name));
                params.putString("content", nickNameView.getText().toString().trim());
                startOtherActivity(NickEditActivity.class, params, requestNickName);
                break;
            case R.id.include_title_txt_right:
                startOtherActivity(EditLoginPwActivity.class);
                break;
            case R.id.user_info_phone:
                startOtherActivity(FirstVerifyMobileActivity.class, null, requestPhone);
                break;
            case R.id.user_info_qiye:
                // Tapping the qiye row stores the flag that hides the new-badge the next time
                // onResume runs.
                PrefsStore prefsStore = PrefsStore.getInstance(this);
                if (!prefsStore.getBoolean("v4_qiye_ic_new_is_used", false)) {
                    prefsStore.putBoolean("v4_qiye_ic_new_is_used", true);
                }
                params = new Bundle();
                params.putString("title", getString(R.string.mine_detail_qiye));
                params.putString("content", user.getQiye());
                params.putString("content_id", user.getQiyeId());
                startOtherActivity(QiyeEditActivity.class, params, requestQiye);
                break;
            case R.id.user_info_birthday:
                // An empty birthday makes the picker fall back to its default year.
                showBirthdayPicker(user.getBirthday());
                break;
            case R.id.user_info_home_area:
                params = new Bundle();
                params.putString("title", getString(R.string.mine_info_current_address_set));
                params.putString("current_province_id", user.getHome_province());
                params.putString("current_city_id", user.getHome_city());
                startOtherActivity(ProvinceActivity.class, params, requestHomeArea);
                break;
            case R.id.user_info_sign:
                params = new Bundle();
                params.putString("title", getString(R.string.mine_detail_sign));
                params.putString("content", signView.getText().toString().trim());
                startOtherActivity(MineSingEditActivity.class, params, requestSign);
                break;
            case R.id.user_info_qq:
                params = new Bundle();
                params.putInt("type", 3);
                params.putString("title", getString(R.string.mine_detail_qq));
                params.putString("content", qqView.getText().toString().trim());
                startOtherActivity(NickEditActivity.class, params, requestQq);
                break;
            case R.id.user_info_sina:
                params = new Bundle();
                params.putInt("type", 4);
                params.putString("title", getString(R.string.mine_detail_sina));
                params.putString("content", weiboView.getText().toString().trim());
                startOtherActivity(NickEditActivity.class, params, requestWeibo);
                break;
            case R.id.user_info_status:
                startJobStatusSelect();
                break;
            case R.id.user_info_name:
                params = new Bundle();
                params.putInt("type", 2);
                params.putString("title", getString(R.string.mine_info_name));
                params.putString("content", nameView.getText().toString().trim());
                startOtherActivity(NickEditActivity.class, params, requestUserName);
                break;
            case R.id.user_info_sex:
                startSexSelect();
                break;
            case R.id.user_info_education:
                startEducationSelect();
                break;
            case R.id.user_info_live:
                params = new Bundle();
                params.putString("title", getString(R.string.mine_info_current_address_set));
                params.putString("current_province_id", user.getLive_province());
                params.putString("current_city_id", user.getLive_city());
                startOtherActivity(ProvinceActivity.class, params, requestLiveArea);
                break;
            case R.id.user_info_hope_location:
                params = new Bundle();
                params.putString("title", getString(R.string.mine_info_hope_location));
                // The hope area stores only a city id, so its province is found through the city's
                // father; an unknown city passes an empty province id.
                City city = RegionLookup.getInstance().findCityById(user.getArea());
                params.putString("current_province_id", city != null ? city.getFather() : "");
                params.putString("current_city_id", user.getArea());
                startOtherActivity(ProvinceActivity.class, params, requestHopeArea);
                break;
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case msgSaveInfo:
                AccountInfoOperate operate = (AccountInfoOperate) msg.obj;
                if (operate.verifyLoginAndToast(getApplicationContext())) {
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, except that a failed login closes the screen,
        // since nothing can be shown without a user.
        if (resultCode != RESULT_OK) {
            if (requestCode == requestLogin) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            //更换头像
            case 0:
                if (data != null) {
                    // Without an SD card the crop result comes back as a bitmap in the data extra
                    // and is written out through saveBitmapAsUri; in both cases the portrait path
                    // is then scanned, decoded and uploaded.
                    if (!DeviceUtil.hasSdCard()) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
                            PhotoUtils.getInstance().saveBitmapAsUri(this, bitmap);
                        }
                    }
                    PhotoUtils.getInstance().scanMediaFile(this, PhotoUtils.getInstance().getProtraitPath());
                    // Decoded now but put on avatarView only by refreshSuccessCallback, after the
                    // upload succeeds.
                    photoBitmap = BitmapFactory.decodeFile(PhotoUtils.getInstance().getProtraitPath());
                    uploadAvatar(PhotoUtils.getInstance().getProtraitFile());
                }
                break;
            // Text edits from the editor screens are written only to the local User and saved;
            // this screen sends no request for them.
            case requestNickName:
                if (data != null) {
                    String content = data.getStringExtra("request_content");
                    nickNameView.setText(content);
                    user.setNick_name(content);
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    setResult(RESULT_OK);
                }
                break;
            // The qiye name and its id both come back and are kept together on the User.
            case requestQiye:
                if (data != null) {
                    String qiye = data.getStringExtra("request_content");
                    String qiye_id = data.getStringExtra("request_content_id");
                    qiyeView.setText(qiye);
                    user.setQiye(qiye);
                    user.setQiyeId(qiye_id);
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    setResult(RESULT_OK);
                }
                break;
            case requestQq:
                if (data != null) {
                    String content = data.getStringExtra("request_content");
                    qqView.setText(content);
                    user.setQq(content);
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    setResult(RESULT_OK);
                }
                break;
            case requestWeibo:
                if (data != null) {
                    String content = data.getStringExtra("request_content");
                    weiboView.setText(content);
                    user.setWeibo(content);
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    setResult(RESULT_OK);
                }
                break;
            case 12306:// 性别
                if (data != null) {
                    // The picked option map becomes the tag, so loadUserInfo will not overwrite it
                    // and the next picker opens on it.
                    HashMap<String, String> dataMap = (HashMap<String, String>) data
                            .getSerializableExtra("data");
                    sexView.setTag(dataMap);
                    final String name = FormatDataUtils.getMapString(dataMap, "name");
                    final String id = FormatDataUtils.getMapString(dataMap, "id");
                    sexView.setText(name);
                    Bundle info = new Bundle();
                    info.putString("sex", id);
                    submitInfo(info, new BaseOperate.OperateCallback() {
                        @Override
                        public void onFinished() {
                            // Converted to int for the User only after the server accepts the
                            // change.
                            user.setSex(Integer.valueOf(id));
                        }
                    });
                }
                break;
            case 12303:// 学历
                if (data != null) {
                    HashMap<String, String> dataMap = (HashMap<String, String>) data
                            .getSerializableExtra("data");
                    educationView.setTag(dataMap);
                    final String name = FormatDataUtils.getMapString(dataMap, "name");
                    final String id = FormatDataUtils.getMapString(dataMap, "id");
                    educationView.setText(name);
                    Bundle info = new Bundle();
                    info.putString("education", id);
                    submitInfo(info, new BaseOperate.OperateCallback() {
                        @Override
                        public void onFinished() {
                            user.setEducatioin(Integer.valueOf(id));
                        }
                    });
                }
                break;
            case 12308://求职状态
                if (data != null) {
                    HashMap<String, String> dataMap = (HashMap<String, String>) data
                            .getSerializableExtra("data");
                    jobStatusView.setTag(dataMap);
                    final String name = FormatDataUtils.getMapString(dataMap, "name");
                    final String id = FormatDataUtils.getMapString(dataMap, "id");
                    jobStatusView.setText(name);
                    Bundle info = new Bundle();
                    info.putString("job_status", id);
                    submitInfo(info, new BaseOperate.OperateCallback() {
                        @Override
                        public void onFinished() {
                            user.setJob_status(Integer.valueOf(id));
                        }
                    });
                }
                break;
            case requestUserName:
                if (data != null) {
                    String content = data.getStringExtra("request_content");
                    nameView.setText(content);
                    user.setUser_name(content);
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    setResult(RESULT_OK);
                }
                break;
            case requestLiveArea:
                if (data != null) {
                    City city = (City) data.getSerializableExtra("city");
                    Province province = (Province) data.getSerializableExtra("province");
                    // Both city and province must be present; otherwise the result is dropped and
                    // nothing is sent.
                    if (city != null && province != null) {
                        final String provinceId = province.getProvinceID();
                        final String cityId = city.getCityID();
                        final String provinceName = province.getProvince();
                        final String cityName = city.getCity();
                        liveAreaView.setText(FormatDataUtils.joinProvinceCity(provinceName, cityName));
                        Bundle info = new Bundle();
                        info.putString("live_province", provinceId);
                        info.putString("live_city", cityId);
                        // The live-area request carries an extra operation_type of "0" that the
                        // home-area request does not.
                        info.putString("operation_type", "0");
                        submitInfo(info, new BaseOperate.OperateCallback() {
                            @Override
                            public void onFinished() {
                                user.setLive_province(provinceId);
                                user.setLive_city(cityId);
                            }
                        });
                    }
                }
                break;
            case requestHomeArea:
                if (data != null) {
                    City city = (City) data.getSerializableExtra("city");
                    Province province = (Province) data.getSerializableExtra("province");
                    if (city != null && province != null) {
                        final String provinceId = province.getProvinceID();
                        final String cityId = city.getCityID();
                        homeAreaView.setText(FormatDataUtils.joinProvinceCity(province.getProvince(), city.getCity()));
                        Bundle info = new Bundle();
                        info.putString("home_province", provinceId);
                        info.putString("home_city", cityId);
                        // On success, both the home province and the home city are stored on the
                        // User.
                        submitInfo(info, new BaseOperate.OperateCallback() {
                            @Override
                            public void onFinished() {
                                user.setHome_province(provinceId);
                                user.setHome_city(cityId);
                            }
                        });
                    }
                }
                break;
            case requestHopeArea:
                if (data != null) {
                    City city = (City) data.getSerializableExtra("city");
                    Province province = (Province) data.getSerializableExtra("province");
                    if (city != null && province != null) {
                        final String provinceId = province.getProvinceID();
                        final String areaId = city.getCityID();
                        // Only the city id is sent, as target_area, and only it is stored on the
                        // User, though the view shows province and city.
                        hopeAreaView.setText(FormatDataUtils.joinProvinceCity(province.getProvince(), city.getCity()));
                        Bundle info = new Bundle();
                        info.putString("target_area", areaId);
                        submitInfo(info, new BaseOperate.OperateCallback() {
                            @Override
                            public void onFinished() {
                                user.setArea(areaId);
                            }
                        });
                    }
                }
                break;
            case requestSign:
                if (data != null) {
                    String content = data.getStringExtra("request_content");
                    signView.setText(content);
                    user.setSignature(content);
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    setResult(RESULT_OK);
                }
                break;
            case 2:
                BitmapCache.getInstance().clearAll();
                ArrayList<ImageItem> imageItems = data.getParcelableArrayListExtra("RESULT_DATA");
                if (imageItems != null) {
                    // The picked list may hold several items; the loop starts a 150 by 150 crop
                    // for the first one and breaks, so the rest are ignored.
                    for (ImageItem imageItem : imageItems) {
                        PhotoUtils.getInstance().startCropActivityFromPath(MineInfoActivityV4.this, imageItem.getImagePath(), 150, 150);
                        //仅一张图片
                        break;
                    }
                }
                break;
            case 1:
                // Starts a 150 by 150 crop on the Uri kept in PhotoUtils, which
                // onRestoreInstanceState may have restored.
                PhotoUtils.getInstance().startCropActivity(this, PhotoUtils.getInstance().getCropUri(), 150, 150);
                break;
            case requestPhone:
                // The User is reloaded from UserManager instead of being read from data, replacing
                // the field user, and the new mobile number comes from it.
                user = UserManager.getInstance().getUser(this);
                if (user != null) {
                    phoneView.setText(user.getMobile());
                    if (!StringUtils.isEmptyString(user.getMobile()))
                        setOperateTxt(getString(R.string.v4_set_password), this);
                }
                break;
            case requestLogin:
                // After a successful login the views are filled for the first time, since onCreate
                // skipped loading.
                reload();
                break;
        }
    }


    /**
     * 上传头像
     *
     * @param newPhotoFile 照片文件
     */
    private void uploadAvatar(File newPhotoFile) {
        // Uploads against the field user, so the avatar URL lands on the same object the rest of
        // the screen saves.
        uploadAvatar(newPhotoFile, user);
    }

    @Override
    public void refreshSuccessCallback(ResultHolder restultHolder) {
        if (restultHolder != null) {
            if ("ok".equals(restultHolder.getResult())) {
                City city = (City) homeAreaView.getTag(R.id.tag_home_city);
                Province province = (Province) homeAreaView.getTag(R.id.tag_home_province);
                if (city != null && province != null) {
                    homeAreaView.setText(province.getProvince() + " " + city.getCity());
                }
                Toast.makeText(getApplicationContext(), R.string.mine_info_modify_success, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), R.string.mine_info_modify_fail, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getApplicationContext(), R.string.mine_info_modify_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshFailCallback() {
        // Shared failure path for the avatar upload: a file that cannot be opened, a non-ok
        // result, a network error or a request failure.
        Toast.makeText(getApplicationContext(), R.string.mine_info_modify_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshSuccessCallback() {
        // Shows the bitmap decoded in case 0 of onActivityResult; it is null if the file could not
        // be decoded.
        avatarView.setImageBitmap(photoBitmap);
    }

    @Override
    public void showLoading() {
        if (loadingView != null)
            loadingView.showProgress();
    }

    @Override
    public void dismissLoading() {
        if (loadingView != null)
            loadingView.hideProgress();
    }

    /**
     * Builds a popup whose item ids are the array positions of values, closes any sheet still
     * showing, then opens the new one at parentView.
     */
    public void showAvatarPicker(View parentView, String[] values) {
        ArrayList<PopupMenu.MenuItem2> values2 = new ArrayList<PopupMenu.MenuItem2>();
        for (int i = 0, n = values.length; i < n; i++) {
            PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
            item.setValue(values[i]);
            item.setId(i);
            values2.add(item);
        }
        if (actionSheet != null && actionSheet.isShowing())
            actionSheet.dismiss();
        actionSheet = new PopupMenu(this);
        actionSheet.show(parentView, values2);
        actionSheet
                .setIOnClickListener(new PopupMenu.MenuItemClickListener() {
                    @Override
                    public void onItemClick(View parent, PopupMenu.MenuItem2 item) {
                        // Ids 0 and 1 start the album pick or the camera; any other id does
                        // nothing.
                        if (item.getId() == 0) {
                            PhotoUtils.getInstance().startImagePick(MineInfoActivityV4.this);
                        } else if (item.getId() == 1)
                            PhotoUtils.getInstance().startActionCamera(MineInfoActivityV4.this);
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param newPhotoFile 照片文件
     */
    public void uploadAvatar(File newPhotoFile, final User user) {
        // Posts the file as the avatar field; a file that cannot be opened fails at once, without
        // a request.
        AjaxParams params = new AjaxParams();
        try {
            params.put("avatar", newPhotoFile);
        } catch (FileNotFoundException e) {
            refreshFailCallback();
            return;
        }
        HttpApi.post(ApiUrls.getAvatarUrl(), params, new ApiCallback() {


            @Override
            public void onStart() {
                //显示加载框
                super.onStart();
                showLoading();

            }

            @Override
            public void onCustomerError(Object t) {
                super.onCustomerError(t);
                // This path only hides the loading view and shows no failure toast, unlike the
                // network-error and failure paths.
                dismissLoading();
            }

            @Override
            public void onCustomerSuccess(Object t) {
                super.onCustomerSuccess(t);
                String result = null;
                String url = null;
                try {
                    // The response is read as a JSON string with result and txt_msg; a parse error
                    // is printed and leaves result null, which takes the failure branch.
                    JSONObject json = new JSONObject((String) t);
                    result = (String) json.get("result");
                    url = (String) json.get("txt_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result != null && "ok".equals(result)) {
                    // The new URL is stored with the user, so the other screens show it.
                    user.setAvatar(url);
                    UserManager.getInstance().saveUser(getApplicationContext(), user);
                    refreshSuccessCallback();
                } else
                    refreshFailCallback();
                // The loading view is hidden after either branch.
                dismissLoading();
            }

            @Override
            public void showNetworkError() {
                super.showNetworkError();
                dismissLoading();
                refreshFailCallback();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissLoading();
                refreshFailCallback();
            }
        });
    }
}
