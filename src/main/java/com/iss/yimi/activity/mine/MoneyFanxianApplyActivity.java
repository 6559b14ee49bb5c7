/*
 * Collects three identity photos for a loan (card front, card back, and the user holding the
 * card), uploads them and moves on to the next step. setUpPage loads the saved info from the
 * server, and the reply comes back as a handler message. showInfo then shows any server images,
 * builds one validator per required photo and wraps them in a ButtonStateController that guards
 * the apply button. Tapping a photo opens a two-item menu that starts the album or camera with a
 * request code made of the photo's slot code plus a source digit, and onActivityResult splits that
 * code with two masks to store the new Photo. The three Photo fields are the shared state:
 * validators test them, doCommit uploads their thumbnail files and onSaveInstanceState keeps their
 * paths across re-creation.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FileNameUtil;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.PopupMenu;
import com.pelvano.android.core.ToastUtil;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Photo step screen that listens for its own clicks, so onClick dispatches on view id for the back
 * button, the three photo views and the apply button.
 */
public class MoneyFanxianApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 请求登录
     */
    private final int requestLogin = 20200;


    /**
     * 请求下一步
     */
    private final int requestNext = 20201;


    /**
     * Handler message code posted when the person-info request finishes; the message carries the
     * BaseOperate holding the reply.
     */
    private final int msgInfoLoaded = 20202;


    // =========== 初始化信息 ==================== //

    String loanId = null;

    /**
     * Chooses the screen opened after a successful upload in commit: 4 and 2 go to further apply
     * steps, 0 to the success page. showInfo reads it from next_page and uses 4 when the key is
     * missing.
     */
    int nextPage = 0;

    /**
     * False when the server reports per_status 1; the two card views then open no menu when
     * tapped.
     */
    boolean canEditPhotos = true;

    int maxPhotos = 10;
    // 申请按钮
    private View applyButton = null;

    /**
     * Created anew by each showInfo call, so it is null until the first reply arrives, and every
     * performClick on it is guarded by a null check. Calling performClick with a photo view after
     * that photo field changes lets it re-run its checks.
     */
    ButtonStateController requiredPhotoListener;

    // =========== 证件照信息 ==================== //

    private ImageView cardBackView = null;
    /**
     * Each Photo field stays null until a picture is restored, loaded from the server or picked;
     * the validators test for non-null and doCommit uploads only the non-null ones.
     */
    private Photo cardBackPhoto = null;
    private ImageView cardFrontView = null;
    private Photo cardFrontPhoto = null;
    private ImageView idHoldView = null;

    private TextView moneyDesc = null;

    private Photo idHoldPhoto = null;



    // =========== 照片信息 ==================== //

    /**
     * 请求代码的掩码，从请求代码中获取真实的请求值。
     */
    private int codeMask = 0x7FFFFFF0;

    /**
     * 请求来源的掩码（1 拍照，2 相册）。
     */
    private int sourceMask = 0x0F;

    /**
     * Slot codes whose lowest four bits are zero, so a source digit can be added and later
     * recovered: CODE_CARD_FRONT + 2 is 20002, 20002 & sourceMask gives 2, and 20002 & codeMask
     * gives back 20000.
     */
    public final static int CODE_CARD_BACK = 0x2710;
    public final static int CODE_CARD_FRONT = 0x4E20;

    public final static int CODE_ID_HOLD = 0x9C40;


    /**
     * 当前选择的bitmap。
     */
    private Bitmap currentBitmap;


    /**
     * 拍照或者选择的菜单。
     */
    private PopupMenu photoPickerDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_money_fanxian_apply_activity);
        setUpPage();

        // The saved values are thumbnail paths, and createPhotoFromPath reuses those existing
        // thumb_ files instead of making new ones; showInfo then shows a restored photo in place
        // of the server image.
        if (savedInstanceState != null) {

            String cardFront = savedInstanceState.getString("card_front_photo");
            if (!StringUtils.isBlank(cardFront)) {
                cardFrontPhoto = createPhotoFromPath(cardFront);
            }

            String cardBack = savedInstanceState.getString("card_back_photo");
            if (!StringUtils.isBlank(cardBack)) {
                cardBackPhoto = createPhotoFromPath(cardBack);
            }


            String idHold = savedInstanceState.getString("id_hold_photo");
            if (!StringUtils.isBlank(idHold)) {
                idHoldPhoto = createPhotoFromPath(idHold);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the thumbnail path of each chosen photo is kept, under the same keys that onCreate
        // reads back.
        if (cardFrontPhoto != null) {
            outState.putString("card_front_photo", cardFrontPhoto.getThumbnail_img());
        }

        if (cardBackPhoto != null) {
            outState.putString("card_back_photo", cardBackPhoto.getThumbnail_img());
        }

        if (idHoldPhoto != null) {
            outState.putString("id_hold_photo", idHoldPhoto.getThumbnail_img());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without login info the login screen opens with requestLogin; onActivityResult finishes
        // this screen if login is cancelled and reloads the info if it succeeds.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, requestLogin);
        }
    }

    private void setUpPage() {
        setTitle("提前奖励");
        setBtnLeft(R.drawable.btn_back, this);
        bindViews();
        // loan_id is optional; when it is absent loanId stays null, loadInfo sends no loan_id and
        // the apply click puts a null value in the map.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loanId = extras.getString("loan_id");
        }
        loadInfo();
    }


    /**
     * 绑定视图。
     */
    private void bindViews() {
        cardBackView = (ImageView) findViewById(R.id.card_back);
        applyButton = findViewById(R.id.zhouxin_apply);
        cardFrontView = (ImageView) findViewById(R.id.card_front);
        moneyDesc = (TextView) findViewById(R.id.money_desc);
        idHoldView = (ImageView) findViewById(R.id.card_id_hold);
    }


    /**
     * 加载认证信息。
     */
    private void loadInfo() {
        Bundle params = new Bundle();
        // A blank id is left out of the request rather than sent empty.
        if (!StringUtils.isBlank(loanId)) {
            params.putString("loan_id", loanId);
        }
        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getPersonInfoUrl(), params, new BaseOperate.OperateCallback() {

            @Override
            public void onFinished() {
                // onFinished hands the operate object to the handler, so showInfo runs from
                // handlerMessage instead of inside the network callback.
                getHandler().sendMessage(getHandler().obtainMessage(msgInfoLoaded, operate));
            }
        });
    }

    /**
     * 数据加载完成。
     *
     * @param msg 传过来的消息。
     */
    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {

            case msgInfoLoaded:
                BaseOperate operate = (BaseOperate) msg.obj;
                // showInfo runs only when verifyLoginAndToast accepts the reply, and any exception
                // it throws is dropped here.
                if (operate.verifyLoginAndToast(this)) {
                    JSONObject json = operate.getJson();
                    try {
                        showInfo(json);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }


    /**
     * 绑定监听器。
     */
    private void bindClickListeners() {
        // Bound only at the end of showInfo, so the photo views ignore taps until the first reply
        // has been shown.
        cardBackView.setOnClickListener(this);
        cardFrontView.setOnClickListener(this);
        idHoldView.setOnClickListener(this);
    }


    /**
     * 展示信息。
     *
     * @param json 认证的Json信息。
     */
    void showInfo(JSONObject json) throws Exception {
        // per_status 1 marks the info as locked: photos cannot be edited, the two card photos get
        // no validators and the customer service block is shown.
        int status = json.optInt("per_status", 0);
        nextPage = json.optInt("next_page", 4);
        // 不让编辑
        canEditPhotos = (status != 1 ? true : false);
        // Directory for downloaded server images, each cached under a hashed form of its URL.
        String tmpDir = FileUtils.getInstance().getDirPath(
                MoneyFanxianApplyActivity.this, "/YIMI/cache/img/");
        ArrayList<ValidateItem> items = new ArrayList<ValidateItem>();
        try {
            String name = json.optString("idcard_front");
            // 设置并保存到本地缓存
            if (cardFrontPhoto != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(cardFrontPhoto.getThumbnail_img());
                cardFrontView.setImageBitmap(bitmap);
                if (requiredPhotoListener != null) {
                    requiredPhotoListener.performClick(cardFrontView);
                }

            } else {
                final String cacheName = tmpDir + FileUtils.getInstance().hashName(name);
                // The view is tagged with the URL so the callback applies the image only while the
                // tag still holds that URL and a drawable came back. Only then is cardFrontPhoto
                // set, built from the cache file path.
                cardFrontView.setTag(name);
                ImageLoader.getInstance().loadBitmap(
                        MoneyFanxianApplyActivity.this, name,
                        cacheName, new ImageLoader.DrawableCallback() {
                            @Override
                            public void onDrawableLoaded(Drawable d,
                                                         String imgUrl) {
                                if (imgUrl.equals(cardFrontView.getTag()) && d != null) {
                                    cardFrontView.setImageDrawable(d);
                                    cardFrontPhoto = createPhotoFromPath(cacheName);
                                    if (requiredPhotoListener != null) {
                                        requiredPhotoListener.performClick(cardFrontView);
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // Registered in finally, so the validator exists even if loading the image threw;
            // skipped when status is 1.
            if (status != 1) {
                ValidateItem.Validator validator = new ValidateItem.Validator() {

                    @Override
                    public boolean validate(View view) {
                        return cardFrontPhoto != null;
                    }

                };
                ValidateHelper.addItem(items, cardFrontView, validator);
            }
        }
        // 身份证反面
        try {
            // Same steps as the front card, for the back card and its idcard_back URL.
            String name = json.optString("idcard_back");
            // 设置并保存到本地缓存
            if (cardBackPhoto != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(cardBackPhoto.getThumbnail_img());
                cardBackView.setImageBitmap(bitmap);
                if (requiredPhotoListener != null) {
                    requiredPhotoListener.performClick(cardBackView);
                }

            } else {

                final String cacheName = tmpDir + FileUtils.getInstance().hashName(name);
                cardBackView.setTag(name);
                ImageLoader.getInstance().loadBitmap(
                        MoneyFanxianApplyActivity.this, name,
                        cacheName, new ImageLoader.DrawableCallback() {
                            @Override
                            public void onDrawableLoaded(Drawable d,
                                                         String imgUrl) {
                                if (imgUrl.equals(cardBackView.getTag()) && d != null) {
                                    cardBackView.setImageDrawable(d);
                                    cardBackPhoto = createPhotoFromPath(cacheName);
                                    if (requiredPhotoListener != null) {
                                        requiredPhotoListener.performClick(cardBackView);
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (status != 1) {
                ValidateItem.Validator validator = new ValidateItem.Validator() {

                    @Override
                    public boolean validate(View view) {
                        return cardBackPhoto != null;
                    }

                };
                ValidateHelper.addItem(items, cardBackView, validator);
            }
        }

        // 手持身份证
        try {
            // Same steps again for the photo of the user holding the card, read from per_pic.
            String name = json.optString("per_pic");
            // 设置并保存到本地缓存
            if (idHoldPhoto != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(idHoldPhoto.getThumbnail_img());
                idHoldView.setImageBitmap(bitmap);
                if (requiredPhotoListener != null) {
                    requiredPhotoListener.performClick(idHoldView);
                }

            } else {

                final String cacheName = tmpDir + FileUtils.getInstance().hashName(name);
                idHoldView.setTag(name);
                ImageLoader.getInstance().loadBitmap(
                        MoneyFanxianApplyActivity.this, name,
                        cacheName, new ImageLoader.DrawableCallback() {
                            @Override
                            public void onDrawableLoaded(Drawable d,
                                                         String imgUrl) {
                                if (imgUrl.equals(idHoldView.getTag()) && d != null) {
                                    idHoldView.setImageDrawable(d);
                                    idHoldPhoto = createPhotoFromPath(cacheName);
                                    if (requiredPhotoListener != null) {
                                        requiredPhotoListener.performClick(idHoldView);
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // Unlike the two card validators, this one is added whatever the status, so the apply
            // button still requires this photo when the info is locked.
            ValidateItem.Validator validator = new ValidateItem.Validator() {

                @Override
                public boolean validate(View view) {
                    return idHoldPhoto != null;
                }

            };
            ValidateHelper.addItem(items, idHoldView, validator);
            // Null on the first load; on a later load, such as after login, the previous
            // controller is told about the apply button before it is replaced below.
            if (requiredPhotoListener != null) {
                requiredPhotoListener.performClick(applyButton);
            }
        }

        moneyDesc.setText(json.optString("model"));
        // Shows the device's current date, formatted as year-month-day with dashes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        ((TextView)findViewById(R.id.money_desc_date)).setText(format.format(new Date()));

        // The controller gets the button, this activity and every validator gathered above, and
        // becomes the apply button's click listener.
        requiredPhotoListener = new ButtonStateController(applyButton, this,
                items);
        applyButton.setOnClickListener(requiredPhotoListener);


        if (status == 1) {
            findViewById(R.id.kefu_con).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.kefu_tel);
            // Styled only when the text is a Spannable: the link colour is set, and the last 13
            // characters get a NoUnderlineSpan.
            if (textView.getText() instanceof Spannable) {
                NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
                Spannable spannable = (Spannable) textView.getText();
                textView.setLinkTextColor(getResources().getColor(R.color.v3_green));
                spannable.setSpan(noUnderlineSpan, spannable.length() - 13, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            findViewById(R.id.kefu_con).setVisibility(View.GONE);
        }

        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;

            case R.id.card_front:
                // Card views open the menu only while editing is allowed. The order of the two
                // strings fixes the item ids used in showPhotoMenu: 0 for the album and 1 for the
                // camera.
                if (canEditPhotos) {
                    showPhotoMenu(v, new String[]{getString(R.string.myinfo_erweima_card_from_album),
                            getString(R.string.myinfo_erweima_card_from_camera)});
                }
                break;

            case R.id.card_back:
                if (canEditPhotos) {
                    showPhotoMenu(v, new String[]{getString(R.string.myinfo_erweima_card_from_album),
                            getString(R.string.myinfo_erweima_card_from_camera)});
                }
                break;

            case R.id.zhouxin_apply:
                // Only loan_id goes into the form fields; doCommit adds the photos as files.
                Map<String, String> map = new HashMap<String, String>();
                map.put("loan_id", loanId);
                doCommit(map);
                break;

            case R.id.card_id_hold:
                // This view opens the menu without checking canEditPhotos.
                showPhotoMenu(v, new String[]{getString(R.string.myinfo_erweima_card_from_album),
                        getString(R.string.myinfo_erweima_card_from_camera)});
                break;

        }
    }

    /**
     * 处理申请。
     */
    public void doCommit(Map<String, String> param) {
        // Each chosen photo is sent as its thumbnail file, under the same key showInfo read its
        // URL from. A FileNotFoundException leaves that field out.
        AjaxParams pmap = new AjaxParams(param);

        if (cardFrontPhoto != null) {
            try {
                pmap.put("idcard_front", new File(cardFrontPhoto.getThumbnail_img()));
            } catch (FileNotFoundException e) {

            }
        }
        if (cardBackPhoto != null) {
            try {
                pmap.put("idcard_back", new File(cardBackPhoto.getThumbnail_img()));
            } catch (FileNotFoundException e) {

            }
        }

        if (idHoldPhoto != null) {
            try {
                pmap.put("per_pic", new File(idHoldPhoto.getThumbnail_img()));
            } catch (FileNotFoundException e) {

            }
        }
        // Success calls commit(1); a network error or any failure calls commit(0) after the base
        // handling.
        HttpApi.post(ApiUrls.getSubmitPersonInfoUrl(), pmap, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCustomerSuccess(Object obj) {
                // 处理返回的来的数据
                commit(1);
            }

            @Override
            public void showNetworkError() {
                super.showNetworkError();
                commit(0);
            }

            @Override
            public void onFailure(Throwable t, int errorCode, String strMsg) {
                super.onFailure(t, errorCode, strMsg);
                commit(0);
            }
        });
    }


    /**
     * 提交成功。
     */
    public void commit(int status) {

        // The nextPage checks are separate ifs: 4 opens the third step, 2 the second step and 0
        // the success page, and any other value opens nothing. Each one uses requestNext, so an OK
        // result from that screen finishes this one too.
        if (1 == status) {
            if (nextPage == 4) {
                Bundle b = new Bundle();
                b.putString("loan_id", loanId);
                startOtherActivity(MoneyFanxianApplyIIIActivity.class, b,requestNext);
            }
            if (nextPage == 2) {
                Bundle b = new Bundle();
                b.putString("loan_id", loanId);
                startOtherActivity(MoneyFanxianApplyIIActivity.class, b,requestNext);
            }
            // 跳转到申请成功页
            else if (nextPage == 0) {
                startOtherActivity(MoneyFanxianApplySuccessActivity.class, null,requestNext);
            }

        } else if (status == 0) {
            // A failed upload shows a toast and re-enables the operate text so the user can try
            // again.
            ToastUtil.toastMsg("申请失败!");
            setOperateTxtEnable(true);
        }
    }


    /**
     * 展示选择照片的菜单。
     *
     * @param anchor   目标组件。
     * @param pickType 拾取的类型。
     */
    public void showPhotoMenu(final View anchor, String[] pickType) {

        // Menu ids are the positions in pickType, starting at 0.
        ArrayList<PopupMenu.MenuItem2> data = new ArrayList<PopupMenu.MenuItem2>();
        int i = 0;
        for (String value : pickType) {
            PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
            item.setValue(value);
            item.setId(i);
            data.add(item);
            i++;
        }

        // A menu still showing is dismissed before a new one replaces it, so only one is open at a
        // time.
        if (photoPickerDialog != null && photoPickerDialog.isShowing()) {
            photoPickerDialog.dismiss();
        }

        photoPickerDialog = new PopupMenu(this);
        photoPickerDialog.show(anchor, data);
        photoPickerDialog.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(View view, PopupMenu.MenuItem2 item) {
                // The anchor view picks the slot code and the item id picks the source digit added
                // to it: 2 for the album, 1 for the camera. For example, the back card from the
                // camera uses 10001.
                int id = item.getId();
                // 从相册选取（请求代码 + 2）
                if (id == 0) {
                    if (anchor.getId() == cardBackView.getId()) { // 反面
                        PhotoUtils.getInstance().startImagePickForResult(MoneyFanxianApplyActivity.this, CODE_CARD_BACK + 2);
                    } else if (anchor.getId() == cardFrontView.getId()) { // 正面
                        PhotoUtils.getInstance().startImagePickForResult(MoneyFanxianApplyActivity.this, CODE_CARD_FRONT + 2);
                    } else if (anchor.getId() == idHoldView.getId()) { // 手持身份证
                        PhotoUtils.getInstance().startImagePickForResult(MoneyFanxianApplyActivity.this, CODE_ID_HOLD + 2);
                    }

                }
                // 拍照（请求代码 + 1）
                else if (id == 1) {
                    if (anchor.getId() == cardBackView.getId()) {
                        PhotoUtils.getInstance().startActionCameraForResult(MoneyFanxianApplyActivity.this, CODE_CARD_BACK + 1);
                    } else if (anchor.getId() == cardFrontView.getId()) { // 正面
                        PhotoUtils.getInstance().startActionCameraForResult(MoneyFanxianApplyActivity.this, CODE_CARD_FRONT + 1);
                    } else if (anchor.getId() == idHoldView.getId()) { // 手持身份证
                        PhotoUtils.getInstance().startActionCameraForResult(MoneyFanxianApplyActivity.this, CODE_ID_HOLD + 1);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login closes this screen; any other cancelled result is ignored.
        if (resultCode != RESULT_OK) {
            if (requestCode == requestLogin) {
                finish();
            }
            return;
        }

        // An OK result from the next step closes this screen with OK as well, passing completion
        // back up the chain.
        if (resultCode == RESULT_OK && requestCode == requestNext) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        if (requestCode == requestLogin) {
            loadInfo();
            return;
        }


        Photo photo = null;
        // The low four bits give the source: 1 for the camera, 2 for the album; any other value
        // leaves photo null.
        switch (MoneyFanxianApplyActivity.this.sourceMask
                & requestCode) {


            // 本地拍照
            case 1:
                // The camera writes to the fixed portrait path. When its EXIF rotation is
                // non-zero, the picture is loaded, rotated and saved back over the same file at
                // quality 100 before the thumbnail is made.
                int degree = PhotoUtils.getInstance().getExifRotation(PhotoUtils.getInstance().getProtraitPath());
                if (degree != 0) {
                    Bitmap protrait = PhotoUtils.getInstance().loadBitmapForScreen(
                            getApplicationContext(),
                            PhotoUtils.getInstance().getProtraitPath());
                    if (protrait != null) {
                        Bitmap rotation = PhotoUtils.getInstance().rotateBitmap(degree, protrait);
                        try {
                            PhotoUtils.getInstance().saveBitmapToFile(
                                    getApplicationContext(),
                                    PhotoUtils.getInstance().getProtraitPath(), rotation, 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                photo = createPhotoFromPath(PhotoUtils.getInstance().getProtraitPath());
                // The thumbnail bitmap is reused from BitmapCache when present; otherwise it is
                // decoded and cached under its path.
                if (BitmapCache.getInstance().getBitmap(photo.getThumbnail_img()) == null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(photo.getThumbnail_img());
                    if (bitmap != null) {
                        currentBitmap = bitmap;
                        BitmapCache.getInstance().putBitmap(photo.getThumbnail_img(),
                                bitmap);
                    }
                } else {
                    currentBitmap = BitmapCache.getInstance().getBitmap(photo.getThumbnail_img());
                }
                break;

            // 从本地选取的图片
            case 2:
                // The cache is cleared first, and only the first ImageItem in RESULT_DATA is used
                // because the loop breaks after it.
                BitmapCache.getInstance().clearAll();
                ArrayList<ImageItem> list = data.getParcelableArrayListExtra("RESULT_DATA");
                if (list != null) {
                    for (ImageItem item : list) {
                        photo = createPhotoFromPath(item.getImagePath());
                        currentBitmap = BitmapFactory.decodeFile(photo.getThumbnail_img());
                        break;
                    }
                }
                break;

        }

        // Clearing the low four bits gives the slot: 20001 & codeMask is 20000, the front card.
        // The new photo and bitmap go to that slot, and the controller re-checks that view.
        int code = (codeMask & requestCode);

        if (code == CODE_CARD_BACK) {
            cardBackPhoto = photo;
            cardBackView.setImageBitmap(currentBitmap);
            if (requiredPhotoListener != null) {
                requiredPhotoListener.performClick(cardBackView);
            }

        } else if (code == CODE_CARD_FRONT) {
            cardFrontPhoto = photo;
            cardFrontView.setImageBitmap(currentBitmap);
            if (requiredPhotoListener != null) {
                requiredPhotoListener.performClick(cardFrontView);
            }
        } else if (code == CODE_ID_HOLD) {
            idHoldPhoto = photo;
            idHoldView.setImageBitmap(currentBitmap);
            if (requiredPhotoListener != null) {
                requiredPhotoListener.performClick(idHoldView);
            }
        }
    }

    /**
     * Builds a Photo whose original and thumbnail live in /YIMI/photo/ in the app's private files. For
     * example, ".../DCIM/a.jpg" gives original ".../YIMI/photo/a.jpg" and thumbnail
     * ".../YIMI/photo/thumb_a.jpg". The original path only names a file there and does not copy
     * it.
     */
    private Photo createPhotoFromPath(String path) {
        // Originals and thumbnails share one directory, created on first use.
        String applicationPath = getFilesDir()
                .getAbsolutePath() + "/YIMI/photo/";

        File file = new File(applicationPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String name = FileNameUtil.getFileName(path);
        String original = applicationPath + name;
        String thumbnail;
        // A path naming an existing thumb_ file in this directory, such as a saved thumbnail
        // restored in onCreate, is reused as both original and thumbnail, so no thumb_thumb_ file
        // is made.
        if (name.startsWith("thumb_") && (new File(original).exists())) {
            thumbnail = original;
        } else {
            name = "thumb_" + name;
            thumbnail = applicationPath + name;
            // An existing thumbnail is kept as it is. Otherwise the source is decoded into it with
            // 800 and 600 passed to decodeAndCacheFile, and an IOException is only printed.
            if (!(new File(thumbnail).exists())) {
                try {
                    PhotoUtils.getInstance().decodeAndCacheFile(path, thumbnail, 800,
                            600);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return makePhoto(original, thumbnail);
    }

    /**
     * Only fills the two paths into a new Photo; no file is read or written.
     */
    private Photo makePhoto(String path, String thumbnail) {
        Photo photo = new Photo();
        photo.setImg(path);
        photo.setThumbnail_img(thumbnail);
        return photo;
    }

}
