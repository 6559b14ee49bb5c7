/*
 * Collects the profile fields needed on first setup (bound mobile number, real name, gender,
 * education and birthday) and saves them to the server and to the locally stored user. onCreate
 * loads the stored user and fills the rows. Gender and education keep the chosen option map in the
 * view tag and are edited through DataActivity, whose result returns in onActivityResult; birthday
 * uses a bounded date dialog. Saving checks the fields in a fixed order and sends an
 * AccountInfoOperate request. Its reply goes through the activity handler to handlerMessage, which
 * updates and persists the user, sets RESULT_OK and finishes.
 */
package com.iss.yimi.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.DataActivity;
import com.iss.yimi.activity.mine.operate.AccountInfoOperate;
import com.iss.yimi.config.ResumeOptions;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.BoundedDatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class FirstUpdateBaseInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Handler message code for a finished save request; handlerMessage expects the message's obj
	 * to be the AccountInfoOperate that was sent.
	 */
	private final int saveMessageWhat = 1000;
	/**
	 * Request code for the mobile verification screen, matched in onActivityResult next to the
	 * literal picker codes 12306 and 12303.
	 */
	private final int verifyMobileRequestCode = 2000;
	/**
	 * Loaded in fillUserInfo and reloaded after mobile verification; stays null when UserManager
	 * has no stored user, and then the rows are left unfilled.
	 */
	private User user = null;
	/**
	 * Mobile text read during validation; it is written into the stored user only after the save
	 * succeeds.
	 */
	String mobile;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_update_base_info);
		initViews();
		fillUserInfo();

	}

	private void initViews() {
		setTitle(getString(R.string.v4_mine_info));
		setBtnLeft(R.drawable.btn_back, this);

		findViewById(R.id.user_info_phone).setOnClickListener(this);
		findViewById(R.id.user_info_sex).setOnClickListener(this);
		findViewById(R.id.user_info_name).setOnClickListener(this);
		findViewById(R.id.user_info_education).setOnClickListener(this);
		findViewById(R.id.user_info_birthday).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);

		phoneText = (TextView) findViewById(R.id.user_info_phone_txt);
		nameEdit = (EditText) findViewById(R.id.user_info_name_txt);
		sexText = (TextView) findViewById(R.id.user_info_sex_txt);
		educationText = (TextView) findViewById(R.id.user_info_education_txt);
		birthdayText = (TextView) findViewById(R.id.user_info_birthday_txt);
	}

	private void fillUserInfo() {
		this.user = UserManager.getInstance().loadUser(getApplicationContext());
		if (this.user != null) {
			// The phone row opens verification only while no number is bound; once a mobile exists
			// the row is disabled.
			if (StringUtils.isEmptyString(this.user.getMobile())) {
				findViewById(R.id.user_info_phone).setEnabled(true);
			} else {
				findViewById(R.id.user_info_phone).setEnabled(false);
			}
			nameEdit.setText(user.getUser_name());
			phoneText.setText(user.getMobile());
			// Only a row whose tag is still empty is filled, so a selection already held in the
			// tag is kept; the tag is the option map whose "id" is submitted and whose "name" is
			// shown.
			if (sexText.getTag() == null) {
				HashMap<String, Object> sexMap = FormatDataUtils.getListMap(
						ResumeOptions.genderOptionsWithUnknown(),
						user.getSex());
				sexText.setText(getString(R.string.prompt_select_sex_hint));
				// A value of -1 means no gender is recorded, so the hint stays and the tag stays
				// null, which later makes validateAndSave treat gender as missing.
				if (sexMap != null && user.getSex() != -1) {
					sexText.setTag(sexMap);
					sexText.setText(FormatDataUtils.getMapString(
							sexMap, "name"));
				}
			}
			if (educationText.getTag() == null) {
				HashMap<String, Object> educationMap = FormatDataUtils
						.getListMap(ResumeOptions.educationOptions(1),
								user.getEducatioin());
				educationText.setText(getString(R.string.prompt_select_education_hint));
				// Same rule as gender: a value of -1, or no matching option, leaves the education
				// hint and a null tag.
				if (educationMap != null && user.getEducatioin() != -1) {
					educationText.setTag(educationMap);
					educationText.setText(FormatDataUtils.getMapString(
							educationMap, "name"));
				}
			}

			birthdayText.setText(user.getBirthday());
		}
	}

	/**
	 * Passes the current option id so DataActivity can mark the present choice; the picked map
	 * comes back in onActivityResult under request code 12306 and becomes the new tag.
	 */
	private void startSexPicker() {
		Bundle dataBundle = new Bundle();
		dataBundle.putString("title", getString(R.string.mine_info_sex_set));
		dataBundle.putInt("type", 6);
		dataBundle.putString("current_data_id", FormatDataUtils.getMapString(
				(HashMap<String, Object>) sexText.getTag(), "id"));
		startOtherActivity(DataActivity.class, dataBundle,
				12306);
	}

	/**
	 * Education counterpart of startSexPicker; its result returns under request code 12303.
	 */
	private void startEducationPicker() {
		Bundle dataBundle = new Bundle();
		dataBundle.putString("title",
				getString(R.string.mine_info_education_set));
		dataBundle.putInt("type", 3);
		dataBundle.putString("current_data_id", FormatDataUtils.getMapString(
				(HashMap<String, Object>) educationText.getTag(), "id"));
		startOtherActivity(DataActivity.class, dataBundle,
				12303);
	}

	private EditText nameEdit;
	private TextView sexText;
	private TextView educationText;
	private TextView birthdayText;

	/**
	 * currentDate is expected as yyyy-MM-dd; when it is empty the dialog opens in 1990 on today's
	 * month and day.
	 */
	private void showBirthdayPicker(String currentDate) {
		Calendar c = Calendar.getInstance();
		if (StringUtils.isEmptyString(currentDate)) {
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(1990, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		} else {
			c.setTimeInMillis(FormatDataUtils.parseDateMillis("yyyy-MM-dd",
					currentDate));
		}

		BoundedDatePickerDialog picker = new BoundedDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String currentString = dateFormat
								.format(new Date());
						// monthOfYear is zero-based, so 6 is written as 7; month and day are not
						// zero-padded, and the yyyy-MM-dd parse in isDateNotAfter still accepts
						// single digits.
						String selectString = year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth;
						// Compares today, formatted with the shared pattern, against the
						// selection; a selection after today, or a string that fails to parse,
						// shows the toast and leaves the text as it was.
						if (FirstUpdateBaseInfoActivity
								.isDateNotAfter(currentString,selectString)) {
							selectString = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							birthdayText.setText(selectString);
						} else
							Toast.makeText(FirstUpdateBaseInfoActivity.this,
									"出生日期不晚于当前时间", Toast.LENGTH_LONG)
									.show();
					}

				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		// The dialog also limits picking to the range from the fixed minimum set below up to now;
		// onDateSet repeats the upper check on day strings.
		picker.setMaxDate(System.currentTimeMillis());
		Calendar minCal = Calendar.getInstance();
		minCal.setTimeInMillis(FormatDataUtils.parseDateMillis("yyyy-MM-dd",
				"1954-01-01"));
		picker.setMinDate(minCal.getTimeInMillis());

		picker.show();
	}

	/**
	 * Shared by onDateSet and isDateNotAfter to format today and to parse both date strings with
	 * one pattern.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	// true when compareDateStr is not later than srcDateStr
	@SuppressLint("SimpleDateFormat")
	public static boolean isDateNotAfter(String srcDateStr, String compareDateStr) {
		// Both strings parse to the start of their day, so the same day on both sides counts as
		// not after and returns true; any parse error is printed and yields false.
		Date srcDate;
		Date compareDate;

		try {
			srcDate = dateFormat.parse(srcDateStr);
			compareDate = dateFormat.parse(compareDateStr);
			long srcTimestamp = srcDate.getTime();
			long compareTimestamp = compareDate.getTime();
			if (srcTimestamp >= compareTimestamp) {
				return true;
			} else if (srcTimestamp <= compareTimestamp) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void submitInfo(Bundle bundle,
			final BaseOperate.OperateCallback callback) {
		final AccountInfoOperate operate = new AccountInfoOperate();
		operate.request(getApplicationContext(), bundle,
				new BaseOperate.OperateCallback() {

					@Override
					public void onFinished() {
						if (operate != null && operate.isSuccess()) {
							if (callback != null) {
								callback.onFinished();
							}
						}
					}
				});
	}

	/**
	 * Snapshots taken in validateAndSave and reused by handlerMessage, so the stored user gets
	 * exactly the values that were checked, not later edits.
	 */
	String name;
	String sex;
	String education;

	/**
	 * Reads the option ids from the tags and the trimmed text, then checks mobile, name, gender,
	 * education and birthday in that order; only the first empty field is prompted, and that
	 * prompt's button jumps to the matching input.
	 */
	private void validateAndSave() {
		sex = FormatDataUtils.getMapString(
				(HashMap<String, Object>) sexText.getTag(), "id");
		education = FormatDataUtils.getMapString(
				(HashMap<String, Object>) educationText.getTag(), "id");
		name = nameEdit.getText().toString().trim();
		mobile = phoneText.getText().toString().trim();
		if (StringUtils.isEmptyString(mobile)) {
			DialogUtils.showDefaultPrompt(this,
					"请绑定手机号", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}

					}, new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
		} else if (StringUtils.isEmptyString(name)) {
			DialogUtils.showDefaultPrompt(this,
					"请填写真实姓名", new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Focuses the name field and toggles the soft keyboard so typing can
							// start at once.
							nameEdit.requestFocus();
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
		} else if (StringUtils.isEmptyString(sex)) {
			DialogUtils.showDefaultPrompt(this, "请选择性别",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startSexPicker();
						}

					}, new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
		} else if (StringUtils.isEmptyString(education)) {
			DialogUtils.showDefaultPrompt(this, "请选择学历",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startEducationPicker();
						}

					}, new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
		} else if (StringUtils.isEmptyString(birthdayText.getText().toString())) {
			DialogUtils.showDefaultPrompt(this, "请选择出生年月",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the dialog at the stored birthday, or in 1990 when none is
							// stored.
							showBirthdayPicker(user.getBirthday());
						}

					}, new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
		} else {
			// All fields are present: sends the gender and education ids, the name and the
			// birthday text; the mobile is not part of this request.
			final AccountInfoOperate operate = new AccountInfoOperate();
			Bundle extraBundle = new Bundle();
			extraBundle.putString("sex", sex);
			extraBundle.putString("education", education);
			extraBundle.putString("user_name", name);
			extraBundle.putString("birthday", birthdayText.getText().toString());
			operate.request(getApplicationContext(), extraBundle,
					new BaseOperate.OperateCallback() {

						@Override
						public void onFinished() {
							// The reply is handed to the handler, so the user and view updates run
							// in handlerMessage.
							if (operate != null) {
								getHandler().sendMessage(
										getHandler().obtainMessage(
												saveMessageWhat, operate));
							}
						}
					});
		}

	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case saveMessageWhat:
			AccountInfoOperate operate = (AccountInfoOperate) msg.obj;

			// verifyLoginAndToast gates every update; when it fails nothing is saved and the
			// screen stays open.
			if (operate.verifyLoginAndToast(this)) {
				user.setMobile(mobile);
				try {
					// Integer.valueOf throws on a non-numeric id; the exception is printed and the
					// old value kept, so the remaining fields are still saved.
					user.setSex(Integer.valueOf(sex));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					user.setEducatioin(Integer.valueOf(education));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					user.setBirthday(birthdayText.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				user.setUser_name(name);
				UserManager.getInstance().saveUser(
						this,
						user);
				setResult(RESULT_OK);

				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		case R.id.user_info_phone:
			startOtherActivity(FirstVerifyMobileActivity.class, null,
					verifyMobileRequestCode);
			break;
		case R.id.user_info_sex:
			startSexPicker();
			break;
		case R.id.user_info_education:
			startEducationPicker();
			break;
		case R.id.user_info_birthday:
			// Uses the stored birthday, not the text now shown, as the dialog's starting date.
			showBirthdayPicker(this.user.getBirthday());
			break;
		case R.id.save:
			validateAndSave();
			break;
		case R.id.user_info_name:
			// The name row only moves focus to the edit field and places the cursor after its
			// text.
			nameEdit.requestFocus();
			nameEdit.setSelection(nameEdit.getText().length());
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, leaves every row unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 12306:
				if (data != null) {
					// The picked map replaces the tag, so its id is what validateAndSave submits
					// next.
					HashMap<String, Object> currentMap = (HashMap<String, Object>) data
							.getSerializableExtra("data");
					sexText.setTag(currentMap);
					String currentString = FormatDataUtils.getMapString(
							currentMap, "name");
					sexText.setText(currentString);
				}
				break;

			case 12303:
				if (data != null) {
					HashMap<String, Object> currentMap = (HashMap<String, Object>) data
							.getSerializableExtra("data");
					educationText.setTag(currentMap);
					String currentString = FormatDataUtils.getMapString(
							currentMap, "name");
					educationText.setText(currentString);
				}
				break;
			case verifyMobileRequestCode:
				// Verification stores the new number through UserManager, so the user is reloaded
				// from there, and the row is disabled once a number exists.
				user = UserManager.getInstance().loadUser(this);
				if (user != null) {
					phoneText.setText(user.getMobile());
					if (StringUtils.isEmptyString(this.user.getMobile())) {
						findViewById(R.id.user_info_phone).setEnabled(true);
					} else {
						findViewById(R.id.user_info_phone).setEnabled(false);
					}
				}
				break;
			}
		}
	}

	private TextView phoneText;
}
