/*
 * Drives a screen where a signed-in user applies for a cashback on a job application: it loads the
 * application from the server, shows the ID card, badge and up to four pay-bill image slots the
 * server marks as required, lets the user fill each slot from the album or camera, and posts the
 * bank card fields plus the chosen image files. Each slot is a set of views, an ImageView with
 * lock and delete overlays, plus one Photo field that is null while the slot is empty. The server
 * reply reaches showApplyInfo through a handler message. Picker and camera results come back
 * through onActivityResult, decoded from request codes that pack slot and source together. Every
 * change to a slot is reported to one ButtonStateController, which owns the validators for the
 * submit button.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.service.PicActivity;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.ValidateItem;
import com.iss.yimi.validate.ValidateItem.Validator;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.ImageLoader.DrawableCallback;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.FileNameUtil;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.PhotoUtils;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.PopupMenu.MenuItem2;
import com.iss.yimi.view.PopupMenu.MenuItemClickListener;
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

import org.json.JSONObject;

/**
 * 申请返现界面
 */
public class FanxianApplyActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Each slot code is a multiple of 16 (10000 = 625 × 16, 800000 = 50000 × 16), so its low four
	 * bits are zero. Adding 1 for camera or 2 for album can therefore be undone by the masks in
	 * onActivityResult, and any new slot code must keep the low four bits clear.
	 */
	public static final int REQUEST_CARD_BACK=10000;//身份证背面返回码
	public static final int REQUEST_CARD_FRONT=20000;//身份证正面返回码
	public static final int REQUEST_PAY_BILL=100000;//工资单返回码
	public static final int REQUEST_PAY_BILL_2=200000;//工资单返回码
	public static final int REQUEST_PAY_BILL_3=400000;//工资单返回码
	public static final int REQUEST_PAY_BILL_4=800000;//工资单返回码
	public static final int REQUEST_BADGE=40000;//工牌返回码
	/**
	 * Login and submit-success results are matched in full at the top of onActivityResult, before
	 * any mask is applied, so these two codes need not follow the multiple-of-16 layout;
	 * requestApplyInfo is used only as the handler message code for the server reply.
	 */
	private final int requestLogin=20200;//登录返回
	private final int requestSuccess=20201;//申请返现成功返回
	private final int requestApplyInfo=20202;//申请返现信息返回码

	/**
	 * Holds the last reply passed to showApplyInfo; onClick reads its status again at submit time
	 * to decide whether to show the confirmation dialog.
	 */
	private JSONObject applyInfo;
	String flowId;//申请人报名流水号
	String reason;//返现申请被驳回的理由
	/**
	 * Null until the end of the first showApplyInfo run, which is why every performClick call in
	 * this class is guarded by a null check.
	 */
	ButtonStateController applyFormWatcher;
	
	/**
	 * Text restored from the saved state; when not blank it replaces the server's bankcard values
	 * in showApplyInfo, so edits typed before a recreation survive it.
	 */
	String savedName;//本地保存的数据
	String savedNumber;
	int photoLimit=10;
	
	/**
	 * initData starts the network request before initConfig restores the saved photos. The reply
	 * is delivered later as a handler message rather than inline, so the restored Photo fields are
	 * already set when showApplyInfo checks them.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fanxian_apply_activity);
		
		initData();
		
		initConfig(savedInstanceState);
	}
	/**
	 * Only each slot's thumbnail path is saved, not its bitmap, and initConfig reads the same keys
	 * back and rebuilds the Photo objects from those paths.
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if(cardFrontPhoto!=null)
			bundle.putString("card_front_photo", cardFrontPhoto.getThumbnail_img());
		if(cardBackPhoto!=null)
			bundle.putString("card_back_photo", cardBackPhoto.getThumbnail_img());
		if(badgePhoto!=null)
			bundle.putString("card_photo", badgePhoto.getThumbnail_img());
		if(payBillPhoto!=null)
			bundle.putString("payroll_photo", payBillPhoto.getThumbnail_img());
		if(payBill2Photo!=null)
			bundle.putString("payroll_photo_2", payBill2Photo.getThumbnail_img());
		if(payBill3Photo!=null)
			bundle.putString("payroll_photo_3", payBill3Photo.getThumbnail_img());
		if(payBill4Photo!=null)
			bundle.putString("payroll_photo_4", payBill4Photo.getThumbnail_img());
		// The two inputs are looked up in showApplyInfo, so they are still null if state is saved
		// before the server reply arrives; the checks avoid a NullPointerException in that window.
		if(cardNameInput!=null)
			bundle.putString("tv_name",cardNameInput.getText().toString());
		if(cardNumberInput!=null)
			bundle.putString("tv_number",cardNumberInput.getText().toString());
	}
	
    /**
     * Each non-blank saved path goes through buildPhoto again. Because the path already points at
     * an existing ".../YIMI/photo/thumb_x.jpg", buildPhoto takes its second branch and returns
     * that same file as both image and thumbnail, so no "thumb_thumb_" file is produced.
     */
    private void initConfig(Bundle savedInstanceState) {
    	if(savedInstanceState != null){
    		String frontPhoto = savedInstanceState.getString("card_front_photo");
    		if(!StringUtils.isBlank(frontPhoto)){
        		cardFrontPhoto = buildPhoto(frontPhoto);
    		}
    		String backPhoto =  savedInstanceState.getString("card_back_photo");
    		if(!StringUtils.isBlank(backPhoto)){
        		cardBackPhoto = buildPhoto(backPhoto);
    		}
    		String cardPhoto =  savedInstanceState.getString("card_photo");
    		if(!StringUtils.isBlank(cardPhoto)){
        		badgePhoto = buildPhoto(cardPhoto);
    		}
    		String billPhoto =  savedInstanceState.getString("payroll_photo");
    		if(!StringUtils.isBlank(billPhoto)){
        		payBillPhoto = buildPhoto(billPhoto);
    		}
    		String pyBill2Photo =  savedInstanceState.getString("payroll_photo_2");
    		if(!StringUtils.isBlank(pyBill2Photo)){
        		payBill2Photo = buildPhoto(pyBill2Photo);
    		}
    		String pyBill3Photo =  savedInstanceState.getString("payroll_photo_3");
    		if(!StringUtils.isBlank(pyBill3Photo)){
        		payBill3Photo = buildPhoto(pyBill3Photo);
    		}
    		String pyBill4Photo =  savedInstanceState.getString("payroll_photo_4");
    		if(!StringUtils.isBlank(pyBill4Photo)){
        		payBill4Photo = buildPhoto(pyBill4Photo);
    		}
    		// These strings may be null or blank; showApplyInfo uses them only when
    		// StringUtils.isBlank returns false.
    		savedName = savedInstanceState.getString("tv_name");
    		savedNumber =savedInstanceState.getString("tv_number");
    	}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Runs on every resume, so a session that ends while the screen is in the background also
	 * sends the user to login; onActivityResult finishes this screen if login is not completed and
	 * reloads the data if it is.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!UserManager.getInstance()
				.hasLoginInfo(FanxianApplyActivity.this)) {
			startOtherActivity(LoginActivity.class, null, requestLogin);
		}
	}
	/**
	 * The title and back button are set before bindViews, and the request is sent last, once
	 * flowId has been read.
	 */
	private void initData() {
		setTitle(getString(R.string.mine_fanxian_apply));
		setBtnLeft(R.drawable.btn_back, this);
		bindViews();
		// The launching intent must carry extras, and getExtras() returning null would throw here.
		// flow_id identifies the application sent to the server, and reason is only used for the
		// resubmit confirmation text.
		Bundle bundle=getIntent().getExtras();
		flowId=bundle.getString("flow_id");
		reason=bundle.getString("reason");
		requestApplyInfo();
	}

	/**
	 * Looks up every slot's image, lock overlay and delete overlay. The text inputs are not looked
	 * up here but in showApplyInfo.
	 */
	private void bindViews() {
		cardBackView= (ImageView) findViewById(R.id.card_back);
		cardBackLockView = (ImageView) findViewById(R.id.card_back_lock);
		cardBackDelView= (ImageView) findViewById(R.id.fanxian_photo_del_2);
		cardFrontView = (ImageView) findViewById(R.id.card_front);
		cardFrontLockView = (ImageView) findViewById(R.id.card_front_lock);
		cardFrontDelView= (ImageView) findViewById(R.id.fanxian_photo_del_1);
		badgeView = (ImageView) findViewById(R.id.card); 
		badgeLockView=((ImageView) findViewById(R.id.card_lock)); 
		badgeDelView=((ImageView) findViewById(R.id.fanxian_photo_del_3));		
		payBillView = (ImageView) findViewById(R.id.payroll); 
		payBillLockView =((ImageView) findViewById(R.id.payroll_lock)); 
		payBillDelView =((ImageView) findViewById(R.id.fanxian_photo_del_4));
		//支持4张利康流水
		payBill2View = (ImageView) findViewById(R.id.payroll_2); 
		payBill2LockView =((ImageView) findViewById(R.id.payroll_lock_2)); 
		payBill2DelView =((ImageView) findViewById(R.id.fanxian_photo_del_4_2));
		payBill3View = (ImageView) findViewById(R.id.payroll_3); 
		payBill3LockView =((ImageView) findViewById(R.id.payroll_lock_3)); 
		payBill3DelView =((ImageView) findViewById(R.id.fanxian_photo_del_4_3));
		payBill4View = (ImageView) findViewById(R.id.payroll_4); 
		payBill4LockView =((ImageView) findViewById(R.id.payroll_lock_4)); 
		payBill4DelView =((ImageView) findViewById(R.id.fanxian_photo_del_4_4));
	}
	
	/**
	 * 请求返现信息
	 */
	private void requestApplyInfo(){
		// The flow id is the only parameter. The operate object itself is sent as the message
		// payload so handlerMessage can read both the login check and the JSON from it.
		Bundle bundle=new Bundle();
		bundle.putString("flow_id", flowId);
		final BaseOperate operate=new BaseOperate();
		operate.fetchData(FanxianApplyActivity.this, ApiUrls.getCashbackApplyUrl(),bundle,new OperateCallback() {
			@Override
			public void onFinished() {
				getHandler().sendMessage(getHandler().obtainMessage(requestApplyInfo, operate));
			}
		});
	}
	/**
	 * Only the application-info reply is handled. The JSON is shown only when verifyLoginAndToast
	 * returns true, and any exception thrown by showApplyInfo, such as a missing integer key,
	 * stops it where it is without further handling.
	 */
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		//返现申请信息回调
		case requestApplyInfo:
			BaseOperate operate=(BaseOperate) msg.obj;
			if(operate.verifyLoginAndToast(FanxianApplyActivity.this)){
				JSONObject obj=operate.getJson();
				try {
					showApplyInfo(obj);
				} catch (Exception e) {
				}
			}
			break;
		default:break;
		}
	}
	/**
	 * 设置按钮监听
	 */
	private void setClickListeners(){
		// Registered at the end of showApplyInfo, so taps on the slots before the server reply
		// arrives do nothing. Each image and delete view is routed to the same onClick.
		cardBackView.setOnClickListener(this);
		cardBackDelView.setOnClickListener(this);
		cardFrontView.setOnClickListener(this);
		cardFrontDelView.setOnClickListener(this);
		badgeView.setOnClickListener(this);
		badgeDelView.setOnClickListener(this);
		payBillView.setOnClickListener(this);
		payBillDelView.setOnClickListener(this);
		payBill2View.setOnClickListener(this);
		payBill2DelView.setOnClickListener(this);
		payBill3View.setOnClickListener(this);
		payBill3DelView.setOnClickListener(this);
		payBill4View.setOnClickListener(this);
		payBill4DelView.setOnClickListener(this);
	}
	/**
	 * 展示申请信息
	 * @param obj
	 * @throws Exception
	 */
	void showApplyInfo(final JSONObject obj) throws Exception{
		// Stored before any field is read, so the submit check sees this reply even if a later
		// step throws.
		this.applyInfo=obj;
		if(obj!=null){
			// The company line appends the dispatch nickname in parentheses when present, for
			// example company_name "A" and dispatch_nick "B" give "A(B)".
			String qiyenameStr=obj.optString("company_name");
			if(!StringUtils.isEmptyString(obj.optString("dispatch_nick")))
				qiyenameStr+="("+obj.optString("dispatch_nick")+")";
			((TextView)findViewById(R.id.qiye_name)).setText(qiyenameStr);
			((TextView)findViewById(R.id.job_name)).setText(obj.optString("job_name"));
		}
		((TextView)findViewById(R.id.fanxian_number)).setText(obj.optString("amount"));
		((TextView)findViewById(R.id.fanxian_reason)).setText(obj.optString("cashback_reason"));

		((TextView)findViewById(R.id.fanxian_apply_tip_2)).setText(Html.fromHtml(getResources().getString(R.string.v5_fanxian_apply_tip_2, obj.optString("cashback_reason"))));
		// Unlike optString, getInt throws when a key is missing or not an integer. That would end
		// the method before the validators, the button controller and the click listeners are set
		// up. Status 6 locks every loaded slot and skips image validation, and each *_required
		// value must equal 1 for its section to be shown.
		int status= obj.getInt("status");
		int idcardRequire=obj.getInt("idcard_required");
		int badgeRequire = obj.getInt("badge_required");
		int paybillRequire = obj.getInt("pay_bill_required");
		/*
		 * 根据接口返回的必填标记显示各图片区域，并加入提交按钮的校验
		 */
		View applyButton = findViewById(R.id.fanxian_apply);
		// Collects one validator per shown image slot while the sections below are built; the list
		// is handed to the button controller only after all sections are done.
		ArrayList<ValidateItem> validateItems = new ArrayList<>();
		
		// The number field is switched to numeric input before the server value is filled in.
		cardNumberInput = (EditText) findViewById(R.id.card_number);
		cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		cardNumberInput.setText(obj.optString("bankcard_number"));
		cardNameInput = (EditText) findViewById(R.id.card_name);
		cardNameInput.setText(obj.optString("bankcard_name"));
		//如果保存了本地数据,显示本地数据
		if(!StringUtils.isBlank(savedNumber)){
			cardNumberInput.setText(savedNumber);
		}
		if(!StringUtils.isBlank(savedName)){
			cardNameInput.setText(savedName);
		}
		// Download cache folder; each remote image is saved there under FileUtils.hashName of its
		// URL, so one URL always maps to the same local file.
		String basePath = FileUtils.getInstance().getDirPath(FanxianApplyActivity.this,"/YIMI/cache/img/");
		// The ID card front and back are shown and validated together, and only when
		// idcard_required is 1.
		if(idcardRequire ==1){
			findViewById(R.id.card_info_contanier).setVisibility(View.VISIBLE);
			//身份证正面
			try {
				// A Photo restored by initConfig takes priority and is shown from its local
				// thumbnail; otherwise the image the server already has for this slot is
				// downloaded.
				final String url = obj.optString("idcard_front");
				if(cardFrontPhoto!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(cardFrontPhoto.getThumbnail_img());
					cardFrontView.setImageBitmap(bitmap);
					//异常状态（退回重新上传）
					if(status == 6)
						cardFrontLockView.setVisibility(View.VISIBLE);
					else
						cardFrontDelView.setVisibility(View.VISIBLE);
					// On the first run the controller does not exist yet, and the call at the end
					// of the method covers the initial state instead.
					if(applyFormWatcher!=null)
						applyFormWatcher.performClick(cardFrontView);
				}else{
					// Local file the loader writes the download to; it is then turned into a Photo
					// so a later submit can send it as a file.
					final String largeImageLocalDir = basePath+FileUtils.getInstance().hashName(url);
					// The URL is kept in the view tag so the callback can ignore a result that no
					// longer matches this view.
					cardFrontView.setTag(url);
					ImageLoader.getInstance().loadBitmap(FanxianApplyActivity.this, url, largeImageLocalDir, new DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable d, String url) {
							// Both conditions must hold: a null drawable, meaning a failed load,
							// leaves the slot empty and keeps cardFrontPhoto null, so the
							// validator still fails.
							if(url.equals(cardFrontView.getTag()) && d!=null){
								cardFrontView.setImageDrawable(d);
								// buildPhoto makes a "thumb_" copy in the app's photo folder from
								// the downloaded file, and doCommit uploads that thumbnail path.
								cardFrontPhoto = buildPhoto(largeImageLocalDir);
								//异常状态（退回重新上传）
								if(status == 6)
									cardFrontLockView.setVisibility(View.VISIBLE);
								else
									cardFrontDelView.setVisibility(View.VISIBLE);
								if(applyFormWatcher!=null)
									applyFormWatcher.performClick(cardFrontView);
							}
						}
					});
				}
			} catch (Exception e) {
			}finally{
				if(status!=6){//异常状态不要验证图片
					// Registered in finally so the rule is added even if loading the image throws.
					// The validator reads cardFrontPhoto when it runs, not when it is created, so
					// a download that completes later still satisfies it.
					Validator cardFrontValidator = new Validator() {
						@Override
						public boolean validate(View v) {
							return cardFrontPhoto!=null;
						}
					};
					ValidateHelper.addItem(validateItems, cardFrontView, cardFrontValidator );
				}
			}
			//身份证背面
			try {
				// Same flow as the front side, using the idcard_back URL, the back views and
				// cardBackPhoto.
				final String url = obj.optString("idcard_back");
				if(cardBackPhoto!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(cardBackPhoto.getThumbnail_img());
					cardBackView.setImageBitmap(bitmap);
					//异常状态（退回重新上传）
					if(status ==6)
						cardBackLockView.setVisibility(View.VISIBLE);
					else
						cardBackDelView.setVisibility(View.VISIBLE);
					if(applyFormWatcher!=null)
						applyFormWatcher.performClick(cardBackView);
				}else{
					final String largeImageLocalDir = basePath+FileUtils.getInstance().hashName(url);
					cardBackView.setTag(url);
					ImageLoader.getInstance().loadBitmap(FanxianApplyActivity.this, url, largeImageLocalDir, new DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable d, String url) {
							if(url.equals(cardBackView.getTag()) && d!=null){
								cardBackView.setImageDrawable(d);
								cardBackPhoto = buildPhoto(largeImageLocalDir);
								//异常状态（退回重新上传）
								if(status == 6)
									cardBackLockView.setVisibility(View.VISIBLE);
								else
									cardBackDelView.setVisibility(View.VISIBLE);
								if(applyFormWatcher!=null)
									applyFormWatcher.performClick(cardBackView);

							}
						}
					});
				}
			} catch (Exception e) {
			}finally{
				// With status 6 the back image is only displayed and is not added to
				// validateItems.
				if(status!=6){//异常状态不要验证图片
					Validator cardBackValidator = new Validator() {
						@Override
						public boolean validate(View v) {
							return cardBackPhoto!=null;
						}
					};
					ValidateHelper.addItem(validateItems, cardBackView, cardBackValidator);
				}
			}
		}
		// The badge section is shown and validated only when badge_required is 1.
		if(badgeRequire == 1){
			findViewById(R.id.badge_info_contanier).setVisibility(View.VISIBLE);
			//工牌
			try {
				// Same restore-or-download flow as the ID card slots, using the badge URL and
				// badgePhoto.
				final String url = obj.optString("badge");
				if(badgePhoto!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(badgePhoto.getThumbnail_img());
					badgeView.setImageBitmap(bitmap);
					//异常状态（退回重新上传）
					if(status == 6)
						badgeLockView.setVisibility(View.VISIBLE);
					else
						badgeDelView.setVisibility(View.VISIBLE);
					if(applyFormWatcher!=null)
						applyFormWatcher.performClick(badgeView);
				}else{
					final String largeImageLocalDir = basePath+FileUtils.getInstance().hashName(url);
					badgeView.setTag(url);
					ImageLoader.getInstance().loadBitmap(FanxianApplyActivity.this, url, largeImageLocalDir, new DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable d, String url) {
							if(url.equals(badgeView.getTag()) && d!=null){
								badgeView.setImageDrawable(d);
								badgePhoto = buildPhoto(largeImageLocalDir);
								//异常状态（退回重新上传）
								if(status == 6)
									badgeLockView.setVisibility(View.VISIBLE);
								else
									badgeDelView.setVisibility(View.VISIBLE);
								if(applyFormWatcher!=null)
									applyFormWatcher.performClick(badgeView);

							}
						}
					});
				}
			} catch (Exception e) {
			}finally{
				if(status!=6){//异常状态不要验证图片
					Validator badgeValidator = new Validator() {
						@Override
						public boolean validate(View v) {
							return badgePhoto!=null;
						}
					};
					ValidateHelper.addItem(validateItems, badgeView, badgeValidator);
				}
			}
		}
		// The pay-bill section covers four slots, all shown when pay_bill_required is 1.
		if(paybillRequire == 1){
			findViewById(R.id.bill_info_contanier).setVisibility(View.VISIBLE);
			//工资流水
			try {
				// First pay-bill slot, keyed pay_bill on the server and in the upload.
				final String url = obj.optString("pay_bill");
				if(payBillPhoto!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(payBillPhoto.getThumbnail_img());
					payBillView.setImageBitmap(bitmap);
					//异常状态（退回重新上传）
					if(status ==6)
						payBillLockView.setVisibility(View.VISIBLE);
					else
						payBillDelView.setVisibility(View.VISIBLE);
					if(applyFormWatcher!=null)
						applyFormWatcher.performClick(payBillView);
				}else{
					final String largeImageLocalDir = basePath+FileUtils.getInstance().hashName(url);
					payBillView.setTag(url);
					ImageLoader.getInstance().loadBitmap(FanxianApplyActivity.this, url, largeImageLocalDir, new DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable d, String url) {
							if(url.equals(payBillView.getTag()) && d!=null){
								payBillView.setImageDrawable(d);
								payBillPhoto = buildPhoto(largeImageLocalDir);
								//异常状态（退回重新上传）
								if(status ==6)
									payBillLockView.setVisibility(View.VISIBLE);
								else
									payBillDelView.setVisibility(View.VISIBLE);
								if(applyFormWatcher!=null)
									applyFormWatcher.performClick(payBillView);

							}
						}
					});
				}
			} catch (Exception e) {
			}finally{
				if(status!=6){//异常状态不要验证图片
					// Passes if any of the four pay-bill slots holds a Photo, not just this one.
					// For example, only payBill3Photo set still makes this item valid.
					Validator payBllValidator = new Validator() {
						@Override
						public boolean validate(View v) {
							return payBillPhoto!=null||payBill2Photo!=null||payBill3Photo!=null||payBill4Photo!=null;
						}
					};
					ValidateHelper.addItem(validateItems, payBillView, payBllValidator);
				}
			}
			//第2张流水
			try {
				// Second slot, keyed pay_bill_2; it follows the same steps as the first.
				final String url = obj.optString("pay_bill_2");
				if(payBill2Photo!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(payBill2Photo.getThumbnail_img());
					payBill2View.setImageBitmap(bitmap);
					//异常状态（退回重新上传）
					if(status ==6)
						payBill2LockView.setVisibility(View.VISIBLE);
					else
						payBill2DelView.setVisibility(View.VISIBLE);
					if(applyFormWatcher!=null)
						applyFormWatcher.performClick(payBill2View);
				}else{
					final String largeImageLocalDir = basePath+FileUtils.getInstance().hashName(url);
					payBill2View.setTag(url);
					ImageLoader.getInstance().loadBitmap(FanxianApplyActivity.this, url, largeImageLocalDir, new DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable d, String url) {
							if(url.equals(payBill2View.getTag()) && d!=null){
								payBill2View.setImageDrawable(d);
								payBill2Photo = buildPhoto(largeImageLocalDir);
								//异常状态（退回重新上传）
								if(status ==6)
									payBill2LockView.setVisibility(View.VISIBLE);
								else
									payBill2DelView.setVisibility(View.VISIBLE);
								if(applyFormWatcher!=null)
									applyFormWatcher.performClick(payBill2View);
							}
						}
					});
				}
			} catch (Exception e) {
			}finally{
				if(status!=6){//异常状态不要验证图片
					// The same any-of-four rule is attached to every pay-bill view, so clearing
					// one slot leaves the form valid while another slot is filled.
					Validator payBllValidator = new Validator() {
						@Override
						public boolean validate(View v) {
							return payBillPhoto!=null||payBill2Photo!=null||payBill3Photo!=null||payBill4Photo!=null;
						}
					};
					ValidateHelper.addItem(validateItems, payBill2View,payBllValidator);
				}
			}
			try {
				// Third slot, keyed pay_bill_3.
				final String url = obj.optString("pay_bill_3");
				if(payBill3Photo!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(payBill3Photo.getThumbnail_img());
					payBill3View.setImageBitmap(bitmap);
					//异常状态（退回重新上传）
					if(status ==6)
						payBill3LockView.setVisibility(View.VISIBLE);
					else
						payBill3DelView.setVisibility(View.VISIBLE);
					if(applyFormWatcher!=null)
						applyFormWatcher.performClick(payBill3View);
				}else{
					final String largeImageLocalDir = basePath+FileUtils.getInstance().hashName(url);
					payBill3View.setTag(url);
					ImageLoader.getInstance().loadBitmap(FanxianApplyActivity.this, url, largeImageLocalDir, new DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable d, String url) {
							if(url.equals(payBill3View.getTag()) && d!=null){
								payBill3View.setImageDrawable(d);
								payBill3Photo = buildPhoto(largeImageLocalDir);
								//异常状态（退回重新上传）
								if(status ==6)
									payBill3LockView.setVisibility(View.VISIBLE);
								else
									payBill3DelView.setVisibility(View.VISIBLE);
								if(applyFormWatcher!=null)
									applyFormWatcher.performClick(payBill3View);
							}
						}
					});
				}
			} catch (Exception e) {
			}finally{
				if(status!=6){//异常状态不要验证图片
					Validator payBllValidator = new Validator() {
						@Override
						public boolean validate(View v) {
							return payBillPhoto!=null||payBill2Photo!=null||payBill3Photo!=null||payBill4Photo!=null;
						}
					};
					ValidateHelper.addItem(validateItems, payBill3View,payBllValidator);
				}
			}
			try {
				// Fourth slot, keyed pay_bill_4.
				final String url = obj.optString("pay_bill_4");
				if(payBill4Photo!=null){
					Bitmap bitmap = BitmapFactory.decodeFile(payBill4Photo.getThumbnail_img());
					payBill4View.setImageBitmap(bitmap);
					//异常状态（退回重新上传）
					if(status ==6)
						payBill4LockView.setVisibility(View.VISIBLE);
					else
						payBill4DelView.setVisibility(View.VISIBLE);
					if(applyFormWatcher!=null)
						applyFormWatcher.performClick(payBill4View);
				}else{
					final String largeImageLocalDir = basePath+FileUtils.getInstance().hashName(url);
					payBill4View.setTag(url);
					ImageLoader.getInstance().loadBitmap(FanxianApplyActivity.this, url, largeImageLocalDir, new DrawableCallback() {
						@Override
						public void onDrawableLoaded(Drawable d, String url) {
							if(url.equals(payBill4View.getTag()) && d!=null){
								payBill4View.setImageDrawable(d);
								payBill4Photo = buildPhoto(largeImageLocalDir);
								//异常状态（退回重新上传）
								if(status ==6)
									payBill4LockView.setVisibility(View.VISIBLE);
								else
									payBill4DelView.setVisibility(View.VISIBLE);
								if(applyFormWatcher!=null)
									applyFormWatcher.performClick(payBill4View);

							}
						}
					});
				}
			} catch (Exception e) {
			}finally{
				if(status!=6){//异常状态不要验证图片
					Validator payBllValidator = new Validator() {
						@Override
						public boolean validate(View v) {
							return payBillPhoto!=null||payBill2Photo!=null||payBill3Photo!=null||payBill4Photo!=null;
						}
					};
					ValidateHelper.addItem(validateItems, payBill4View, payBllValidator);
				}
			}
		}
		// Created only after every validator has been collected. The same object watches both text
		// fields and handles the submit button's clicks.
		applyFormWatcher=new ButtonStateController(applyButton, this, validateItems);
		cardNumberInput.addTextChangedListener(applyFormWatcher);
		cardNameInput.addTextChangedListener(applyFormWatcher);
		applyButton.setOnClickListener(applyFormWatcher);
		setClickListeners();
		// Passes the name field to the controller once, so the button state reflects the prefilled
		// text and any images that are already loaded.
		if(applyFormWatcher!=null)
			applyFormWatcher.performClick(cardNameInput);

	}
	
	/**
	 * Declared as TextView but assigned EditText instances in showApplyInfo; only getText and
	 * setText are used through these fields.
	 */
	TextView cardNumberInput;
	TextView cardNameInput;
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.card_front:
		case R.id.card_front_lock:
			// A filled slot opens the single thumbnail in PicActivity at index 0, with saving
			// turned off; an empty slot opens the album-or-camera menu anchored on the tapped
			// view.
			if(cardFrontPhoto!=null){
				ArrayList<String> lstImageItem = new ArrayList<String>();
				lstImageItem.add(cardFrontPhoto.getThumbnail_img());
				Intent intent = new Intent(this, PicActivity.class);
				intent.putStringArrayListExtra("pics", lstImageItem);// 获取多张图片的本地路径
				intent.putExtra("index", 0);// 获取点击某张图片时所在数组的索引
				intent.putExtra("save", false);// 是否可以保存到sd
				startActivity(intent);
			}else{
				// Item order matters: index 0 becomes the album choice and index 1 the camera
				// choice in showPhotoChooser.
				String[] items = {
						getString(R.string.myinfo_erweima_card_from_album),
						getString(R.string.myinfo_erweima_card_from_camera) };
				showPhotoChooser(v,items);
			}
			break;
		case R.id.fanxian_photo_del_1:
			// Restores the placeholder drawable and clears the Photo so the validator and doCommit
			// both treat the slot as empty.
			cardFrontView.setImageDrawable(getResources().getDrawable(R.drawable.card_front));
			cardFrontPhoto=null;
			// v is the delete overlay itself, so it hides once the slot is empty.
			v.setVisibility(View.GONE);
			if(applyFormWatcher!=null)
				applyFormWatcher.performClick(cardFrontView);
			break;
		case R.id.card_back:
		case R.id.card_back_lock:
			if(cardBackPhoto!=null){
				ArrayList<String> lstImageItem = new ArrayList<String>();
				lstImageItem.add(cardBackPhoto.getThumbnail_img());
				Intent intent = new Intent(this, PicActivity.class);
				intent.putStringArrayListExtra("pics", lstImageItem);// 获取多张图片的本地路径
				intent.putExtra("index", 0);// 获取点击某张图片时所在数组的索引
				intent.putExtra("save", false);// 是否可以保存到sd
				startActivity(intent);
			}else{
				String[] items = {
						getString(R.string.myinfo_erweima_card_from_album),
						getString(R.string.myinfo_erweima_card_from_camera) };
				showPhotoChooser(v,items);
			}
			break;
		case R.id.fanxian_photo_del_2:
			// Back-side delete, same steps with the card_back placeholder.
			cardBackView.setImageDrawable(getResources().getDrawable(R.drawable.card_back));
			cardBackPhoto=null;
			v.setVisibility(View.GONE);
			if(applyFormWatcher!=null)
				applyFormWatcher.performClick(cardBackView);
			break;
		case R.id.card:
		case R.id.card_lock:
			if(badgePhoto!=null){
				ArrayList<String> lstImageItem = new ArrayList<String>();
				lstImageItem.add(badgePhoto.getThumbnail_img());
				Intent intent = new Intent(this, PicActivity.class);
				intent.putStringArrayListExtra("pics", lstImageItem);// 获取多张图片的本地路径
				intent.putExtra("index", 0);// 获取点击某张图片时所在数组的索引
				intent.putExtra("save", false);// 是否可以保存到sd
				startActivity(intent);
			}else{
				String[] items = {
						getString(R.string.myinfo_erweima_card_from_album),
						getString(R.string.myinfo_erweima_card_from_camera) };
				showPhotoChooser(v,items);
			}
			break;
		case R.id.fanxian_photo_del_3:
			// Badge delete, same steps with the card placeholder.
			badgeView.setImageDrawable(getResources().getDrawable(R.drawable.card));
			badgePhoto=null;
			v.setVisibility(View.GONE);
			if(applyFormWatcher!=null)
				applyFormWatcher.performClick(badgeView);
			break;
		case R.id.payroll:
		case R.id.payroll_lock:
			if(payBillPhoto!=null){
				ArrayList<String> lstImageItem = new ArrayList<String>();
				lstImageItem.add(payBillPhoto.getThumbnail_img());
				Intent intent = new Intent(this, PicActivity.class);
				intent.putStringArrayListExtra("pics", lstImageItem);// 获取多张图片的本地路径
				intent.putExtra("index", 0);// 获取点击某张图片时所在数组的索引
				intent.putExtra("save", false);// 是否可以保存到sd
				startActivity(intent);
			}else{
				String[] items = {
						getString(R.string.myinfo_erweima_card_from_album),
						getString(R.string.myinfo_erweima_card_from_camera) };
				showPhotoChooser(v,items);
			}
			break;
		case R.id.fanxian_photo_del_4:
			// The first pay-bill slot uses its own placeholder, payrollbt; slots 2 to 4 share
			// payrollxt.
			payBillView.setImageDrawable(getResources().getDrawable(R.drawable.payrollbt));
			payBillPhoto=null;
			v.setVisibility(View.GONE);
			if(applyFormWatcher!=null)
				applyFormWatcher.performClick(payBillView);
			break;
		case R.id.payroll_2:
		case R.id.payroll_lock_2:
			if(payBill2Photo!=null){
				ArrayList<String> lstImageItem = new ArrayList<String>();
				lstImageItem.add(payBill2Photo.getThumbnail_img());
				Intent intent = new Intent(this, PicActivity.class);
				intent.putStringArrayListExtra("pics", lstImageItem);// 获取多张图片的本地路径
				intent.putExtra("index", 0);// 获取点击某张图片时所在数组的索引
				intent.putExtra("save", false);// 是否可以保存到sd
				startActivity(intent);
			}else{
				String[] items = {
						getString(R.string.myinfo_erweima_card_from_album),
						getString(R.string.myinfo_erweima_card_from_camera) };
				showPhotoChooser(v,items);
			}
			break;
		case R.id.fanxian_photo_del_4_2:
			payBill2View.setImageDrawable(getResources().getDrawable(R.drawable.payrollxt));
			payBill2Photo=null;
			v.setVisibility(View.GONE);
			if(applyFormWatcher!=null)
				applyFormWatcher.performClick(payBill2View);
			break;
		case R.id.payroll_3:
		case R.id.payroll_lock_3:
			if(payBill3Photo!=null){
				ArrayList<String> lstImageItem = new ArrayList<String>();
				lstImageItem.add(payBill3Photo.getThumbnail_img());
				Intent intent = new Intent(this, PicActivity.class);
				intent.putStringArrayListExtra("pics", lstImageItem);// 获取多张图片的本地路径
				intent.putExtra("index", 0);// 获取点击某张图片时所在数组的索引
				intent.putExtra("save", false);// 是否可以保存到sd
				startActivity(intent);
			}else{
				String[] items = {
						getString(R.string.myinfo_erweima_card_from_album),
						getString(R.string.myinfo_erweima_card_from_camera) };
				showPhotoChooser(v,items);
			}
			break;
		case R.id.fanxian_photo_del_4_3:
			payBill3View.setImageDrawable(getResources().getDrawable(R.drawable.payrollxt));
			payBill3Photo=null;
			v.setVisibility(View.GONE);
			if(applyFormWatcher!=null)
				applyFormWatcher.performClick(payBill3View);
			break;
		case R.id.payroll_4:
		case R.id.payroll_lock_4:
			if(payBill4Photo!=null){
				ArrayList<String> lstImageItem = new ArrayList<String>();
				lstImageItem.add(payBill4Photo.getThumbnail_img());
				Intent intent = new Intent(this, PicActivity.class);
				intent.putStringArrayListExtra("pics", lstImageItem);// 获取多张图片的本地路径
				intent.putExtra("index", 0);// 获取点击某张图片时所在数组的索引
				intent.putExtra("save", false);// 是否可以保存到sd
				startActivity(intent);
			}else{
				String[] items = {
						getString(R.string.myinfo_erweima_card_from_album),
						getString(R.string.myinfo_erweima_card_from_camera) };
				showPhotoChooser(v,items);
			}
			break;
		case R.id.fanxian_photo_del_4_4:
			payBill4View.setImageDrawable(getResources().getDrawable(R.drawable.payrollxt));
			payBill4Photo=null;
			v.setVisibility(View.GONE);
			if(applyFormWatcher!=null)
				applyFormWatcher.performClick(payBill4View);
			break;
		case R.id.fanxian_apply:
			// A confirmation is asked only when the stored status is 3 and the intent carried a
			// non-blank reason; any other status, or a blank reason, submits at once.
			boolean rejected = applyInfo!=null && applyInfo.optInt("status") == 3;
			if(rejected && !StringUtils.isBlank(reason)){
				// The reason is put into the prompt text with %s.
				DialogUtils.showIconPromptTwoButtons(this,
						0,
						null,
						String.format("你确定重新上传的信息无误要继续提交（重新上传原因：%s）？",reason),
						getString(R.string.cancel2), getString(R.string.confirm2),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel only closes the dialog and posts nothing.
								return;
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same three fields as the direct path below; the text is read
								// when the confirm button is tapped, not when the dialog opened.
								Map<String, String> params = new HashMap<String, String>();
								params.put("bankcard_name", cardNameInput.getText() + "");
								params.put("bankcard_number", cardNumberInput.getText() + "");
								params.put("flow_id", flowId);
								doCommit(params);
							}
						});
			}
			else{
				Map<String, String> params = new HashMap<String, String>();
				params.put("bankcard_name", cardNameInput.getText() +"");
				params.put("bankcard_number", cardNumberInput.getText() +"");
				params.put("flow_id",flowId);
				doCommit(params);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Takes the text fields in params and adds one file part per filled slot, using the server's
	 * field names.
	 */
	public void doCommit(Map<String, String> params){
		final AjaxParams ajaxParams=new AjaxParams(params);
		if(cardFrontPhoto!=null){
			try {
				// Uploads the thumbnail file, not the full image. A missing file makes put throw
				// FileNotFoundException, and that slot is then sent without a file.
				ajaxParams.put("idcard_front", new File(cardFrontPhoto.getThumbnail_img()));
			} catch (FileNotFoundException e) {
			}
		}
		if (cardBackPhoto!=null) {
			try {
				ajaxParams.put("idcard_back", new File(cardBackPhoto.getThumbnail_img()));
			} catch (FileNotFoundException e) {
			}
		}
		if(badgePhoto!=null){
			try {
				ajaxParams.put("badge", new File(badgePhoto.getThumbnail_img()));
			} catch (FileNotFoundException e) {
			}
		}
		if(payBillPhoto!=null){
			try {
				ajaxParams.put("pay_bill", new File(payBillPhoto.getThumbnail_img()));
			} catch (FileNotFoundException e) {
			}
		}
		if(payBill2Photo!=null){
			try {
				ajaxParams.put("pay_bill_2", new File(payBill2Photo.getThumbnail_img()));
			} catch (FileNotFoundException e) {
			}
		}
		if(payBill3Photo!=null){
			try {
				ajaxParams.put("pay_bill_3", new File(payBill3Photo.getThumbnail_img()));
			} catch (FileNotFoundException e) {
			}
		}
		if(payBill4Photo!=null){
			try {
				ajaxParams.put("pay_bill_4", new File(payBill4Photo.getThumbnail_img()));
			} catch (FileNotFoundException e) {
			}
		}
		// A success result moves on through commit(1). A network error or failure calls the
		// default handling first, then commit(0).
		HttpApi.post(ApiUrls.getCashbackApplySubmitUrl(), ajaxParams, new ApiCallback() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onCustomerSuccess(Object result) {
				commit(1);
			}

			@Override
			public void showNetworkError() {
				super.showNetworkError();
				commit(0);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t,errorNo,strMsg);
				commit(0);
			}
		});
	}
	/**
	 * Only 1 and 0 are handled; any other value does nothing.
	 */
	public void commit(int success){
		if(1==success){//成功
			// The success screen is started for a result; onActivityResult passes RESULT_OK back
			// to this screen's caller and closes it.
			startOtherActivity(FanxianApplySuccessActivity.class, null, requestSuccess);
		}else if(success==0){//失败
			ToastUtil.toastMsg("申请失败!");
			// Turns the operate control back on after a failure so the user can submit again.
			setOperateTxtEnable(true);
		}
		
	}
	
	/**
	 * Kept as a field so a menu that is still showing can be dismissed before a new one replaces
	 * it.
	 */
	private PopupMenu photoPickerDialog = null;

	/**
	 * 弹出选择图片来源（相册/拍照）的菜单
	 * @param anchor 被点击的图片控件
	 * @param items 菜单文字
	 */
	public void showPhotoChooser(final View anchor, String[] items) {
		// Each menu item's id is its index in items, so the click handler tells album (0) from
		// camera (1) by position.
		ArrayList<MenuItem2> menus = new ArrayList<MenuItem2>();
		int i = 0;
		for (String item : items) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.setValue(item);
			menuItem.setId(i);
			menus.add(menuItem);
			i++;
		}
		// Dismisses a menu left open from an earlier tap, so at most one is showing.
		if (photoPickerDialog != null && photoPickerDialog.isShowing()) {
			photoPickerDialog.dismiss();
		}
		photoPickerDialog = new PopupMenu(this);
		photoPickerDialog.show(anchor, menus);
		photoPickerDialog.setIOnClickListener(new MenuItemClickListener() {

			@Override
			public void onItemClick(View parent, MenuItem2 menuItem) {
				// The album pick uses the slot code plus 2; for example the back card gives 10002,
				// which onActivityResult splits into source 2 and slot 10000.
				if (menuItem.getId() == 0) {// 从手机相册选取
					if (anchor.getId() == cardBackView.getId())
						PhotoUtils.getInstance().startImagePickForResult(FanxianApplyActivity.this, REQUEST_CARD_BACK + 2);
					else if (anchor.getId() == cardFrontView.getId())
						PhotoUtils.getInstance().startImagePickForResult(FanxianApplyActivity.this, REQUEST_CARD_FRONT + 2);
					else if (anchor.getId() == badgeView.getId())
						PhotoUtils.getInstance().startImagePickForResult(FanxianApplyActivity.this, REQUEST_BADGE + 2);
					else if (anchor.getId() == payBillView.getId())
						PhotoUtils.getInstance().startImagePickForResult(FanxianApplyActivity.this, REQUEST_PAY_BILL + 2);
					else if (anchor.getId() == payBill2View.getId())
						PhotoUtils.getInstance().startImagePickForResult(FanxianApplyActivity.this, REQUEST_PAY_BILL_2 + 2);
					else if (anchor.getId() == payBill3View.getId())
						PhotoUtils.getInstance().startImagePickForResult(FanxianApplyActivity.this, REQUEST_PAY_BILL_3 + 2);
					else if (anchor.getId() == payBill4View.getId())
						PhotoUtils.getInstance().startImagePickForResult(FanxianApplyActivity.this, REQUEST_PAY_BILL_4 + 2);
				} else if (menuItem.getId() == 1) {// 通过拍摄获取
					// The camera uses the slot code plus 1; for example the fourth pay bill gives
					// 800001, split into source 1 and slot 800000.
					if (anchor.getId() == cardBackView.getId())
						PhotoUtils.getInstance().startActionCameraForResult(FanxianApplyActivity.this, REQUEST_CARD_BACK + 1);
					else if (anchor.getId() == cardFrontView.getId())
						PhotoUtils.getInstance().startActionCameraForResult(FanxianApplyActivity.this, REQUEST_CARD_FRONT + 1);
					else if (anchor.getId() == badgeView.getId())
						PhotoUtils.getInstance().startActionCameraForResult(FanxianApplyActivity.this, REQUEST_BADGE + 1);
					else if (anchor.getId() == payBillView.getId())
						PhotoUtils.getInstance().startActionCameraForResult(FanxianApplyActivity.this, REQUEST_PAY_BILL + 1);
					else if (anchor.getId() == payBill2View.getId())
						PhotoUtils.getInstance().startActionCameraForResult(FanxianApplyActivity.this,  REQUEST_PAY_BILL_2 + 1);
					else if (anchor.getId() == payBill3View.getId())
						PhotoUtils.getInstance().startActionCameraForResult(FanxianApplyActivity.this,  REQUEST_PAY_BILL_3 + 1);
					else if (anchor.getId() == payBill4View.getId())
						PhotoUtils.getInstance().startActionCameraForResult(FanxianApplyActivity.this,  REQUEST_PAY_BILL_4 + 1);
				}
			}
		});
	}
	//--------------------------------------------图片选取------------------------------------------------------------------
	//请求码的高位表示图片位置，低4位表示图片来源（1拍照，2相册）
	private int slotMask = 0x7ffffff0;
	/**
	 * Splits a request code into its two parts: actionMask keeps the low four bits (1 camera, 2
	 * album) and slotMask keeps the rest. For example, 200002 & 0xf = 2 and 200002 & 0x7ffffff0 =
	 * 200000, which is REQUEST_PAY_BILL_2.
	 */
	private int actionMask = 0x0000000f; 
	private ImageView cardBackView;
	private ImageView cardBackLockView;
	private ImageView cardBackDelView;
	/**
	 * A null Photo means the slot is empty. Validators, deletes, previews and doCommit all test
	 * these fields, never the images in the views.
	 */
	private Photo cardBackPhoto=null;
	private ImageView cardFrontView;
	private ImageView cardFrontLockView ;
	private ImageView cardFrontDelView;
	private Photo cardFrontPhoto=null;
	private ImageView badgeView;
	private ImageView badgeLockView;
	private ImageView badgeDelView;
	private Photo badgePhoto=null;
	private ImageView payBillView;
	private ImageView payBillLockView;
	private ImageView payBillDelView;
	private Photo payBillPhoto=null;
	//支持4张利空流水
	private ImageView payBill2View;
	private ImageView payBill2LockView;
	private ImageView payBill2DelView;
	private Photo payBill2Photo=null;
	private ImageView payBill3View;
	private ImageView payBill3LockView;
	private ImageView payBill3DelView;
	private Photo payBill3Photo=null;
	private ImageView payBill4View;
	private ImageView payBill4LockView;
	private ImageView payBill4DelView;
	private Photo payBill4Photo=null;

	/**
	 * Set while decoding the result in the first switch and shown by the second switch, so it
	 * carries the bitmap between the two steps.
	 */
	private Bitmap previewBitmap;

	/**
	 * Login and success results are handled first and return early; only then is an image result
	 * split into source and slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled result is ignored, except that backing out of login closes this screen.
		if(resultCode != Activity.RESULT_OK){
			if(requestCode ==requestLogin  ){
				finish();
			}
			return;
		}
		// Login completed, so the application info is requested again.
		if(requestCode==requestLogin){
			requestApplyInfo();
			return;
		}
		if(resultCode==Activity.RESULT_OK && requestCode==requestSuccess){
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		Photo photo  = null;
		// Source step: builds the Photo and preview bitmap from the camera file or the album
		// selection.
		switch (actionMask & requestCode) {
			case 1://拍照
				//旋转图片角度
				int rotation = PhotoUtils.getInstance().getExifRotation(PhotoUtils.getInstance().getProtraitPath());
				// The camera file is rewritten upright when its EXIF data reports a rotation, so
				// both the thumbnail made next and the upload see the turned image.
				if (rotation != 0) {
					Bitmap srcBitmap = PhotoUtils.getInstance().loadBitmapForScreen(getApplicationContext(), PhotoUtils.getInstance().getProtraitPath());
					if (srcBitmap != null) {
						Bitmap b = PhotoUtils.getInstance().rotateBitmap(rotation, srcBitmap);
						try {
							// Writes the rotated bitmap over the same camera path at quality 100;
							// if saving fails, the stack trace is printed and the file is left
							// unrotated.
							PhotoUtils.getInstance().saveBitmapToFile(getApplicationContext(), PhotoUtils.getInstance().getProtraitPath(), b, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The camera always writes to the one path from getProtraitPath, so the thumbnail
				// name is the same for every shot.
				photo = buildPhoto(PhotoUtils.getInstance().getProtraitPath());
				// The bitmap cache is keyed by the thumbnail path; a hit reuses the cached bitmap
				// instead of decoding the file again.
				if (BitmapCache.getInstance().getBitmap(photo.getThumbnail_img()) == null) {
					Bitmap b = BitmapFactory.decodeFile(photo.getThumbnail_img());
					if (b != null) {
						previewBitmap = b;
						BitmapCache.getInstance().putBitmap(photo.getThumbnail_img(), b);
					}
				} else {
					previewBitmap = BitmapCache.getInstance().getBitmap(photo.getThumbnail_img());
				}
				break;

			case 2://相册
				// The cache is emptied before album results are used, so an earlier bitmap stored
				// under the same thumbnail path is not shown again.
				BitmapCache.getInstance().clearAll();
				ArrayList<ImageItem> lstSelectItem = data.getParcelableArrayListExtra("RESULT_DATA");
				if (lstSelectItem != null) {
					// Only the first selected item is used; the loop breaks after building its
					// Photo from c() and decoding that thumbnail.
					for (ImageItem obj : lstSelectItem) {
						photo = buildPhoto(obj.c());
						previewBitmap = BitmapFactory.decodeFile(photo.getThumbnail_img());
						break;
					}
				}
				break;
	
			default:
				break;
		}
		// Slot step: stores the new Photo, shows the delete overlay and the preview, and then
		// reports the view to the form controller.
		switch (slotMask &requestCode) {
			case REQUEST_CARD_BACK:
				cardBackPhoto=photo;
				cardBackDelView.setVisibility(View.VISIBLE);
				cardBackView.setImageBitmap(previewBitmap);
				if(applyFormWatcher!=null)
					applyFormWatcher.performClick(cardBackView);
				break;
			case REQUEST_CARD_FRONT:
				cardFrontPhoto=photo;
				cardFrontDelView.setVisibility(View.VISIBLE);
				cardFrontView.setImageBitmap(previewBitmap);
				if(applyFormWatcher!=null)
					applyFormWatcher.performClick(cardFrontView);
				break;
			case REQUEST_BADGE:
				badgePhoto=photo;
				badgeDelView.setVisibility(View.VISIBLE);
				badgeView.setImageBitmap(previewBitmap);
				if(applyFormWatcher!=null)
					applyFormWatcher.performClick(badgeView);
				break;
			case REQUEST_PAY_BILL:
				payBillPhoto=photo;
				payBillDelView.setVisibility(View.VISIBLE);
				payBillView.setImageBitmap(previewBitmap);
				if(applyFormWatcher!=null)
					applyFormWatcher.performClick(payBillView);
				break;
			case REQUEST_PAY_BILL_2:
				payBill2Photo=photo;
				payBill2DelView.setVisibility(View.VISIBLE);
				payBill2View.setImageBitmap(previewBitmap);
				if(applyFormWatcher!=null)
					applyFormWatcher.performClick(payBill2View);
				break;
			case REQUEST_PAY_BILL_3:
				payBill3Photo=photo;
				payBill3DelView.setVisibility(View.VISIBLE);
				payBill3View.setImageBitmap(previewBitmap);;
				if(applyFormWatcher!=null)
					applyFormWatcher.performClick(payBill3View);
				break;
			case REQUEST_PAY_BILL_4:
				payBill4Photo=photo;
				payBill4DelView.setVisibility(View.VISIBLE);
				payBill4View.setImageBitmap(previewBitmap);;
				if(applyFormWatcher!=null)
					applyFormWatcher.performClick(payBill4View);
				break;
			default:
				break;
		}
	}
	/**
	 * Copies or points an image into <app private files>/YIMI/photo/ and returns a Photo whose
	 * thumbnail is "thumb_" + file name. Example: /sdcard/DCIM/a.jpg gives img =
	 * .../YIMI/photo/a.jpg and thumbnail = .../YIMI/photo/thumb_a.jpg.
	 */
	private Photo buildPhoto(String localImgPath){
		// Files go under the app's private files folder, which is created on first use.
		String dirStr =getFilesDir().getAbsolutePath() +"/YIMI/photo/";
		File dir = new File(dirStr);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// For example, "/x/DCIM/a.jpg" gives "a.jpg", thumbFile ".../YIMI/photo/a.jpg", and a
		// thumbnail at ".../YIMI/photo/thumb_a.jpg".
		String originFileName=FileNameUtil.getFileName(localImgPath);
		String thumbFile=dirStr+originFileName;  //图片目录下的同名文件地址
		// Takes the first branch unless the name already starts with "thumb_" and that file exists
		// in the photo folder, which is the case for paths restored by initConfig.
		if(!originFileName.startsWith("thumb_") || !new File(thumbFile).exists()){//不是已存在的缩略图
			//生成缩略图
			String thumbFileName=dirStr+"thumb_"+originFileName;
			// An existing thumbnail is reused as it is. Because the camera always uses one path, a
			// later shot keeps the thumbnail file made for the first one.
			if(!new File(thumbFileName).exists()){//缩略图文件不存在
				try {
					// Writes the thumbnail file from the source path; an IOException is printed
					// and the Photo is still returned, pointing at a file that may not exist.
					PhotoUtils.getInstance().decodeAndCacheFile(localImgPath, thumbFileName, 800, 600);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The image path is the same-named file in the photo folder, and the thumbnail path is
			// the "thumb_" file.
			return createPhoto(thumbFile,thumbFileName);  //大图，小图
		}else{
			// The path is already a stored thumbnail, so it serves as both the image and the
			// thumbnail.
			return createPhoto(thumbFile,thumbFile);  //大图，小图
		}
	}

	/**
	 * Wraps the two paths in a new Photo; only the thumbnail path is used elsewhere in this
	 * screen.
	 */
	private Photo createPhoto(String imgPath,String imgThumbPath) {
		Photo photo = new Photo();
		photo.setImg(imgPath);//原图，给大图使用，加载比较慢
		photo.setThumbnail_img(imgThumbPath);//为小图，用于本地保存，加载比较块
		return photo;
	}

}
