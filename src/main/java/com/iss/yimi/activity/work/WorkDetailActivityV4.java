/*
 * Shows one job posting and its company on a two-page pager, and lets a signed-in user favorite,
 * share or apply for the job. onCreate takes the job id, company id, name and start tab from the
 * intent extras, or from a link's query parameters. If the device is online it builds the views
 * and loads the favorite status; otherwise it waits for the reload button. The job fragment
 * reports the loaded job back through a callback that sets jobDetail and redraws the buttons, and
 * the company fragment can switch the shown job. Network results come back as handler messages,
 * and screens opened for a result resume the pending action through request codes.
 */
package com.iss.yimi.activity.work;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.iss.mikejz.R;
import com.iss.yimi.BaseFragmentActivity;
import com.iss.yimi.activity.account.FirstUpdateBaseInfoActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.work.request.FavoriteToggleLoader;
import com.iss.yimi.activity.work.request.AddFavJobRequest;
import com.iss.yimi.activity.work.request.DelFavJobRequest;
import com.iss.yimi.activity.work.request.ServiceCenterBaseLoader;
import com.iss.yimi.activity.work.fragment.JobDetailFragment;
import com.iss.yimi.activity.work.fragment.QiyeDetailFragment;
import com.iss.yimi.activity.work.util.FilterUtils;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.db.model.Area;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.social.ShareManager;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.MyViewPager;
import com.iss.yimi.view.PromptDialog;
import com.iss.yimi.view.SelectButton;
import com.iss.yimi.view.SharePopup;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, so the share, favorite, back and submit buttons all go through
 * the single switch in onClick.
 */
public class WorkDetailActivityV4 extends BaseFragmentActivity implements
		OnClickListener {

	/**
	 * Keys read in onCreate. EXTRA_REQUEST_POSITION is only written, into the result, after a
	 * favorite change.
	 */
	public static final String EXTRA_JOB_ID = "job_id";
	public static final String EXTRA_COMPANY_ID = "company_id";
	public static final String EXTRA_COMPANY_NAME = "company_name";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_REQUEST_POSITION = "request_position";
	/**
	 * The type picks the category item selected at start: item 0 shows the job page and item 1 the
	 * company page.
	 */
	public static final int DEFAULT_TYPE = 0;
	public static final int TYPE_ONE = 1;

	public static final String TAG = WorkDetailActivityV4.class
			.getSimpleName();

	// handler message codes
	private final int msgBase = 10000;
	/**
	 * Each code is one more than the last: 10001, 10002, 10003, 10004, 10005. They are final
	 * fields with constant initializers, so handlerMessage can use them as case labels, and they
	 * must stay distinct.
	 */
	private final int msgSecond = msgBase + 1;
	private final int msgFavoriteAdded = msgSecond + 1;
	private final int msgFavoriteRemoved = msgFavoriteAdded + 1;
	private final int msgSubmitResult = msgFavoriteRemoved + 1;
	private final int msgJobLoaded = msgSubmitResult + 1;

	// activity request codes
	private final int requestLoginSubmit = 20000;
	/**
	 * Each login request code records which action to resume in onActivityResult once login
	 * returns RESULT_OK.
	 */
	private final int requestLoginAddFavorite = 20001;
	private final int requestLoginRemoveFavorite = 20002;
	private final int requestUpdateInfo = 20003;
	private final int requestSelectServiceCenter = 20004;

	/**
	 * initViews sets the bounds of both icons to their minimum size. setCompoundDrawables draws
	 * nothing for a drawable with empty bounds.
	 */
	Drawable favoriteIcon;
	Drawable favoritedIcon;

	private SelectButton categoryButton = null;
	private CircularButton submitButton = null;

	private MyViewPager viewPager = null;

	private JobDetailFragment jobDetailFragment;
	private QiyeDetailFragment qiyeDetailFragment;

	/**
	 * jobDetail is set only by the job fragment's callback. favoriteStatus is the JSON from
	 * FavoriteToggleLoader, read for is_my_favorite and job_apply_numbers.
	 */
	private JSONObject jobDetail = null;
	private JSONObject favoriteStatus = null;
	private String jobId = null;
	private String companyId = null;
	private String companyName = null;
	private int type = DEFAULT_TYPE;
	/**
	 * A value of -1 means the caller gave no list position, so the favorite result carries no
	 * position.
	 */
	private int position = -1;

	private SharePopup shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v432_work_detail_activity);
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			jobId = bundle.getString(EXTRA_JOB_ID);
			companyId = bundle.getString(EXTRA_COMPANY_ID);
			companyName = bundle.getString(EXTRA_COMPANY_NAME);
			type = bundle.getInt(EXTRA_TYPE, type);
			if (bundle.containsKey(EXTRA_POSITION)) {
				position = bundle.getInt(EXTRA_POSITION, position);
			}
		}
		// When the intent carries a data URI, its values replace those from the extras. A missing
		// JobId, CompanyId or CompanyName parameter overwrites the field with null.
		if (getIntent().getDataString() != null) {
			Uri uri = getIntent().getData();
			jobId = uri.getQueryParameter("JobId");
			companyId = uri.getQueryParameter("CompanyId");
			companyName = uri.getQueryParameter("CompanyName");
			// A link without a numeric Type parameter keeps the type from the extras.
			try {
				type = Integer.valueOf(uri.getQueryParameter("Type"));
			} catch (NumberFormatException e) {
			}
		}
		setBtnLeft(R.drawable.btn_back, WorkDetailActivityV4.this);
		// Views are built and loading starts only when a network is present. Otherwise the reload
		// button runs these same two calls after a later check finds a network.
		if (!showNoNetItem()) {
			initViews();
			loadJobDetail();
		}
	}

	private void initViews() {
		if (!StringUtils.isEmptyString(companyName)) {
			setTitle(companyName);
		}

		favoriteIcon = getResources().getDrawable(R.drawable.icon_favorit);
		favoritedIcon = getResources().getDrawable(R.drawable.icon_favorited);
		favoriteIcon.setBounds(0, 0, favoriteIcon.getMinimumWidth(),
				favoriteIcon.getMinimumHeight());
		favoritedIcon.setBounds(0, 0, favoritedIcon.getMinimumWidth(),
				favoritedIcon.getMinimumHeight());

		viewPager = (MyViewPager) findViewById(R.id.view_pager);
		// With two pages and a limit of 1, both fragments stay alive while either one is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the category selection in step when the user swipes between pages.
				categoryButton.changeItemNoClick(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		submitButton = (CircularButton) findViewById(R.id.submit);

		findViewById(R.id.include_title_btn_share).setOnClickListener(this);
		findViewById(R.id.include_title_btn_favorite)
				.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		initCategoryButton();
	}

	/**
	 * Returns true and shows the no-network panel when DeviceInfo reports network type 0.
	 * Otherwise it hides the panel and returns false. The reload handler repeats the check and
	 * leaves the panel up while the device is still offline.
	 */
	private boolean showNoNetItem() {
		boolean needShowNotice = false;
		if (DeviceInfo.getNetworkType(this) == 0) {
			needShowNotice = true;
		}

		final LinearLayout noNetItem = (LinearLayout) findViewById(R.id.noNetItem);
		if (needShowNotice) {
			noNetItem.findViewById(R.id.reload_button).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean needShowNotice = false;
							if (DeviceInfo.getNetworkType(WorkDetailActivityV4.this) == 0) {
								needShowNotice = true;
							}
							if (!needShowNotice) {
								noNetItem.setVisibility(View.GONE);
								initViews();
								loadJobDetail();
							}
						}
					});
			noNetItem.setVisibility(View.VISIBLE);
		} else {
			noNetItem.setVisibility(View.GONE);
		}
		return needShowNotice;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Skips a null or empty jobId. The loader's result arrives later in handlerMessage as
	 * msgJobLoaded. onJobSelected calls this again when the company page picks another job.
	 */
	public void loadJobDetail() {
		if (jobId != null && !jobId.equals("")) {
			FavoriteToggleLoader loader = new FavoriteToggleLoader();
			Bundle bundle = new Bundle();
			bundle.putString("job_id", jobId);
			loader.load(WorkDetailActivityV4.this, bundle, getHandler(),
					msgJobLoaded);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// A user who is not logged in is sent to login. On RESULT_OK, onActivityResult makes
			// the same two calls as the else branch.
			if (!UserManager.getInstance().hasLoginInfo(getApplicationContext())) {
				startOtherActivityForResult(LoginActivity.class, null,
						requestLoginSubmit);
			} else {
				// Starts a location refresh only if the last fix is old. submitApplication later
				// reads whatever LocationHelper holds at the time it runs.
				requestLocationIfStale();
				trySubmit(true, true);
			}
			break;
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.include_title_btn_share:
			showShareDialog(view);
			break;
		case R.id.include_title_btn_favorite:
			toggleFavorite();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one item per string in work_detail_category. Each item id equals its array index, and
	 * that index is the pager page the item selects.
	 */
	private void initCategoryButton() {
		categoryButton = (SelectButton) findViewById(R.id.select_button);

		ArrayList<SelectButton.SelectItem> statusList = new ArrayList<SelectButton.SelectItem>();
		String[] statusValue = getResources().getStringArray(
				R.array.work_detail_category);

		int l = statusValue.length;
		for (int i = 0; i < l; i++) {
			SelectButton.SelectItem item = new SelectButton.SelectItem();
			item.setValue(statusValue[i]);
			item.setId(i);
			statusList.add(item);
		}
		categoryButton.setOnClickListener(new SelectButton.ItemSelectListener() {

			@Override
			public void onItemSelected(View view, SelectButton.SelectItem item) {
				if (item.getItemId() == 0) {
					// without a job the detail tab stays locked on the company tab
					if (StringUtils.isEmptyString(jobId)) {
						categoryButton.changeItem(1);
						// Swiping stays off until the company page picks a job; onJobSelected
						// turns it back on.
						viewPager.setCanScroll(false);
					} else {
						viewPager.setCurrentItem(0);
					}
				} else {
					viewPager.setCurrentItem(1);
				}
			}

		});
		// The initial selection index is the type. For example, a type of 1 starts on the company
		// item.
		categoryButton.setItemsAndSelect(statusList, type);
	}

	/**
	 * Share, favorite and apply are shown only when jobDetail has a non-empty job_id. The favorite
	 * icon comes from favoriteStatus, and a missing status counts as not favorited.
	 */
	private void updateButtons() {
		if (jobDetail != null
				&& !StringUtils.isEmptyString(jobDetail.optString("job_id"))) {
			findViewById(R.id.include_title_btn_share).setVisibility(
					View.VISIBLE);
			findViewById(R.id.include_title_btn_favorite_container)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.works_info_request_operate).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.include_title_btn_share).setVisibility(View.GONE);
			findViewById(R.id.include_title_btn_favorite_container)
					.setVisibility(View.GONE);
			findViewById(R.id.works_info_request_operate).setVisibility(
					View.GONE);
		}
		if (favoriteStatus == null
				|| favoriteStatus.optInt("is_my_favorite", 0) == 0) {
			((TextView) findViewById(R.id.include_title_btn_favorite))
					.setCompoundDrawables(favoriteIcon, null, null, null);
		} else {
			((TextView) findViewById(R.id.include_title_btn_favorite))
					.setCompoundDrawables(favoritedIcon, null, null, null);
		}
		// The submit button depends on job detail, so until the fragment reports it the button is
		// left unchanged.
		if (jobDetail == null) {
			return;
		}
		// A job_status of 4 or expired = 1 gives a gray, disabled button with the past label.
		// Otherwise is_charge = 1 picks the charge label, and both enabled states use the green
		// background.
		if (jobDetail.optInt("job_status") == 4
				|| jobDetail.optInt("expired") == 1) {
			submitButton.setText(getString(R.string.v3_works_info_past));
			submitButton.setBackgroundResource(R.drawable.btn_bg_no_line_gray);
			submitButton.setEnabled(false);
		} else {
			if (jobDetail.optInt("is_charge") == 1) {
				submitButton
						.setText(getString(R.string.v3_works_info_request_job_charge));
				submitButton.setBackgroundResource(R.drawable.green_btn_bg);
				submitButton.setEnabled(true);
			} else {
				submitButton.setText(getString(R.string.v3_works_info_request_job));
				submitButton.setBackgroundResource(R.drawable.green_btn_bg);
				submitButton.setEnabled(true);
			}
		}
	}

	/**
	 * Runs the apply checks in order: complete profile, sex, charge, age, then city. A sex
	 * mismatch stops with no override. The charge and age prompts offer a confirm that re-enters
	 * with the passed checks turned off: charge confirms with (false, true) and age with (false,
	 * false). The city prompt confirms straight to proceedSubmit. A null user does nothing.
	 */
	private void trySubmit(boolean checkCharge, boolean checkAge) {
		LogUtils.error("WorkDetailActivityV4", "submit 254");
		User user = UserManager.getInstance().loadUser(this);
		if (user != null) {
			// A profile needs mobile, user name, birthday, education other than -1 and sex other
			// than 0. Otherwise the user is prompted to open FirstUpdateBaseInfoActivity, and its
			// RESULT_OK runs trySubmit(true, true) again.
			if (!StringUtils.isEmptyString(user.getMobile())
					&& !StringUtils.isEmptyString(user.getUser_name())
					&& !StringUtils.isEmptyString(user.getBirthday())
					&& user.getEducatioin() != -1 && user.getSex() != 0) {
				// The requirement getters below need a JobDetailFragment, so one is created here
				// if the pager has not made it yet.
				if (jobDetailFragment == null) {
					jobDetailFragment = JobDetailFragment.newInstance(jobId,
							companyId, companyName);
				}
				String reqSex = jobDetailFragment.getReqSex();
				int age = FilterUtils.getAgeFromBirthday(user.getBirthday());
				int sex = user.getSex();
				boolean sexValid = FilterUtils.matchesGender(reqSex, sex);
				if (!sexValid) {
					DialogUtils
							.showIconPromptOneButton(this, 0,
									getString(R.string.prompt),
									getString(R.string.prompt_work_condition_sex_inValid),
									getString(R.string.good),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									});
				} else {
					if (checkCharge && jobDetail.optInt("is_charge") == 1) {
						boolean thisSexCharged = false;
						// A charge applies when the user's sex has a charge string that is neither
						// empty nor "0". For example, sex 1 with male_charge "200" prompts, while
						// "0" passes. A sex other than 1 or 2 is never charged.
						if (sex == 1) {
							thisSexCharged = jobDetail.optString("male_charge") != null
									&& !jobDetail.optString("male_charge")
											.equals("")
									&& !jobDetail.optString("male_charge")
											.equals("0");
						} else if (sex == 2) {
							thisSexCharged = jobDetail
									.optString("female_charge") != null
									&& !jobDetail.optString("female_charge")
											.equals("")
									&& !jobDetail.optString("female_charge")
											.equals("0");
						}
						if (thisSexCharged) {
							DialogUtils
									.showIconPromptTwoButtons(this,
											0,
											getString(R.string.prompt),
											getString(R.string.prompt_work_condition_charge_inValid),
											getString(R.string.cancel),
											getString(R.string.confirm),
											new OnClickListener() {
												@Override
												public void onClick(View v) {
												}
											}, new OnClickListener() {
												@Override
												public void onClick(View v) {
													trySubmit(false, true);
												}
											});
							// Returns here because the confirm button re-enters trySubmit, which
							// runs the age and city checks itself.
							return;
						}
					}
					boolean ageValid = true;
					// Sex 2 is checked against the female age range, and every other sex against
					// the male range. The age comes from the birthday.
					if (checkAge) {
						if (sex == 2) {
							ageValid = FilterUtils.isInRange(
									jobDetailFragment.getFemaleReqAgeMin(),
									jobDetailFragment.getFemaleReqAgeMax(), age);
						} else {
							ageValid = FilterUtils.isInRange(
									jobDetailFragment.getMaleReqAgeMin(),
									jobDetailFragment.getMaleReqAgeMax(), age);
						}
					}
					if (checkAge && !ageValid) {
						DialogUtils
								.showIconPromptTwoButtons(this,
										0,
										getString(R.string.prompt),
										getString(R.string.prompt_work_condition_age_inValid),
										getString(R.string.cancel),
										getString(R.string.confirm),
										new OnClickListener() {
											@Override
											public void onClick(View v) {
											}
										}, new OnClickListener() {
											@Override
											public void onClick(View v) {
												trySubmit(false, false);
											}
										});
					} else {
						// The distance prompt appears only when a city is found and its id differs
						// from the job's city_id. With no located city the submit goes ahead
						// directly.
						City city = LocationHelper.getInstance().findCity(this);
						if (jobDetail != null && city != null
								&& !jobDetail.optString("city_id").equals(city.getCityID())) {
							DialogUtils
									.showIconPromptTwoButtons(this,
											0,
											getString(R.string.prompt),
											getString(R.string.prompt_work_distance_to_far),
											getString(R.string.cancel),
											getString(R.string.confirm),
											new OnClickListener() {
												@Override
												public void onClick(View v) {
												}
											}, new OnClickListener() {
												@Override
												public void onClick(View v) {
													proceedSubmit();
												}
											});
						} else {
							proceedSubmit();
						}

					}
				}
			} else {
				DialogUtils.showDefaultPrompt(
						this,
						getString(R.string.prompt_work_update_info),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								startOtherActivityForResult(
										FirstUpdateBaseInfoActivity.class,
										null, requestUpdateInfo);
							}
						}, null);
			}
		}
	}

	private void proceedSubmit() {
		submitApplication();
	}

	/**
	 * 1000 * 60 * 5 = 300000 ms, so a fix more than five minutes old is refreshed. Math.abs also
	 * treats a last time in the future as stale. A null result re-initializes the helper, and a
	 * real fix clears the callback.
	 */
	public void requestLocationIfStale() {
		if (Math.abs(System.currentTimeMillis() - LocationHelper.getInstance().getLastTime()) > 1000 * 60 * 5) {
			LocationHelper.getInstance()
					.requestLocation(
							new LocationHelper.LocationCallback() {
								@Override
								public void callBack(BDLocation bdLocation) {
									if (bdLocation == null) {
										LocationHelper.getInstance().init(WorkDetailActivityV4.this);
									} else {
										LocationHelper.getInstance()
												.clearCallback();
									}
								}
							}
					);
		}
	}

	/**
	 * Always sends job_id, the saved hope_location_city_code ("-1" when unset), and lat and lng as
	 * strings. A missing coordinate is sent as "NaN" through the string concatenation. Address and
	 * province, city and district ids are added only when both coordinates are numbers.
	 */
	private void submitApplication() {
		LogUtils.error("WorkDetailActivityV4", "submitData 340");
		final ServiceCenterBaseLoader loader = new ServiceCenterBaseLoader();
		Bundle bundle = new Bundle();

		bundle.putString("job_id", jobId);
		bundle.putString("selected_city_id",
				PrefsStore.getInstance().getString("hope_location_city_code", "-1"));
		bundle.putString("lat", LocationHelper.getInstance().getLatitude() + "");
		bundle.putString("lng",
				LocationHelper.getInstance().getLongitude() + "");
		if (!Double.isNaN(LocationHelper.getInstance().getLatitude())
				&& !Double.isNaN(LocationHelper.getInstance().getLongitude())) {
			if (!TextUtils.isEmpty(LocationHelper.getInstance().getAddress())) {
				bundle.putString("address", LocationHelper.getInstance()
						.getAddress());
			}
			Province province = LocationHelper.getInstance().findProvince(
					WorkDetailActivityV4.this);
			if (province != null) {
				bundle.putString("province_id", province.getProvinceID());
			}
			City city = LocationHelper.getInstance().findCityByName(
					WorkDetailActivityV4.this);
			if (city != null) {
				bundle.putString("city_id", city.getCityID());
			}
			Area area = LocationHelper.getInstance().findArea(WorkDetailActivityV4.this);
			if (area != null) {
				bundle.putString("district_id", area.getAreaID());
			}
		}

		// The finished loader travels as the message object, so handlerMessage reads its success
		// and error code under msgSubmitResult.
		loader.load(
				getApplicationContext(),
				bundle,
				new OperateCallback() {
					@Override
					public void onFinished() {
						if (loader != null) {
							getHandler().sendMessage(
									getHandler().obtainMessage(msgSubmitResult,
											loader));
						}
					}
				});
	}

	/**
	 * Does nothing until favoriteStatus has loaded. Either direction needs login, and the request
	 * code chosen records whether to add or remove after login.
	 */
	private void toggleFavorite() {
		if (favoriteStatus != null) {
			if (favoriteStatus.optInt("is_my_favorite", 0) == 0) {
				if (UserManager.getInstance().hasLoginInfo(
						getApplicationContext())) {
					addFavorite();
				} else {
					startOtherActivityForResult(LoginActivity.class, null,
							requestLoginAddFavorite);
				}
			} else {
				if (UserManager.getInstance().hasLoginInfo(
						getApplicationContext())) {
					removeFavorite();
				} else {
					startOtherActivityForResult(LoginActivity.class, null,
							requestLoginRemoveFavorite);
				}
			}
		}
	}

	/**
	 * Its result returns as msgFavoriteAdded. The local flag changes only after the handler's
	 * check passes.
	 */
	private void addFavorite() {
		final AddFavJobRequest loader = new AddFavJobRequest();
		Bundle bundle = new Bundle();
		bundle.putString("job_id", jobId);
		loader.load(
				getApplicationContext(),
				bundle,
				new OperateCallback() {
					@Override
					public void onFinished() {
						if (loader != null) {
							getHandler().sendMessage(
									getHandler().obtainMessage(msgFavoriteAdded,
											loader));
						}
					}
				});
	}

	private void removeFavorite() {
		final DelFavJobRequest loader = new DelFavJobRequest();
		Bundle bundle = new Bundle();
		bundle.putString("job_id", jobId);
		loader.load(
				getApplicationContext(),
				bundle,
				new OperateCallback() {
					@Override
					public void onFinished() {
						if (loader != null) {
							getHandler().sendMessage(
									getHandler().obtainMessage(msgFavoriteRemoved,
											loader));
						}
					}
				});
	}

	/**
	 * Sharing waits for jobDetail. Any previous popup is dismissed before a new one is built, so
	 * only one is open at a time.
	 */
	private void showShareDialog(View view) {
		if (jobDetail != null) {
			ShareItem shareItem = new ShareItem();
			shareItem.setShare_source("4");
			shareItem.setTitle(this.getString(R.string.share_title_zhiwei));
			shareItem
					.setContent(String.format(
							this.getString(R.string.share_content_zhiwei),
							jobDetail.optString("qiye_nick"),
							jobDetail.optString("job_name"),
							jobDetail.optString("salary")));
			shareItem.setId(jobDetail.optString("job_id"));
			shareItem.setUrl(ApiUrls.getJobShareUrl(jobDetail.optString("job_id")));
			if (shareDialog != null) {
				shareDialog.dismiss();
			}
			shareDialog = new SharePopup(WorkDetailActivityV4.this);
			shareDialog.setShareItem(shareItem);
			shareDialog.show(view);
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case msgFavoriteRemoved:
			DelFavJobRequest loaderRemoveFavorite = (DelFavJobRequest) msg.obj;
			// The favorite state changes only when verifyLoginAndToast returns true. The flag is
			// set locally instead of reloaded, and updateButtons redraws the icon from it.
			if (loaderRemoveFavorite
					.verifyLoginAndToast(getApplicationContext())) {
				try {
					favoriteStatus.put("is_my_favorite", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				updateButtons();
				// Returns RESULT_OK so the caller can refresh. When a list position was given, it
				// goes back under EXTRA_REQUEST_POSITION.
				if (position >= 0) {
					Intent i = new Intent();
					i.putExtra(EXTRA_REQUEST_POSITION, position);
					setResult(RESULT_OK, i);
				} else {
					setResult(RESULT_OK);
				}
				((TextView) findViewById(R.id.include_title_btn_favorite))
						.setText(R.string.v430_favor);
				DialogUtils.showToast(this,
						getString(R.string.prompt_work_del_fav_success));
			}
			break;
		case msgFavoriteAdded:
			AddFavJobRequest loaderAddFavorite = (AddFavJobRequest) msg.obj;

			if (loaderAddFavorite.verifyLoginAndToast(getApplicationContext())) {
				try {
					favoriteStatus.put("is_my_favorite", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				updateButtons();
				if (position >= 0) {
					Intent i = new Intent();
					i.putExtra(EXTRA_REQUEST_POSITION, position);
					setResult(RESULT_OK, i);
				} else {
					setResult(RESULT_OK);
				}
				((TextView) findViewById(R.id.include_title_btn_favorite))
						.setText(R.string.v430_favored);
				DialogUtils.showToast(this,
						getString(R.string.prompt_work_fav_success));
			}
			break;
		case msgSubmitResult:
			final ServiceCenterBaseLoader loader = (ServiceCenterBaseLoader) msg.obj;
			if (!loader.isSuccess()) {
				// Error codes not listed here fall to the default case, which shows the server's
				// error message in a plain prompt.
				switch (loader.getErrorCode()) {
				case 2068: {
					DialogUtils
							.showDefaultPrompt(this, loader.getErrorMessage(),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}, null);
					break;
				}
				case 2069: {
					// several service centers: let the user pick one
					ArrayList centers = loader.getCenters();
					// The service center screen opens only when the list is non-empty. Its bundle
					// repeats submitApplication's fields. Province and city are looked up here
					// whatever the coordinates, but they are added only when both coordinates are
					// numbers.
					if (centers != null && centers.size() > 0) {

						Bundle bundle = new Bundle();
						bundle.putString("job_id", jobId);
						bundle.putString("selected_city_id", PrefsStore
								.getInstance().getString("hope_location_city_code", "-1"));

						bundle.putString("lat", LocationHelper.getInstance()
								.getLatitude() + "");
						bundle.putString("lng", LocationHelper.getInstance()
								.getLongitude() + "");
						Province province = LocationHelper.getInstance()
								.findProvince(WorkDetailActivityV4.this);

						City city = LocationHelper.getInstance()
								.findCityByName(WorkDetailActivityV4.this);

						if (!Double.isNaN(LocationHelper.getInstance().getLatitude())
								&& !Double.isNaN(LocationHelper.getInstance().getLongitude())) {
							if (!TextUtils.isEmpty(LocationHelper
									.getInstance().getAddress())) {
								bundle.putString(
										"address",
										LocationHelper.getInstance()
												.getAddress());
							}
							if (province != null) {
								bundle.putString("province_id",
										province.getProvinceID());
							}
							if (city != null) {
								bundle.putString("city_id", city.getCityID());
							}
							Area area = LocationHelper.getInstance().findArea(
									this);
							if (area != null) {
								bundle.putString("district_id",
										area.getAreaID());
							}

						}
						try {
							// Collections.sort throws when the elements are not mutually
							// comparable. The catch then passes the list on in its existing order.
							Collections.sort(centers);
						} catch (Exception e) {
						}
						bundle.putSerializable("array", centers);
						try {
							if (jobDetail != null) {
								// The title becomes "company-jobname" when jobDetail is loaded,
								// and just the company name otherwise.
								bundle.putString("title", companyName + "-"
										+ jobDetail.optString("job_name"));

							} else {
								bundle.putString("title", companyName);
							}

						} catch (Exception e) {
							if (companyName != null) {
								bundle.putString("title", companyName);
							}
						}
						// The selection screen gets show_recommend true only when the job's
						// city_id equals the located city's id.
						if (jobDetail != null && city != null
								&& jobDetail.optString("city_id").equals(city.getCityID())) {
							bundle.putBoolean("show_recommend", true);
						} else {
							bundle.putBoolean("show_recommend", false);
						}

						startOtherActivityForResult(
								SelectServiceCenterActivity.class, bundle,
								requestSelectServiceCenter);
					}
					break;
				}
				// Code 11001 adds one to the local job_apply_numbers before showing the server
				// message.
				case 11001: {
					try {
						if (favoriteStatus != null) {
							int currentNumber = favoriteStatus
									.optInt("job_apply_numbers");
							favoriteStatus.put("job_apply_numbers",
									++currentNumber);
						}
						PromptDialog dialog = new PromptDialog(this);
						dialog.setContent(loader.getErrorMessage());
						dialog.setStep3Text("前往面试");
						dialog.setConfirmButton("好", new OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						dialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				// Confirming this dialog opens the profile screen with requestUpdateInfo. Its
				// RESULT_OK reruns trySubmit(true, true).
				case 11002: {
					PromptDialog dialog = new PromptDialog(this);
					dialog.setContent(loader.getErrorMessage());
					dialog.setConfirmButton("好", new OnClickListener() {
						@Override
						public void onClick(View view) {
							startOtherActivityForResult(
									FirstUpdateBaseInfoActivity.class, null,
									requestUpdateInfo);
						}
					});
					dialog.show();
					break;
				}
				default: {
					DialogUtils.showDefaultPrompt(this, loader.getErrorMessage(),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}, null);
					break;
				}
				}
			} else {
				// Success only sets RESULT_OK for the caller. No dialog appears here.
				setResult(RESULT_OK);
			}
			break;
		case msgJobLoaded:
			// Unlike updateButtons, this also sets the favorite label text along with the icon. A
			// null JSON shows the not-favorited state.
			final FavoriteToggleLoader jobLoader = (FavoriteToggleLoader) msg.obj;
			if (jobLoader.verifyLoginAndToast(this)) {
				favoriteStatus = jobLoader.getJson();
				if (favoriteStatus == null
						|| favoriteStatus.optInt("is_my_favorite", 0) == 0) {
					((TextView) findViewById(R.id.include_title_btn_favorite))
							.setCompoundDrawables(favoriteIcon, null, null,
									null);
					((TextView) findViewById(R.id.include_title_btn_favorite))
							.setText(R.string.v430_favor);
				} else {
					((TextView) findViewById(R.id.include_title_btn_favorite))
							.setCompoundDrawables(favoritedIcon, null, null,
									null);
					((TextView) findViewById(R.id.include_title_btn_favorite))
							.setText(R.string.v430_favored);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every result goes to ShareManager first, whatever its code. Pending actions resume only on
	 * RESULT_OK. After a profile update, trySubmit runs without a location refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ShareManager.getInstance().onActivityResult(requestCode, resultCode,
				data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestLoginSubmit:
				requestLocationIfStale();
				trySubmit(true, true);
				break;
			case requestLoginAddFavorite:
				addFavorite();
				break;
			case requestLoginRemoveFavorite:
				removeFavorite();
				break;
			case requestUpdateInfo:
				trySubmit(true, true);
				break;
			case requestSelectServiceCenter:
				// A chosen service center counts as one more application in the local
				// job_apply_numbers.
				try {
					int currentNumber = favoriteStatus
							.optInt("job_apply_numbers");
					favoriteStatus.put("job_apply_numbers", ++currentNumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		}
	}

	/**
	 * Caches both fragments in the activity's fields, so getItem returns the same instances each
	 * time. The job fragment's callback fills jobDetail. The company fragment's listener changes
	 * the job shown.
	 */
	private class DetailPagerAdapter extends FragmentPagerAdapter {

		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment f = null;
			switch (i) {
			case 0:
				if (jobDetailFragment == null) {
					jobDetailFragment = JobDetailFragment.newInstance(jobId,
							companyId, companyName);
					jobDetailFragment
							.setUpdateFavoriteCallBack(new JobDetailFragment.FavoriteCallback() {
								@Override
								public void update(JSONObject json) {
									jobDetail = json;
									updateButtons();
								}
							});
				}
				f = jobDetailFragment;
				break;
			case 1:
				if (qiyeDetailFragment == null) {
					qiyeDetailFragment = QiyeDetailFragment.newInstance(
							companyId, companyName);
					qiyeDetailFragment.setChangeJobDetailCallBack(new QiyeDetailFragment.JobSelectListener() {
						@Override
						public void onJobSelected(String job_id, boolean selectFirst) {
							// Switching jobs updates jobId, turns swiping back on and reloads the
							// favorite status for the new id. It then updates the job fragment,
							// and moves to the job tab when selectFirst is set.
							jobId = job_id;
							viewPager.setCanScroll(true);
                            loadJobDetail();
                            jobDetailFragment.updateJob(job_id);
                            if (selectFirst) {
                                categoryButton
                                        .changeItem(0);
                            }

						}
					});

				}
				// Runs on every getItem call for page 1, telling the company fragment whether
				// there is currently a job id.
				qiyeDetailFragment.setIsNullJobID(TextUtils.isEmpty(jobId));

				f = qiyeDetailFragment;
				break;
			default:
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			// Pages 0 and 1 match the category item ids used in initCategoryButton.
			return 2;
		}
	}

}
