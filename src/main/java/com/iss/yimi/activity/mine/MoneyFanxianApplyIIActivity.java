/*
 * Collects up to four work photos for a step of an application tied to a loan_id, shows them in a
 * grid and uploads them. The photo list is shared with the grid adapter and ends in an empty Photo
 * that acts as the add cell. onCreate wires the grid, reads loan_id and requests existing work
 * info. The reply reaches parseApplyInfo through handlerMessage; parseApplyInfo sets nextPage,
 * merges server photo URLs and ties a grid validator to the apply view. Album and camera results
 * pass through preparePhoto into addPhoto, and tapping apply runs doCommit, whose outcome commit
 * turns into the next screen or an error toast.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.PicActivity;
import com.iss.yimi.activity.service.adapter.PhotoAdapter2;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FileNameUtil;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.widget.gridview.MyGridview;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.config.ApiUrls;
import com.pelvano.android.core.a.HttpApi;
import com.pelvano.android.core.a.ApiCallback;
import com.pelvano.android.core.ToastUtil;
import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyFanxianApplyIIActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the login screen; a non-OK result for it closes this activity in
     * onActivityResult.
     */
    private final int REQUEST_LOGIN              = 20200;
    /**
     * Request code for the next step or success screen; an OK result for it is passed up with
     * setResult and this activity closes.
     */
    private final int REQUEST_RESULT             = 20201;

    /**
     * Handler message id that carries the finished BaseOperate from requestLoanInfo to
     * handlerMessage.
     */
    private final int                 MSG_LOAN_INFO = 20202;
    private ArrayAdapter<Photo>       photoAdapter;
    ButtonStateController buttonStateController;
    @SuppressWarnings("unused")
    boolean                           photoPickerEnabled                  = true;

    private final String              imageListKey               = "image_list";

    /**
     * Model shared with photoAdapter. Real photos have a thumbnail path or URL; a trailing Photo
     * with an empty thumbnail is the add cell, so size() counts it too.
     */
    private ArrayList<Photo>          photos                     = new ArrayList<Photo>();

    private MyGridview                photoGrid;
    private View                       applyView;
    /**
     * Limit on photos in the grid; doCommit also reads only the first four entries, as work_pic1
     * to work_pic4.
     */
    private static int                 maxPhotoCount              = 4;

    int                                maxUploadCount             = 10;

    private PopupMenu                  actionSheet     = null;

    String                             loanId;
    /**
     * Chooses the screen after a successful submit in commit: 4 opens step III, 0 opens the
     * success screen. It defaults to 4 when the server omits next_page.
     */
    int                                nextPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_money_fanxian_apply2_activity);
        setUp();
    }

    /**
     * Leaves the list holding only the add cell, so the grid starts with one tappable cell.
     */
    private void resetPhotos() {
        if (photos == null) {
            photos = new ArrayList<Photo>();
        }

        photos.clear();
        Photo photo = new Photo();
        photos.add(photo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the photo list and PhotoUtils' crop URI and portrait path across recreation, so a
        // camera result delivered to a new instance can still find its file.
        outState.putParcelableArrayList(imageListKey, photos);
        if (PhotoUtils.getInstance().getCropUri() != null) {
            outState.putString("uri", PhotoUtils.getInstance().getCropUri().toString());
            outState.putString("path", PhotoUtils.getInstance().getProtraitPath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        try {
            if (savedInstanceState.containsKey("uri")) {
                PhotoUtils.getInstance().setCropUri(Uri.parse(savedInstanceState.getString("uri")));
            }
            if (savedInstanceState.containsKey("path")) {
                PhotoUtils.getInstance().setProtraitPath(savedInstanceState.getString("path"));
                if (savedInstanceState.getString("path") != null) {
                    PhotoUtils.getInstance().setProtraitFile(new File(savedInstanceState.getString("path")));
                }

            }

            // Replaces the list contents in place rather than the reference, because the adapter
            // holds this same list object.
            ArrayList<Photo> list = savedInstanceState.getParcelableArrayList(imageListKey);
            photos.clear();
            photos.addAll(0, list);
            // Builds and wires the adapter only when it is still null; the wiring matches
            // initPhotoGrid. Any failure here is printed and the restore continues.
            if (photoAdapter == null) {
                photoAdapter = new PhotoAdapter2(this, photos, maxPhotoCount, new PhotoAdapter2.OnDeleteListener() {
                    @Override
                    public void onDel(Photo photo) {
                        photos.remove(photo);
                        updateAddButton();
                        photoAdapter.notifyDataSetChanged();
                    }
                });
                photoGrid.setAdapter(photoAdapter);
                photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (isAddItem(position)) {
                            String[] array = { getString(R.string.myinfo_erweima_card_from_album),
                                    getString(R.string.myinfo_erweima_card_from_camera) };
                            showPhotoMenu(view, array);
                        }
                        else {
                            try {
                                ArrayList<String> imgs = new ArrayList<String>();

                                // The add cell has neither an image nor a thumbnail, so it is
                                // skipped. Because it is last, the grid position still lines up
                                // with the index in the viewer list.
                                for (Photo img : photos) {
                                    String image_url = img.getImg();
                                    if (TextUtils.isEmpty(image_url))
                                    {
                                        if (!TextUtils.isEmpty(img.getThumbnail_img()))
                                            imgs.add(img.getThumbnail_img());
                                    }
                                    else
                                        imgs.add(image_url);
                                }

                                // 图片查看
                                Intent intent = new Intent(MoneyFanxianApplyIIActivity.this, PicActivity.class);
                                intent.putStringArrayListExtra("pics", imgs);

                                intent.putExtra("index", position);
                                intent.putExtra("save", false);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            photoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume without login info opens the login screen; cancelling it finishes this
        // activity through REQUEST_LOGIN.
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
        }
    }

    private void setUp() {
        setTitle("提前奖励");
        setBtnLeft(R.drawable.btn_back, this);

        resetPhotos();

        initPhotoGrid();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            loanId = bundle.getString("loan_id");
        }

       // Runs after the grid exists, because parseApplyInfo fills photos and notifies
       // photoAdapter.
       requestLoanInfo();
    }

    private void initPhotoGrid()
    {
        // Each tap on a real photo opens PicActivity with all photo URLs and the tapped index.
        // Tapping the add cell opens the album/camera menu.
        photoGrid = (MyGridview) findViewById(R.id.service_zhouxin_photos);
        photoAdapter = new PhotoAdapter2(this, photos, maxPhotoCount, new PhotoAdapter2.OnDeleteListener() {
            @Override
            public void onDel(Photo photo) {
                photos.remove(photo);
                updateAddButton();
                photoAdapter.notifyDataSetChanged();
            }
        });
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isAddItem(position)) {
                    String[] array = { getString(R.string.myinfo_erweima_card_from_album),
                            getString(R.string.myinfo_erweima_card_from_camera) };
                    showPhotoMenu(view, array);
                }
                else {
                    try
                    {
                        ArrayList<String> imgs = new ArrayList<String>();

                        for (Photo img : photos) {
                            String image_url = img.getImg();
                            if (TextUtils.isEmpty(image_url))
                            {
                                if (!TextUtils.isEmpty(img.getThumbnail_img()))
                                    imgs.add(img.getThumbnail_img());
                            }
                            else
                                imgs.add(image_url);
                        }

                        // 图片查看
                        Intent intent = new Intent(MoneyFanxianApplyIIActivity.this, PicActivity.class);
                        intent.putStringArrayListExtra("pics", imgs);
                        intent.putExtra("index", position);
                        intent.putExtra("save", false);
                        startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        });

       applyView = findViewById(R.id.zhouxin_apply);
    }

    /**
     * Sends loan_id only when it is not blank; otherwise the request goes out with an empty
     * bundle.
     */
    private void requestLoanInfo() {

        Bundle bundle = new Bundle();
        if (!StringUtils.isBlank(loanId)) {
            bundle.putString("loan_id", loanId);
        }

        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getWorkInfoUrl(), bundle, new BaseOperate.OperateCallback() {

            @Override
            public void onFinished() {

                // The finished operate object travels in the message, so the result is read in
                // handlerMessage and not in this callback.
                getHandler().sendMessage(getHandler().obtainMessage(MSG_LOAN_INFO, operate));
            }
        });

    }

    @Override
    protected void handlerMessage(Message msg) {
       switch(msg.what )
       {
          case MSG_LOAN_INFO:
              BaseOperate operate = (BaseOperate) msg.obj;
              // The reply is parsed only when verifyLoginAndToast returns true. Exceptions from
              // parsing are caught and dropped, which leaves the validator and photos unset.
              if (operate.verifyLoginAndToast(this)) {
                  // 成功
                  JSONObject json = operate.getJson();
                  try {
                      parseApplyInfo(json);
                  }
                  catch (Exception e) {

                  }
              }
          break;
       }
    }

    private void onInfoLoaded() {
    }

    void parseApplyInfo(JSONObject json) throws Exception {
        nextPage = json.optInt("next_page",4);

        ArrayList<ValidateItem> items = new ArrayList<ValidateItem>();

        // isAddItem(0) is true only when the add cell is the sole grid item. Example: photos =
        // [add cell] gives invalid; [photo, add cell] gives valid.
        ValidateItem.Validator addr = new ValidateItem.Validator() {
            @Override
            public boolean validate(View view) {
                if (isAddItem(0))
                    return false;
                return true;
            }
        };
        ValidateHelper.addItem(items, photoGrid, addr);


        // The controller is created here, after the reply, so updateAddButton skips it until this
        // point.
        buttonStateController = new ButtonStateController(applyView, this, items);
        applyView.setOnClickListener(buttonStateController);

        // 图片
        JSONArray imgArray = json.optJSONArray("work_pic");
        if (imgArray != null && imgArray.length() > 0) {
            for (int i = 0; i < imgArray.length(); i++) {
                Photo photo = new Photo();
                JSONObject imgJson = imgArray.optJSONObject(i);
                photo.setThumbnail_img(imgJson.optString("url"));
                boolean exists = false;
                // Server URLs already in the list, matched by thumbnail, are skipped, so reloading
                // the same reply adds no duplicates.
                for (Photo p : photos) {
                    if (photo.getThumbnail_img().equals(p.getThumbnail_img())) {
                        exists = true;
                    }
                }
                if (exists) {
                    continue;
                }
                // Inserting at size()-1 keeps the add cell last. Example: [add] becomes [url1,
                // add], then [url1, url2, add].
                if (photos.size() > 0) {
                    photos.add(photos.size() - 1, photo);
                }
                else {
                    photos.add(photo);
                }
            }

            // Runs only when the reply has photos; an empty or missing work_pic leaves the list
            // untouched.
            updateAddButton();
            photoAdapter.notifyDataSetChanged();
        }

        onInfoLoaded();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;

            case R.id.zhouxin_apply:

                Map<String, String> param = new HashMap<String, String>();
                // loan_id is the only form field; doCommit adds the photo files to the same
                // params.
                param.put("loan_id",loanId);
                doCommit(param);

                break;
        }

    }


    public void doCommit(Map<String, String> param) {
        AjaxParams params = new AjaxParams(param);

        if (photos != null)
        {
            String strTemp = "";
            // Each of the first four entries is uploaded if its thumbnail is not blank, which
            // skips the add cell. A remote URL is replaced by its cached copy, named by hashName,
            // under /YIMI/cache/img/. If the file is missing, the submission is reported as
            // failed and nothing is sent.
            if (photos.size() > 0 && !StringUtils.isBlank(photos.get(0).getThumbnail_img())) {
                strTemp = photos.get(0).getThumbnail_img();
                if (strTemp.startsWith("http"))
                {
                    strTemp = FileUtils.getInstance().getDirPath(this, "/YIMI/cache/img/")
                            + FileUtils.getInstance().hashName(strTemp);
                }

                try {
                    params.put("work_pic1", new File(strTemp));
                } catch (FileNotFoundException e) {
                    commit(0);
                    return;
                }
            }

            if (photos.size() > 1 && !StringUtils.isBlank(photos.get(1).getThumbnail_img())) {
                strTemp = photos.get(1).getThumbnail_img();
                if (strTemp.startsWith("http"))
                {
                    strTemp = FileUtils.getInstance().getDirPath(this, "/YIMI/cache/img/")
                            + FileUtils.getInstance().hashName(strTemp);
                }

                try {
                    params.put("work_pic2", new File(strTemp));

                } catch (FileNotFoundException e) {
                    commit(0);
                    return;
                }
            }

            if (photos.size() > 2 && !StringUtils.isBlank(photos.get(2).getThumbnail_img())) {
                strTemp = photos.get(2).getThumbnail_img();
                if (strTemp.startsWith("http"))
                {
                    strTemp = FileUtils.getInstance().getDirPath(this, "/YIMI/cache/img/")
                            + FileUtils.getInstance().hashName(strTemp);
                }
                try {
                    params.put("work_pic3", new File(strTemp));

                } catch (FileNotFoundException e) {
                    commit(0);
                    return;
                }
            }

            if (photos.size() > 3 && !StringUtils.isBlank(photos.get(3).getThumbnail_img())) {
                strTemp = photos.get(3).getThumbnail_img();
                if (strTemp.startsWith("http"))
                {
                    strTemp = FileUtils.getInstance().getDirPath(this, "/YIMI/cache/img/")
                            + FileUtils.getInstance().hashName(strTemp);
                }
                try {
                    params.put("work_pic4", new File(strTemp));

                } catch (FileNotFoundException e) {
                    commit(0);
                    return;
                }
            }
        }

        // Success maps to commit(1). A network error and a failure both call the base handler
        // first, then commit(0).
        HttpApi.post(ApiUrls.getSubmitWorkInfoUrl(), params, new ApiCallback() {
            @Override
            public void onStart(){
                super.onStart();
            }

            @Override
            public void onCustomerSuccess(Object bean) {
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

    public void commit(int code) {
        if (1 == code) {
            // Any other nextPage value leaves the user on this screen after a successful submit.
            if (nextPage == 4)
            {
                Bundle bundle = new Bundle();
                bundle.putString("loan_id",loanId);
                startOtherActivity(MoneyFanxianApplyIIIActivity.class, bundle, REQUEST_RESULT);
            }
            else  if (nextPage == 0)
            {
                startOtherActivity(MoneyFanxianApplySuccessActivity.class, null, REQUEST_RESULT);
            }
        }
        else if (code == 0) {
            // Shows an apply-failed message and calls setOperateTxtEnable(true) so the user can
            // try again.
            ToastUtil.toastMsg("申请失败!");
            setOperateTxtEnable(true);
        }
    }

    @SuppressWarnings("rawtypes")
    public void showPhotoMenu(View Parent, String array[]) {
        ArrayList<PopupMenu.MenuItem2> items = new ArrayList<PopupMenu.MenuItem2>();
        int len = array.length;

        for (int i = 0; i < len; i++) {
            PopupMenu.MenuItem2 item = new PopupMenu.MenuItem2();
            item.setValue(array[i]);
            item.setId(i);
            items.add(item);
        }
        if (actionSheet != null && actionSheet.isShowing()) {
            actionSheet.dismiss();
        }

        actionSheet = new PopupMenu(this);
        actionSheet.show(Parent, items);
        actionSheet.setIOnClickListener(new PopupMenu.MenuItemClickListener() {

            @Override
            public void onItemClick(View view, PopupMenu.MenuItem2 item) {

                if (item.getId() == 0) {
                    // Requests as many photos as free slots remain, counting the add cell as one
                    // free slot. Example: 1 photo plus the add cell gives 4 - 2 + 1 = 3.
                    PhotoUtils.getInstance().startAlbumPick(MoneyFanxianApplyIIActivity.this, maxPhotoCount - photos.size() + 1);
                }
                else if (item.getId() == 1) {
                    PhotoUtils.getInstance().startActionCamera(MoneyFanxianApplyIIActivity.this);
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login closes the screen; other cancelled requests, such as an abandoned
        // album or camera pick, are ignored.
        if (resultCode != RESULT_OK)
        {
            switch(requestCode)
            {
                case REQUEST_LOGIN:
                    finish();
                    break;
            }
        }
        else
        {
            // A finished later step returns OK up the chain, so this screen closes along with it.
            if (resultCode == RESULT_OK && requestCode == REQUEST_RESULT)
            {
               setResult(RESULT_OK);
               finish();
            }
            else
            {
                switch (requestCode) {
                // camera capture
                case 1: {
                    // The photo is rewritten upright at quality 100 only when EXIF reports a
                    // rotation and the bitmap loads; a failed save is printed and the unrotated
                    // file is used.
                    int rotateDegree = PhotoUtils.getInstance().getExifRotation(
                            PhotoUtils.getInstance().getProtraitPath());
                    if (rotateDegree != 0) {
                        String protraitPath = PhotoUtils.getInstance().getProtraitPath();
                        Bitmap bitmap = PhotoUtils.getInstance().loadBitmapForScreen(getApplicationContext(),
                                protraitPath);
                        if (bitmap != null) {
                            Bitmap bit = PhotoUtils.getInstance().rotateBitmap(rotateDegree, bitmap);
                            try {
                                PhotoUtils.getInstance().saveBitmapToFile(getApplicationContext(),
                                        PhotoUtils.getInstance().getProtraitPath(), bit, 100);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    preparePhoto(PhotoUtils.getInstance().getProtraitPath());

                    break;
                }
                // album pick
                case 3: {

                    // Tracked bitmaps are recycled before each selected album image is processed
                    // in turn.
                    BitmapCache.getInstance().recycleTracked();
                    ArrayList<ImageItem> images = data.getParcelableArrayListExtra("RESULT_DATA");
                    if (images != null && images.size() > 0) {
                        for (ImageItem item : images) {
                            preparePhoto(item.getImagePath());
                        }

                    }
                    break;
                }
                }
            }
        }
    }

    /**
     * Prepares a picked or captured image for the grid by pointing it at a downscaled thumbnail
     * under /YIMI/photo/ on external storage. The full-size path is only composed here; nothing is
     * written to it.
     */
    private void preparePhoto(String path) {
        // 文件的路径
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/photo/";

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String file_name = FileNameUtil.getFileName(path);
        // A file already named thumb_ that exists in the photo directory is used as both image and
        // thumbnail, which avoids a thumb_thumb_ copy.
        if (file_name.startsWith("thumb_")) {
            String normal_img_dst = dir + file_name;
            if (new File(normal_img_dst).exists()) {
                addPhoto(normal_img_dst, normal_img_dst);
                return;
            }
        }

        String normal_img_dst = dir + file_name;
        String thumb_img_dst = dir + "thumb_" + file_name;
        File chatImg = new File(thumb_img_dst);
        if (!chatImg.exists()) {
            try {
                // The thumbnail is decoded from the source with 800 and 600 passed as size bounds.
                // If it already exists it is reused. An IOException is printed, and the photo is
                // still added with that thumbnail path.
                PhotoUtils.getInstance().decodeAndCacheFile(path, thumb_img_dst, 800, 600);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        addPhoto(normal_img_dst, thumb_img_dst);
    }

    private void addPhoto(String img, String thumb) {
        if (photos == null) {
            photos = new ArrayList<Photo>();
        }

        // Rejects the photo only when the list already holds more than four entries, and shows a
        // toast with the limit.
        if (photos.size() > maxPhotoCount) {
            Toast.makeText(MoneyFanxianApplyIIActivity.this, String.format("最大上传%s张", maxPhotoCount + ""), Toast.LENGTH_LONG)
                    .show();
            return;
        }

        boolean bHasDownload = false;

        // Duplicate check by thumbnail path. It stops before the last element, which is normally
        // the add cell.
        for (int i = 0, size = photos.size() - 1; i < size; i++) {
            if (photos.get(i).getThumbnail_img().equals(thumb)) {
                bHasDownload = true;
            }
        }

        if (!bHasDownload) {
            Photo photo = new Photo();
            photo.setThumbnail_img(thumb);
            // The new photo goes just before the last element, keeping the add cell at the end.
            if (photos.size() > 0) {
                photos.add(photos.size() - 1, photo);
            }
            else
                photos.add(photo);

            updateAddButton();
            photoAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Keeps the trailing add cell in step with the count. Adding the fourth photo gives [p1, p2,
     * p3, p4, add], which is five entries, so the empty cell is dropped. When fewer than five
     * entries remain and the last one is a real photo, a fresh add cell is appended.
     */
    private boolean updateAddButton() {
        if (photos.size() > maxPhotoCount) {
            if (StringUtils.isEmptyString(photos.get(photos.size() - 1).getThumbnail_img())) {
                photos.remove(photos.size() - 1);
            }
        } else {
            if (!StringUtils.isEmptyString(photos.get(photos.size() - 1).getThumbnail_img())) {
                photos.add(new Photo());
            }
        }

        // Once parseApplyInfo has created the controller, each list change is passed to its
        // performClick with the apply view; before that, the call is skipped.
        if (buttonStateController != null)
            buttonStateController.performClick(applyView);
        return false;
    }

    private boolean isAddItem(int position) {
        // True only for the last adapter position, when the adapter count is within the limit and
        // that item has an empty thumbnail. A full grid of four real photos therefore has no add
        // cell.
        if (position == photoAdapter.getCount() - 1 && photoAdapter.getCount() <= maxPhotoCount) {
            Photo item = photoAdapter.getItem(position);
            return item != null && StringUtils.isEmptyString(item.getThumbnail_img());
        }
        return false;
    }
}
