/*
 * Collects front and back ID card photos for a weekly-pay application and uploads them. onCreate
 * starts a person-info request whose result goes through handlerMessage to fillData. fillData
 * shows either photos the user already picked or images downloaded from the server's URLs, and it
 * builds the ButtonStateController that guards the apply button. Tapping an image opens a popup
 * that launches the album or camera, and onActivityResult decodes the request code back into an
 * image slot and a source. frontPhoto and backPhoto are the shared state: they are saved across
 * recreation, checked by the validators and sent by doCommit, whose result picks the next screen.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.FileNameUtil;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.NoUnderlineSpan;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.iss.yimi.view.PopupMenu;
import com.pelvano.android.core.ToastUtil;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.a.HttpApi;

import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoneyZhouxinApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request and message codes: nextRequest is matched in onActivityResult before any photo
     * decoding, and infoMessage tags the Message posted when the detail request finishes.
     */
    private final int loginRequest = 20200;
    private final int nextRequest = 20201;
    private final int infoMessage = 20202;
    private Bitmap photoBitmap;
    /**
     * These image codes have their low 4 bits clear, so OR-ing in a source keeps both parts:
     * FRONT_PHOTO_CODE | 1 is 20001, 20001 & 15 gives 1 (camera), and 20001 & requestMask gives
     * 20000.
     */
    public static final int BACK_PHOTO_CODE = 10000;
    public static final int FRONT_PHOTO_CODE = 20000;
    ButtonStateController clickHelper;
    String loanId;
    /**
     * Set to false when the server reports per_status 1, and then image taps open no picker.
     */
    boolean editable = true;
    int maxCount = 10;
    /**
     * Set from next_page in fillData, defaulting to 4; commit reads it to choose between the bank
     * card form (4) and the success screen (0).
     */
    int nextPage;
    private ImageView backImage = null;
    private View applyButton;
    private Photo backPhoto = null;
    private ImageView frontImage = null;
    private Photo frontPhoto = null;
    // request codes: the high bits pick the image, the low 4 bits the source (1 = camera, 2 = album)
    private int requestMask = 2147483632;
    /**
     * Mask for the source part of a request code. A successful login result (20200) gives 20200 &
     * 15 = 8 and 20200 & requestMask = 20192, which match no case in either switch, so it changes
     * nothing.
     */
    private int resultMask = 15;
    /**
     * Kept so that a picker already showing is dismissed before a new one opens.
     */
    private PopupMenu pickerDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_money_zhouxin_apply_activity);
        // initView starts the detail request, and the photos restored below are what fillData
        // prefers over the server images whenever they are set.
        initView();
        if (savedInstanceState != null) {
            // The saved values are thumbnail paths, and buildPhoto reuses a thumb_ file that
            // already exists in the photo folder rather than encoding it again.
            String frontPhotoPath = savedInstanceState.getString("card_front_photo");
            if (!StringUtils.isBlank(frontPhotoPath)) {
                frontPhoto = buildPhoto(frontPhotoPath);
            }
            String backPhotoPath = savedInstanceState.getString("card_back_photo");
            if (!StringUtils.isBlank(backPhotoPath)) {
                backPhoto = buildPhoto(backPhotoPath);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the thumbnail path survives recreation; the Photo is rebuilt from it in onCreate.
        if (frontPhoto != null)
            outState.putString("card_front_photo", frontPhoto.getThumbnail_img());
        if (backPhoto != null)
            outState.putString("card_back_photo", backPhoto.getThumbnail_img());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back without login info reopens the login screen;
        // cancelling login then finishes this screen in onActivityResult.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, loginRequest);
        }
    }

    private void initView() {
        setTitle("周薪");
        setBtnLeft(R.drawable.btn_back, this);
        bindViews();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // loan_id is optional here: requestDetail sends it only when it is not blank, while
            // doCommit puts whatever was read, which can be null.
            loanId = b.getString("loan_id");
        }
        requestDetail();
    }

    private void bindViews() {
        backImage = ((ImageView) findViewById(R.id.card_back));
        applyButton = findViewById(R.id.zhouxin_apply);
        frontImage = ((ImageView) findViewById(R.id.card_front));
    }


    /**
     * onFinished hands the same BaseOperate to the handler, so parsing and view updates happen in
     * handlerMessage.
     */
    private void requestDetail() {
        Bundle params = new Bundle();
        if (!StringUtils.isBlank(loanId)) {
            params.putString("loan_id", loanId);
        }

        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getPersonInfoUrl(), params, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                getHandler().sendMessage(getHandler().obtainMessage(infoMessage, operate));
            }
        });
    }


    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case infoMessage:
                BaseOperate operate = (BaseOperate) msg.obj;
                // fillData runs only when verifyLoginAndToast passes, and any exception from it is
                // caught here, so a malformed response leaves the screen as it was.
                if (operate.verifyLoginAndToast(this)) {
                    JSONObject json = operate.getJson();
                    try {
                        fillData(json);
                    } catch (Exception e) {
                    }
                }
                break;
        }

    }

    /**
     * Image taps are wired only after fillData has set editable and the controller, so a tap
     * before the response arrives does nothing.
     */
    private void setListeners() {
        backImage.setOnClickListener(this);
        frontImage.setOnClickListener(this);
    }

    /**
     * per_status 1 marks the info as locked: it drops the photo validators and shows the service
     * phone block, while any other status keeps the images editable. Each image comes from the
     * local Photo when one exists and from the server URL otherwise. The validators read
     * frontPhoto and backPhoto when they run, so an async load that finishes later still counts.
     */
    void fillData(JSONObject json) throws Exception {

        int pstatus = json.optInt("per_status", 0);
        nextPage = json.optInt("next_page", 4);
        editable = pstatus != 1;
        // Download cache folder; each URL is stored here under a hashed file name, and buildPhoto
        // then makes the thumbnail from that file.
        String parent = FileUtils.getInstance().getDirPath(this, "/YIMI/cache/img/");
        ArrayList<ValidateItem> valids = new ArrayList<ValidateItem>();

        try {
            String img = json.optString("idcard_front");
            // A photo already chosen or restored takes precedence over the server copy.
            if (frontPhoto != null) {
                Bitmap b = BitmapFactory.decodeFile(frontPhoto.getThumbnail_img());
                frontImage.setImageBitmap(b);
                // clickHelper is null during the first fillData, so these calls only take effect
                // on a later call or when a load finishes after the controller exists.
                if (clickHelper != null)
                    clickHelper.performClick(frontImage);
            } else {
                final String path = parent + FileUtils.getInstance().hashName(img);
                // The tag records which URL this view expects, and the callback ignores results
                // whose url no longer matches it.
                frontImage.setTag(img);
                ImageLoader.getInstance().loadBitmap(this, img, path, new ImageLoader.DrawableCallback() {
                    @Override
                    public void onDrawableLoaded(Drawable drawable, String url) {
                        if (url.equals(frontImage.getTag())) {
                            if (drawable != null) {
                                frontImage.setImageDrawable(drawable);
                                frontPhoto = buildPhoto(path);
                                if (clickHelper != null)
                                    clickHelper.performClick(frontImage);
                            }
                        }
                    }
                });
            }


        } catch (Exception e) {
        } finally {
            // The finally block adds the validator even if showing the image threw; with
            // per_status 1 no validator is added, so the list can end up empty.
            if (pstatus != 1) {
                ValidateItem.Validator valid = new ValidateItem.Validator() {
                    @Override
                    public boolean validate(View obj) {
                        return frontPhoto != null;
                    }
                };
                ValidateHelper.addItem(valids, frontImage, valid);
            }
        }

        try {
            // Same flow as the front image, using idcard_back, backImage and backPhoto.
            String img = json.optString("idcard_back");
            if (backPhoto != null) {
                Bitmap b = BitmapFactory.decodeFile(backPhoto.getThumbnail_img());
                backImage.setImageBitmap(b);
                if (clickHelper != null)
                    clickHelper.performClick(backImage);
            } else {
                final String path = parent + FileUtils.getInstance().hashName(img);
                backImage.setTag(img);
                ImageLoader.getInstance().loadBitmap(this, img, path, new ImageLoader.DrawableCallback() {
                    @Override
                    public void onDrawableLoaded(Drawable drawable, String url) {
                        if (url.equals(backImage.getTag())) {
                            if (drawable != null) {
                                backImage.setImageDrawable(drawable);
                                backPhoto = buildPhoto(path);
                                if (clickHelper != null)
                                    clickHelper.performClick(backImage);
                            }
                        }
                    }
                });
            }


        } catch (Exception e) {
        } finally {
            if (pstatus != 1) {
                ValidateItem.Validator valid = new ValidateItem.Validator() {
                    @Override
                    public boolean validate(View obj) {
                        return backPhoto != null;
                    }
                };
                ValidateHelper.addItem(valids, backImage, valid);
            }
            // This reaches the controller from an earlier fillData call, if there was one; the new
            // controller is built below.
            if (clickHelper != null)
                clickHelper.performClick(applyButton);
        }


        if(pstatus == 1){
            findViewById(R.id.kefu_con).setVisibility(View.VISIBLE);
            TextView  tel =  (TextView)findViewById(R.id.kefu_tel);
            if(tel.getText() instanceof Spannable){
                NoUnderlineSpan spanUnder = new NoUnderlineSpan();
                Spannable phone = (Spannable)tel.getText();
                tel.setLinkTextColor(getResources().getColor(R.color.v3_green));
                // Removes the underline from the last 13 characters of the phone text, so that
                // text must be at least 13 characters long.
                phone.setSpan(spanUnder, phone.length() - 13, phone.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }else{
            findViewById(R.id.kefu_con).setVisibility(View.GONE);
        }
        // The new controller replaces any previous one and uses only this call's validators.
        clickHelper = new ButtonStateController(applyButton, this, valids);
        applyButton.setOnClickListener(clickHelper);
        setListeners();
        if (clickHelper != null)
            clickHelper.performClick(applyButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.card_front:
                // The popup assigns item ids by position, so this array order makes album id 0 and
                // camera id 1.
                if (editable) {
                    showPickerDialog(v, new String[]{getString(R.string.myinfo_erweima_card_from_album), getString(R.string.myinfo_erweima_card_from_camera)});
                }
                break;
            case R.id.card_back:
                if (editable) {
                    showPickerDialog(v, new String[]{getString(R.string.myinfo_erweima_card_from_album), getString(R.string.myinfo_erweima_card_from_camera)});
                }
                break;
            case R.id.zhouxin_apply:
                Map<String, String> temp = new HashMap<String, String>();
                // loanId can be null here when the intent carried no loan_id.
                temp.put("loan_id", loanId);
                doCommit(temp);
                break;


        }
    }

    /**
     * Posts the given fields plus the two thumbnail files; a missing photo, or a file AjaxParams
     * cannot open, is simply left out of the request. Success goes on through commit(1), and both
     * network errors and failures end in commit(0).
     */
    public void doCommit(Map<String, String> temp) {
        AjaxParams params = new AjaxParams(temp);
        if (frontPhoto != null) {
            try {
                File f = new File(frontPhoto.getThumbnail_img());
                params.put("idcard_front", f);
            } catch (FileNotFoundException e) {

            }
        }
        if (backPhoto != null) {
            try {
                File f = new File(backPhoto.getThumbnail_img());
                params.put("idcard_back", f);

            } catch (FileNotFoundException e) {

            }
        }

        HttpApi.post(ApiUrls.getSubmitPersonInfoUrl(), params, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCustomerSuccess(Object results) {
                commit(1);
            }

            @Override
            public void showNetworkError() {
                super.showNetworkError();
                commit(0);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                commit(0);
            }
        });
    }

    /**
     * On success, next_page 4 opens the bank card step with loan_id and 0 opens the success
     * screen. Both are started under nextRequest, so their OK result finishes this screen, and any
     * other nextPage value does nothing. Failure shows a toast and calls
     * setOperateTxtEnable(true).
     */
    public void commit(int isSuccess) {
        if (1 == isSuccess) {
            if (nextPage == 4) {
                Bundle bundle = new Bundle();
                bundle.putString("loan_id", loanId);
                startOtherActivity(MoneyZhouxinApplyIIActivity.class, bundle, nextRequest);
            } else if (nextPage == 0) {
                startOtherActivity(MoneyZhouxinApplySuccessActivity.class, null, nextRequest);
            }

        } else if (isSuccess == 0) {
            ToastUtil.toastMsg("申请失败!");
            setOperateTxtEnable(true);
        }


    }


    /**
     * Builds popup items whose ids equal their position in data and replaces any popup already
     * showing. The chosen id and the anchor map to a request code: for the back image, album gives
     * 10000 | 2 = 10002 and camera gives 10000 | 1 = 10001.
     */
    public void showPickerDialog(final View anchor, String[] data) {
        ArrayList<PopupMenu.MenuItem2> items = new ArrayList<PopupMenu.MenuItem2>();
        int j = 0;
        for (String item : data) {
            PopupMenu.MenuItem2 mi = new PopupMenu.MenuItem2();
            mi.setValue(item);
            mi.setId(j);
            items.add(mi);
            j++;
        }
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        pickerDialog = new PopupMenu(this);
        pickerDialog.show(anchor, items);

        pickerDialog.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(View v, PopupMenu.MenuItem2 item) {
                // low bits of the request code: 2 = album, 1 = camera
                if (item.getId() == 0) {
                    if (anchor.getId() == backImage.getId()) {
                        PhotoUtils.getInstance().startImagePickForResult(MoneyZhouxinApplyActivity.this, (BACK_PHOTO_CODE | 2));
                    } else if (anchor.getId() == frontImage.getId()) {
                        PhotoUtils.getInstance().startImagePickForResult(MoneyZhouxinApplyActivity.this, (FRONT_PHOTO_CODE | 2));
                    }

                } else if (item.getId() == 1) {
                    if (anchor.getId() == backImage.getId()) {
                        PhotoUtils.getInstance().startActionCameraForResult(MoneyZhouxinApplyActivity.this, (BACK_PHOTO_CODE | 1));
                    } else if (anchor.getId() == frontImage.getId()) {
                        PhotoUtils.getInstance().startActionCameraForResult(MoneyZhouxinApplyActivity.this, (FRONT_PHOTO_CODE | 1));
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A finished next step passes RESULT_OK up and closes this screen; this is checked
            // before the photo decoding below.
            if (resultCode == RESULT_OK && requestCode == nextRequest) {
                setResult(RESULT_OK);
                finish();
            } else {
                Photo photo = null;
                // The low 4 bits tell how the photo arrived: 1 for the camera, 2 for the album.
                switch (resultMask & requestCode) {
                    case 1:
                        // Camera shots are read back from the portrait path. When EXIF reports a
                        // rotation, the image is rotated and written over the same file at quality
                        // 100 before the thumbnail is built.
                        int degree = PhotoUtils.getInstance().getExifRotation(PhotoUtils.getInstance().getProtraitPath());
                        if (degree != 0) {
                            Bitmap bitmap = PhotoUtils.getInstance().loadBitmapForScreen(getApplicationContext(), PhotoUtils.getInstance().getProtraitPath());
                            if (bitmap != null) {
                                Bitmap rBit = PhotoUtils.getInstance().rotateBitmap(degree, bitmap);
                                try {
                                    PhotoUtils.getInstance().saveBitmapToFile(getApplicationContext(), PhotoUtils.getInstance().getProtraitPath(), rBit, 100);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        photo = buildPhoto(PhotoUtils.getInstance().getProtraitPath());
                        // When no thumbnail could be made, photo and photoBitmap are both null, so
                        // the slot chosen below is cleared.
                        if (photo == null) {
                            photoBitmap = null;
                            break;
                        }

                        // Decoded thumbnails are cached by path, so the same shot is not decoded
                        // twice.
                        if (BitmapCache.getInstance().getBitmap(photo.getThumbnail_img()) == null) {
                            Bitmap b = BitmapFactory.decodeFile(photo.getThumbnail_img());
                            if (b != null) {
                                photoBitmap = b;
                                BitmapCache.getInstance().putBitmap(photo.getThumbnail_img(), b);
                            }
                        } else {
                            photoBitmap = BitmapCache.getInstance().getBitmap(photo.getThumbnail_img());
                        }
                        break;
                    case 2:
                        // Album results clear the bitmap cache and use only the first selected
                        // item, because the loop breaks after one pass.
                        BitmapCache.getInstance().clearAll();
                        ArrayList<ImageItem> paths = data.getParcelableArrayListExtra("RESULT_DATA");
                        if (paths != null) {
                            for (ImageItem path : paths) {
                                photo = buildPhoto(path.getImagePath());
                                photoBitmap = photo != null ? BitmapFactory.decodeFile(photo.getThumbnail_img()) : null;
                                break;
                            }
                        }
                        break;
                }

                // The high bits pick the slot: 10001 & requestMask gives 10000, so a back camera
                // shot updates backPhoto and backImage and then passes backImage to clickHelper.
                int tempCode = requestCode & requestMask;
                switch (tempCode) {
                    case BACK_PHOTO_CODE:
                        backPhoto = photo;
                        backImage.setImageBitmap(photoBitmap);
                        if (clickHelper != null)
                            clickHelper.performClick(backImage);
                        break;
                    case FRONT_PHOTO_CODE:
                        frontPhoto = photo;
                        frontImage.setImageBitmap(photoBitmap);
                        if (clickHelper != null)
                            clickHelper.performClick(frontImage);
                        break;
                }
            }
        } else if (requestCode == loginRequest) {
            finish();
        }
    }


    /**
     * Returns a Photo whose thumbnail is thumb_ plus the source file name, inside /YIMI/photo/ on
     * external storage. A thumb_ file already in that folder is used as it is, and an existing
     * thumbnail for a new name is reused. Otherwise one is encoded with the arguments 800 and 600,
     * and null is returned when encoding throws or leaves no file. For example, if the name taken
     * from /x/a.jpg is a.jpg, the thumbnail is .../YIMI/photo/thumb_a.jpg.
     */
    private Photo buildPhoto(String originPath) {
        String thumbnailFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/photo/";
        File fileDir = new File(thumbnailFilePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String fileName = FileNameUtil.getFileName(originPath);
        String originPathname = thumbnailFilePath + fileName;
        String thumbFileName = null;
        if (fileName.startsWith("thumb_") && new File(originPathname).exists()) {
            thumbFileName = originPathname;
        } else {
            thumbFileName = "thumb_" + fileName;
            thumbFileName = thumbnailFilePath + thumbFileName;
            if (!new File(thumbFileName).exists()) {
                try {
                    PhotoUtils.getInstance().decodeAndCacheFile(originPath, thumbFileName, 800, 600);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                if (!new File(thumbFileName).exists()) {
                    return null;
                }
            }
        }
        // The img field gets the photo-folder path with the source file name, not originPath
        // itself.
        return createPhoto(originPathname, thumbFileName);
    }

    private Photo createPhoto(String originPath, String thumbnailPath) {
        Photo fileModle = new Photo();
        fileModle.setImg(originPath);
        fileModle.setThumbnail_img(thumbnailPath);
        return fileModle;
    }
}
