/*
 * Edits the user's company name and offers matching company suggestions as tappable chips while
 * the user types. The name is saved together with the id of any chosen suggestion. The text
 * watcher tracks matchStart, where the not-yet-matched tail of the text begins, and repeatedly
 * searches ContactIndexCache with that tail and the current city id, rendering hits through
 * ShowPatchResult. Tapping a chip writes its label into the field with the watcher paused and
 * records the suggestion's pid as companyId; editing inside the matched part clears companyId
 * again. Saving sends company_id and company_name through AccountInfoOperate, a success returns
 * the trimmed name and the id to the caller, and finish is overridden so that leaving with unsaved
 * changes asks whether to save or discard them.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.common.util.text.NameValidator;
import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.operate.AccountInfoOperate;
import com.iss.yimi.activity.service.request.ContactIndexCache;
import com.iss.yimi.db.model.City;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.RegionLookup;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.validate.ButtonStateController;
import com.iss.yimi.validate.ValidateHelper;
import com.iss.yimi.validate.style.ButtonStyles;
import com.iss.yimi.view.FixGridLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>企业名称编辑页面</p>
 */
public class QiyeEditActivity extends BaseActivity implements OnClickListener {

    /**
     * KEY_TITLE, KEY_CONTENT and KEY_CONTENT_ID are read from the starting intent; the two
     * KEY_REQUEST_ keys carry the saved name and id back in the result.
     */
    public static final String KEY_TITLE = "title";

    public static final String KEY_CONTENT = "content";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_REQUEST_CONTENT = "request_content";
    public static final String KEY_REQUEST_CONTENT_ID = "request_content_id";

    public static final String TAG = QiyeEditActivity.class.getSimpleName();
    private EditText nameEdit = null;
    private ImageView clearButton = null;
    private final int saveMessage = 10000;
    private final int requestCodeLogin = 20000;
    /**
     * Name as last loaded or saved; finish and submitName compare the field against it to decide
     * whether anything changed.
     */
    private String originalName = null;
    public TextView resultPrompt;
    private FixGridLayout gridLayout;
    /**
     * Id of the company picked from a suggestion, or empty when the text was typed or edited after
     * picking; sent as company_id.
     */
    public String companyId = "";
    /**
     * Tail of the text, from matchStart on, that the latest search used.
     */
    public String pendingText = "";
    /**
     * Suggestions from the latest search; cleared at the start of every search pass.
     */
    public ArrayList<HashMap<String, Object>> patchResults = new ArrayList<HashMap<String, Object>>();
    /**
     * Index where the unmatched tail of the text begins; only text from here on is searched.
     */
    public int matchStart = 0;
    /**
     * Characters added minus characters removed by the last edit: pasting three characters gives
     * 3, and one backspace gives -1.
     */
    public int lastLengthDelta = 0;
    /**
     * Value of ContactIndexCache.isPatch after the last search; false keeps the loop advancing
     * matchStart.
     */
    public boolean searchFinished = false;
    /**
     * Set to false while a chip's label is written into the field, so that edit neither clears
     * companyId nor starts a search; afterTextChanged sets it back to true.
     */
    public boolean textWatchEnabled = true;
    /**
     * City id of the located city, or empty when none was found; passed to every suggestion
     * search.
     */
    public String cityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_qiye_edit_activity);
        initViews();
        City city = LocationHelper.getInstance().findCity(this.getApplicationContext());
        if (city != null) {
            cityId = city.getCityID();
        }
    }

    /**
     * Places the cursor at the end of the text, capped at nick_name_max_length, and records the
     * resulting text as originalName. It runs before initViews attaches the filters and watchers,
     * so the initial text is neither filtered nor searched.
     */
    private void setNameText(final String name) {
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(Math.min(name.length(), getResources().getInteger(R.integer.nick_name_max_length)));
        } else {
            nameEdit.setText("");
        }
        originalName = nameEdit.getText().toString();
    }

    private void initViews() {
        setBtnLeft(R.drawable.btn_back, this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        nameEdit = (EditText) findViewById(R.id.user_info_qiye_name);
        clearButton = (ImageView) findViewById(R.id.user_info_clear_qiye_name);
        resultPrompt = (TextView) findViewById(R.id.result_prompt);
        gridLayout = (FixGridLayout) findViewById(R.id.fix_grid_layout);
        resultPrompt.setVisibility(View.GONE);
        // Each grid cell is one chip tall and as wide as the screen.
        int wrapHeight = getResources().getDimensionPixelSize(R.dimen.v3_padding_seventy);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.v3_padding_ten);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.v3_padding_thirty);
        gridLayout.setmCellHeight(wrapHeight);
        gridLayout.setmCellWidth(screenWidth);
        gridLayout.setVerticalSpace(verticalSpace);
        gridLayout.setHorizontalSpace(horizontalSpace);
        clearButton.setOnClickListener(this);
        // Without extras, the title stays unset, companyId stays empty and originalName stays
        // null.
        if (getIntent().getExtras() != null) {
            setTitle(getIntent().getExtras().getString(KEY_TITLE));
            setNameText(getIntent().getExtras().getString(KEY_CONTENT));
            companyId = getIntent().getExtras().getString(KEY_CONTENT_ID);
        }
        int len = getResources().getInteger(R.integer.qiye_max_length);
        ((TextView) findViewById(R.id.include_title_operate_txt)).setTextColor(getResources().getColor(
                R.color.v3_green));
        // Save starts enabled and green, even before any edit.
        findViewById(R.id.include_title_txt_right).setEnabled(true);
        nameEdit.setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Drops an input whose whole source is one ASCII space or one full-width space;
                // spaces inside longer pasted text pass through.
                if (" ".equals(source) || "　".equals(source)) {

                    return "";
                }
                return source;
            }

        }, new LengthFilter(len) });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatchEnabled) {
                    // An edit that begins before matchStart touches text that was already matched,
                    // so the picked company no longer applies.
                    if (start < matchStart) {
                        companyId = "";
                    }
                    // Any edit that is not a pure append at the end pulls matchStart back to where
                    // the edit starts. Example: with text abc and matchStart 3, typing d at the
                    // end leaves it at 3, while deleting b (start 1) moves it to 1 and clears
                    // companyId.
                    if (start < s.toString().length() || (count > 0 && after > 0)) {
                        matchStart = matchStart < start ? matchStart : start;
                    }
                    lastLengthDelta = after - count;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                try {
                    // The clear button is visible only while there is text.
                    if (nameEdit.getText().toString().length() == 0) {
                        clearButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    if (textWatchEnabled) {
                        boolean patch = true;
                        // Each pass searches the tail from matchStart. When no full match is
                        // reported, it moves matchStart forward and, after a multi-character
                        // insertion, tries again on a shorter tail.
                        while (patch) {
                            patchResults.clear();
                            ShowPatchResult(patchResults);
                            // Clamps matchStart after deletions so that substring cannot start
                            // past the end.
                            matchStart = nameEdit.getText().toString().length() < matchStart ? nameEdit.getText()
                                    .toString().length() : matchStart;
                            pendingText = nameEdit.getText().toString().substring(matchStart);
                            // A single tail character that NameValidator rejects is skipped:
                            // matchStart moves past it and the loop ends without searching.
                            if (pendingText.length() == 1) {
                                boolean v = NameValidator.isValid(pendingText);
                                if (!v) {
                                    matchStart = nameEdit.getText().toString().length();
                                    break;
                                }
                            }
                            if (pendingText.length() > 0) {
                                searchFinished = false;
                                // Clearing the field list at the start of the pass removed all
                                // chips, so only this search's hits are shown.
                                patchResults.addAll(ContactIndexCache.getInstance().search(pendingText, cityId));
                                searchFinished = ContactIndexCache.getInstance().isPatch();
                                if (patchResults != null && patchResults.size() > 0) {
                                    ShowPatchResult(patchResults);
                                }
                                // Example: text ab with matchStart 0, then cde pasted at the end
                                // (delta 3). The first pass searches abcde; with no match, 0+3<5,
                                // so matchStart becomes 2 and the loop searches cde. With no match
                                // again, matchStart becomes 5, and the next pass has an empty tail
                                // and stops.
                                if (!searchFinished) {
                                    if (matchStart + lastLengthDelta < nameEdit.getText().toString().length()) {
                                        matchStart = nameEdit.getText().toString().length() - lastLengthDelta;
                                    } else {
                                        matchStart = nameEdit.getText().toString().length();
                                    }
                                    // Only an insertion of more than one character gets another
                                    // pass; a single typed character waits for the next edit.
                                    if (lastLengthDelta > 1) {
                                        patch = true;
                                    } else {
                                        patch = false;
                                    }
                                    searchFinished = false;
                                } else {
                                    patch = false;
                                }

                            } else {
                                patch = false;
                            }
                        }
                    }
                    // Set back to true after every change, which ends the pause started by a chip
                    // tap.
                    textWatchEnabled = true;

                } catch (Exception e) {
                    e.printStackTrace();
                    // After an exception, the next search starts from the last character.
                    matchStart = nameEdit.getText().toString().length() - 1;
                }
                ((TextView) findViewById(R.id.include_title_operate_txt)).setTextColor(getResources().getColor(
                        R.color.v3_green));
                // Any edit enables save again.
                setOperateTxtEnable(true);
            }
        });

        TextView view = (TextView) findViewById(R.id.include_title_operate_txt);
        // The controller is tied to the save text view and nameEdit, is added as a second watcher
        // on nameEdit, and is passed to setOperateTxt with the save label.
        ButtonStateController controller = new ButtonStateController(view, this,
                ValidateHelper.addTextItem(new ArrayList(), nameEdit));
        controller.setHandlerViewListener(ButtonStyles.listener);
        nameEdit.addTextChangedListener(controller);
        setOperateTxt(getString(R.string.save), controller);
        if (nameEdit.getText().toString().length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders suggestions as chips in gridLayout, or hides the prompt and removes every chip when
     * the list is null or empty. Because it only adds views, callers empty the grid first by
     * calling it with an empty list, as afterTextChanged does at the start of each pass. The
     * parameter shadows the field of the same name.
     */
    public void ShowPatchResult(final ArrayList<HashMap<String, Object>> patchResults) {
        if (patchResults == null || patchResults.size() == 0) {
            resultPrompt.setVisibility(View.GONE);
            gridLayout.removeAllViews();
            return;
        } else {
            resultPrompt.setVisibility(View.VISIBLE);
        }
        int height = getResources().getDimensionPixelSize(R.dimen.v3_padding_seventy);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        for (int k = 0; k < patchResults.size(); k++) {
            final HashMap<String, Object> item = patchResults.get(k);
            final String name = (String) item.get("nick_name");
            StringBuilder showname = new StringBuilder(name);
            City city = RegionLookup.getInstance().findCityById((String) item.get("city_id"));
            if (city != null) {
                String cityString = city.getCity();
                // Names longer than two characters lose the 市 character, so a three-character name
                // ending in it shows as two characters; a two-character name is kept whole.
                if (cityString.length() > 2) {
                    cityString = cityString.replace("市", "");
                }
                // The label is nick_name followed by · and the city name; when city_id does not
                // resolve, only nick_name is shown.
                showname.append("·").append(cityString);
            }
            String nameStr = showname.toString();
            TextView textView = new TextView(this);
            textView.setLayoutParams(params);
            textView.setText(nameStr);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(17.0f);
            textView.setTextColor(Color.WHITE);
            textView.setSingleLine();
            int bkgid = R.drawable.v4_patch_item_bg;
            textView.setBackgroundResource(bkgid);
            textView.setClickable(true);
            final String finalName = nameStr;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pausing the watcher keeps this setText from starting a search or clearing
                    // the id set here. The full label, including any city suffix, becomes the
                    // field text, and matchStart moves to its end.
                    textWatchEnabled = false;
                    companyId = (String) item.get("pid");
                    nameEdit.setText(finalName);
                    searchFinished = false;
                    matchStart = nameEdit.getText().toString().length();
                    nameEdit.setSelection(matchStart);
                    clearPatchResults();
                }
            });
            gridLayout.addView(textView);
            // The chip that pushes the grid past its maximum line count has already been added
            // when the loop stops.
            if (gridLayout.getLineCount() > gridLayout.getMaxCount()) {
                break;
            }
        }
    }

    public void clearPatchResults() {
        patchResults.clear();
        ShowPatchResult(patchResults);
    }

    /**
     * An unchanged name just finishes. Otherwise, the untrimmed text and the current companyId are
     * sent, and the result reaches the handler as saveMessage.
     */
    private void submitName() {
        final String name = nameEdit.getText().toString();
        if (originalName != null && originalName.equals(name)) {
            finish();
        } else {
            final AccountInfoOperate operate = new AccountInfoOperate();
            Bundle params = new Bundle();
            params.putString("company_id", companyId);
            params.putString("company_name", name);
            operate.request(getApplicationContext(), params, new OperateCallback() {
                @Override
                public void onFinished() {
                    if (operate != null) {
                        getHandler().sendMessage(getHandler().obtainMessage(saveMessage, operate));
                    }
                }

            });

        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case saveMessage:
                AccountInfoOperate operate = (AccountInfoOperate) msg.obj;
                if (operate.isSuccess()) {
                    // Updating originalName first lets the following finish close without the
                    // discard prompt.
                    originalName = nameEdit.getText().toString();
                    Intent data = new Intent();
                    // The result carries the trimmed text and the companyId that was sent.
                    data.putExtra(KEY_REQUEST_CONTENT, nameEdit.getText().toString().trim());
                    data.putExtra(KEY_REQUEST_CONTENT_ID, companyId);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    DialogUtils.showDefaultPrompt(this, operate.getErrorMessage(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, null);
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
            case R.id.include_title_txt_right:
                // An empty name is refused with a prompt, and nothing is sent.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    DialogUtils.showDefaultPrompt(this, getString(R.string.error_resume_qiye_not_null),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, null);
                    return;
                }
                submitName();
                break;
            case R.id.user_info_clear_qiye_name:
                // Clearing the text also drops companyId, because the chosen company no longer
                // matches.
                if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
                    nameEdit.setText("");
                    companyId = "";
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this)) {
            startOtherActivity(LoginActivity.class, null, requestCodeLogin);
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeLogin:
                    // After a successful login a pending save of a changed name is retried.
                    if (!nameEdit.getText().toString().equals(originalName == null ? "" : originalName)) {
                        submitName();
                    }
                    break;
            }
        } else {
            // When originalName is set, restoring it makes the text match, so finish closes
            // without prompting.
            if (requestCode == requestCodeLogin) {
                nameEdit.setText(originalName);
                finish();
            }
        }
    }

    /**
     * Closes directly when the text equals originalName; otherwise it asks whether to save or give
     * up. name is captured here, so the dialog acts on the text as it was when finish was called.
     */
    @Override
    public void finish() {
        final String name = nameEdit.getText().toString();
        if (originalName != null && originalName.equals(name)) {
            super.finish();
        } else {
            DialogUtils.showIconPromptTwoButtons(this, 0, getString(R.string.prompt),
                    getString(R.string.prompt_give_up_edit), getString(R.string.save), getString(R.string.give_up),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saving an emptied name is refused with a prompt; when originalName
                            // is null, an empty name still goes to submitName.
                            if (originalName != null && TextUtils.isEmpty(name)) {
                                DialogUtils.showDefaultPrompt(QiyeEditActivity.this,
                                        getString(R.string.error_resume_qiye_not_null), new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }, null);
                            } else {
                                submitName();
                            }
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Giving up restores originalName, so the inner finish call takes the
                            // direct path when originalName is set.
                            nameEdit.setText(originalName);
                            finish();
                        }
                    });
        }
    }
}
