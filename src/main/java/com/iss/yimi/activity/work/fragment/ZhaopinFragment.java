/*
 * Renders a job's recruitment terms (tags, interview time, fees, cashback and advance-cashback
 * tables, a pre-borrow note and an instruction link) from one JSON object into a fixed layout. The
 * JSON travels as a string through fragment arguments or saved state, is parsed once in onCreate
 * into zhaopinData, and bindViews reads it after the host activity exists. bindViews delegates the
 * two cashback sections to bindCashback and bindAdvanceCashback, which share the same summary-line
 * and table-building pattern. A pop-mode flag, also carried in the arguments, hides the advance
 * cashback, the instruction link and the cashback title.
 */
package com.iss.yimi.activity.work.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.WebViewActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.util.NumberUtil;
import com.iss.yimi.util.StringUtil;
import com.iss.yimi.view.ZhaopinLinearView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhaopinFragment extends BaseFragment {

  /**
   * Parsed job data shared by every bind method; stays null when the stored string is empty or
   * fails to parse.
   */
  JSONObject zhaopinData;

  /**
   * When true, the advance cashback section, the instruction link and the cashback title row are
   * hidden.
   */
  boolean popMode = false;

  /**
   * The JSON is stored as its string form because a Bundle cannot hold a JSONObject; data must be
   * non-null or toString throws.
   */
  public static ZhaopinFragment newInstance(JSONObject data, boolean isPop) {
    ZhaopinFragment f = new ZhaopinFragment();
    Bundle args = new Bundle();
    args.putString("zhaopin", data.toString());
    args.putBoolean("isPop", isPop);
    f.setArguments(args);
    return f;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String tmp = "";
    // A restored instance reads from saved state under the same keys that onSaveInstanceState
    // writes, so the data survives recreation without the original arguments.
    if (savedInstanceState == null) {
      tmp = getArguments().getString("zhaopin");
      popMode = getArguments().getBoolean("isPop");
    } else {
      tmp = savedInstanceState.getString("zhaopin");
      popMode = savedInstanceState.getBoolean("isPop");
    }
    if (!StringUtil.isEmpty(tmp)) {
      // A parse failure is swallowed, leaving zhaopinData null.
      try {
        zhaopinData = new JSONObject(tmp);
      } catch (JSONException e) {
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Writes a null string when nothing was parsed, which onCreate then treats as empty and skips
    // parsing.
    outState.putString("zhaopin", zhaopinData != null ? zhaopinData.toString() : null);
    outState.putBoolean("isPop", popMode);
  }

  @Override public View
  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.v600_work_detail_activity_part8, container, false);
  }

  /**
   * Binding happens here rather than in onCreateView because bindViews needs getActivity() for
   * window metrics, resources and inflation.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    bindViews(getView());
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Fills every section of the inflated view from zhaopinData; the order of calls matters only in
   * that bindCashback may set a click listener on the cashback title row, which pop mode later
   * hides.
   */
  private void bindViews(View zhaopinView) {
    final View v = getView();
    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    ZhaopinLinearView llv = (ZhaopinLinearView) v.findViewById(R.id.works_zhaopin_label);
    float dp = getActivity().getResources().getDimension(R.dimen.one_dp);
    // The tag view gets the screen width minus 62dp; for example a 1080px screen at 3px per dp
    // gives 1080 - 186 = 894 pixels.
    llv.setMwidth((int) (dm.widthPixels - 62 * dp));
    JSONArray dispatchs = zhaopinData.optJSONArray("dispatch_tag");
    List<String> tags = new ArrayList<String>();
    // Only objects with a non-empty "content" string become tags; non-object entries and blank
    // contents are skipped, and setData runs only when the array has entries.
    if (dispatchs != null && dispatchs.length() > 0) {
      int i = 0, len = dispatchs.length();
      while (i < len) {
        JSONObject dispatch = dispatchs.optJSONObject(i);
        if (dispatch != null) {
          String tmp = dispatch.optString("content");
          if (!StringUtil.isEmpty(tmp)) {
            tags.add(tmp);
          }
        }
        i++;
      }
      llv.setData(tags.toArray(new String[tags.size()]));
    }
    // The tag view is hidden whenever no usable tag survived, including when the array exists but
    // every entry was filtered out.
    llv.setVisibility((tags != null && tags.size() > 0) ? View.VISIBLE : View.GONE);
    llv.setVisibility((tags != null && tags.size() > 0) ? View.VISIBLE : View.GONE);

    String audition = zhaopinData.optString("audition");
    if (!StringUtil.isEmpty(audition)) {
      v.findViewById(R.id.tr_zhaopin_time_con).setVisibility(View.VISIBLE);
      TextView auditionView = (TextView) v.findViewById(R.id.works_info_time);
      auditionView.setText(audition);
    } else {
      v.findViewById(R.id.tr_zhaopin_time_con).setVisibility(View.GONE);
    }

    bindCashback(zhaopinData, v);

    if (!popMode) {
      bindAdvanceCashback(zhaopinData, v);
    } else {
      v.findViewById(R.id.tr_zhaopin_yj_fan_con).setVisibility(View.GONE);
      v.findViewById(R.id.tb_yj_fanli_info).setVisibility(View.GONE);
    }

    int is_charge = zhaopinData.optInt("is_charge");
    // Fees are shown only when is_charge is exactly 1; a missing key reads as 0 and hides both fee
    // rows.
    if (is_charge == 1) {//收费
      String female_fee = zhaopinData.optString("female_charge");
      String male_fee = zhaopinData.optString("male_charge");
      if (!StringUtil.isEmpty(female_fee)) {
        female_fee = "女交" + female_fee + "元";
      }
      if (!StringUtil.isEmpty(male_fee)) {
        male_fee = "男交" + male_fee + "元";
      }
      // Builds one line with the male fee first, four spaces, then the female fee; with only one
      // side present that side stands alone, e.g. male "100" and female "" give the male label
      // with 100 and no separator.
      if (StringUtil.isEmpty(male_fee)) {
        female_fee = female_fee;
      } else if (!StringUtil.isEmpty(female_fee)) {
        female_fee = male_fee + "    " + female_fee;
      } else {
        female_fee = male_fee;
      }

      // The fee row and its description row are shown or hidden together; an is_charge of 1 with
      // both fees empty still hides them.
      if (!StringUtil.isEmpty(female_fee)) {
        v.findViewById(R.id.tr_zhaopin_jiao_con).setVisibility(View.VISIBLE);
        v.findViewById(R.id.tr_works_info_charge_description).setVisibility(View.VISIBLE);
        TextView jiaoView = (TextView) v.findViewById(R.id.works_info_jiao);
        jiaoView.setText(female_fee);
      } else {
        v.findViewById(R.id.tr_works_info_charge_description).setVisibility(View.GONE);
        v.findViewById(R.id.tr_zhaopin_jiao_con).setVisibility(View.GONE);
      }
    } else {
      v.findViewById(R.id.tr_works_info_charge_description).setVisibility(View.GONE);
      v.findViewById(R.id.tr_zhaopin_jiao_con).setVisibility(View.GONE);
    }


    // The instruction link is hidden in pop mode, without a dispatch_id, or when have_instruction
    // is 0 or absent, but the tag and listener below are attached regardless.
    if (popMode || StringUtil.isEmpty(zhaopinData.optString("dispatch_id"))
        || zhaopinData.optInt("have_instruction", 0) == 0) {
      v.findViewById(R.id.more_zhaopin).setVisibility(View.GONE);
    }
    // The whole data object rides on the view's tag so the click handler reads dispatch_id and
    // dispatch_nick from it instead of from the field.
    v.findViewById(R.id.more_zhaopin).setTag(zhaopinData);
    v.findViewById(R.id.more_zhaopin).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        JSONObject data = (JSONObject) view.getTag();
        Bundle bun = new Bundle();
        String dispatchId = data.optString("dispatch_id");
        String url = "6.0.0/work/dispatch_instruction.json?dispatch_id=" + dispatchId;
        // The page title falls back to a fixed label when dispatch_nick is missing.
        bun.putString("title", data.optString("dispatch_nick", "劳务公司说明"));
        bun.putString("url", "https://api.service.example:443/" + url);
        startActivityWithBundleAndFinish(WebViewActivity.class, bun, false);
      }
    });
    if (popMode) {
      v.findViewById(R.id.tb_fanli_info_title).setVisibility(View.GONE);
    }

    String preBorrow = zhaopinData.optString("preborrow_desc", "");
    // isBlank rather than isEmpty is used here, so a whitespace-only description also hides the
    // row.
    if (!StringUtil.isBlank(preBorrow)) {
      v.findViewById(R.id.tr_zhaopin_zhouxin_con).setVisibility(View.VISIBLE);
      TextView zhouxinView = (TextView) v.findViewById(R.id.tr_zhaopin_zhouxin);
      zhouxinView.setText(preBorrow);
      zhouxinView.setVisibility(View.VISIBLE);
    } else {
      v.findViewById(R.id.tr_zhaopin_zhouxin_con).setVisibility(View.GONE);
    }
    zhaopinView.invalidate();
  }


  //当有返利时
  private void bindCashback(JSONObject data, View v) {
    boolean showFanli = data.optInt("cashback_display") == 1;
    if (showFanli) {
      String female_fanli = data.optString("cashback_female");
      String male_fanli = data.optString("cashback_male");
      if (!StringUtil.isEmpty(female_fanli)) {
        female_fanli = "女奖" + female_fanli + "元";
      }
      if (!StringUtil.isEmpty(male_fanli)) {
        male_fanli = "男奖" + male_fanli + "元";
      }
      // Same male-first, four-space join as the fee line; an empty result hides the summary row
      // and leaves the title row without this listener.
      if (StringUtil.isEmpty(male_fanli)) {
        female_fanli = female_fanli;
      } else if (!StringUtil.isEmpty(female_fanli)) {
        female_fanli = male_fanli + "    " + female_fanli;
      } else {
        female_fanli = male_fanli;
      }

      if (!StringUtil.isEmpty(female_fanli)) {
        v.findViewById(R.id.tr_zhaopin_fan_con).setVisibility(View.VISIBLE);
        TextView fanView = (TextView) v.findViewById(R.id.works_info_fan);
        fanView.setText(female_fanli);
        v.findViewById(R.id.tb_fanli_info_title).setOnClickListener((WorkDetailActivityV6) getActivity());
      } else {
        v.findViewById(R.id.tr_zhaopin_fan_con).setVisibility(View.GONE);
      }

      JSONArray fanli = data.optJSONArray("cashback_detail");
      JSONArray mianfei_fanli = data.optJSONArray("cashback_other");

      // Child 0 of the table is the header row; removing from index 1 onward clears rows left by
      // an earlier bind while keeping the header, so repeated binding does not duplicate rows.
      TableLayout fanli_info = (TableLayout) v.findViewById(R.id.tb_fanli_info);
      int row_sum = fanli_info.getChildCount();
      if (row_sum > 1) {
        fanli_info.removeViews(1, row_sum - 1);
      }
      LinearLayout mianfeifanli_info = (LinearLayout) v.findViewById(R.id.tb_mianfeifanli_info);
      mianfeifanli_info.removeAllViews();

      // Insert position for detail rows, starting at 1 so each new row lands after the header and
      // the rows keep their array order.
      int count_t = 1;

      if (fanli == null || fanli.length() == 0) {
        fanli_info.setVisibility(View.GONE);
      } else {
        TableRow fanli_info_head = (TableRow) fanli_info.findViewById(R.id.tr_works_info_fanli);

        // Blank totals are normalised to "0"; only the exact string "0" hides a column, so a value
        // like "0.0" keeps it visible.
        String fanli_info_male = data.optString("cashback_male", "0");
        if (StringUtil.isBlank(fanli_info_male)) {
          fanli_info_male = "0";
        }

        String fanli_info_female = data.optString("cashback_female", "0");
        if (StringUtil.isBlank(fanli_info_female)) {
          fanli_info_female = "0";
        }

        // A gender whose total is "0" loses its header cell here and its cell in every detail row
        // below, keeping the columns aligned.
        if ("0".equals(fanli_info_female)) {
          TextView female_head =
              (TextView) fanli_info_head.findViewById(R.id.tr_works_info_fanli_female);
          female_head.setVisibility(View.GONE);
        }

        if ("0".equals(fanli_info_male)) {
          TextView male_head =
              (TextView) fanli_info_head.findViewById(R.id.tr_works_info_fanli_male);
          male_head.setVisibility(View.GONE);
        }

        int i = 0, len = fanli.length();
        while (i < len) {
          JSONObject detail = fanli.optJSONObject(i);
          if (detail != null) {
            String name = detail.optString("name");
            // Missing male or female amounts default to "0", which is non-empty, so a row with a
            // name is skipped only when both amounts are present but empty strings.
            String male = detail.optString("male", "0");
            String female = detail.optString("female", "0");
            if (!StringUtil.isEmpty(name) && (!StringUtil.isEmpty(male) || !StringUtil.isEmpty(female))) {
              // Each row is taken from a freshly inflated layout and detached from its temporary
              // parent, since a view cannot be added to the table while it still has another
              // parent.
              TableRow detail_row = (TableRow) LayoutInflater.from(getActivity())
                  .inflate(R.layout.v4_works_info_fragment, null)
                  .findViewById(R.id.tr_works_info_fanli_content);
              ((ViewGroup) detail_row.getParent()).removeView(detail_row);

              TextView nameView = (TextView) detail_row.findViewById(R.id.tr_fanli_info_1);
              nameView.setText(name);

              TextView maleView = (TextView) detail_row.findViewById(R.id.tr_fanli_info_3);
              maleView.setText(male + "元");

              TextView femaleView = (TextView) detail_row.findViewById(R.id.tr_fanli_info_4);
              femaleView.setText(female + "元");

              if ("0".equals(fanli_info_male)) {
                TextView male_head = (TextView) detail_row.findViewById(R.id.tr_fanli_info_3);
                male_head.setVisibility(View.GONE);
              }

              if ("0".equals(fanli_info_female)) {
                TextView female_head = (TextView) detail_row.findViewById(R.id.tr_fanli_info_4);
                female_head.setVisibility(View.GONE);
              }

              fanli_info.addView(detail_row, count_t++);
            }
          }
          i++;
        }
      }


      // Extra items are appended in array order starting at index 0, because this container was
      // emptied above and has no header.
      int count_f = 0;
      if (mianfei_fanli == null || mianfei_fanli.length() == 0) {
        mianfeifanli_info.setVisibility(View.GONE);
      } else {
        int i = 0, len = mianfei_fanli.length();
        while (i < len) {
          JSONObject fan_object = mianfei_fanli.optJSONObject(i);
          if (fan_object != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // A full layout is inflated per item only to borrow its name TextView, which is
            // detached before being added; entries without a name add nothing.
            View view = inflater.inflate(R.layout.v4_works_info_fragment, null);
            String name = fan_object.optString("name");
            if (!StringUtil.isEmpty(name)) {
              TextView mianfeifanli_info_name =
                  (TextView) view.findViewById(R.id.tr_mianfeifanli_info_1);
              mianfeifanli_info_name.setText(name);
              ((ViewGroup) mianfeifanli_info_name.getParent()).removeView(mianfeifanli_info_name);
              mianfeifanli_info.addView(mianfeifanli_info_name, count_f++);
            }
          }
          i++;
        }
      }
    } else {
      v.findViewById(R.id.tr_zhaopin_fan_con).setVisibility(View.GONE);
      v.findViewById(R.id.tb_fanli_info).setVisibility(View.GONE);
      v.findViewById(R.id.tb_mianfeifanli_info).setVisibility(View.GONE);
    }
  }

  /// 垫资返利
  private void bindAdvanceCashback(JSONObject data, View v) {

    boolean showBorrowFanli = data.optInt("cashback_advance_display") == 1;
    if (showBorrowFanli) {
      String female_fanli = data.optString("cashback_advance_female");
      String male_fanli = data.optString("cashback_advance_male");
      // Unlike the plain cashback, an amount counts only when it parses to more than zero;
      // anything else is blanked, e.g. female "0" and male "50" leave just the male part.
      if (!StringUtil.isEmpty(female_fanli) && NumberUtil.parseFloat(female_fanli) > 0) {
        female_fanli = "女" + female_fanli + "元";
      } else {
        female_fanli = "";
      }
      if (!StringUtil.isEmpty(male_fanli) && NumberUtil.parseFloat(male_fanli) > 0) {
        male_fanli = "男" + male_fanli + "元";
      } else {
        male_fanli = "";
      }
      // Male-first join as in the other sections; if both amounts were blanked the summary row is
      // hidden.
      if (StringUtil.isEmpty(male_fanli)) {
        female_fanli = female_fanli;
      } else if (!StringUtil.isEmpty(female_fanli)) {
        female_fanli = male_fanli + "    " + female_fanli;
      } else {
        female_fanli = male_fanli;
      }

      if (!StringUtil.isEmpty(female_fanli)) {
        v.findViewById(R.id.tr_zhaopin_yj_fan_con).setVisibility(View.VISIBLE);
        TextView fanView = (TextView) v.findViewById(R.id.works_yj_info_fan);
        fanView.setText(female_fanli);
        v.findViewById(R.id.tb_yj_fanli_info_title).setOnClickListener((WorkDetailActivityV6) getActivity());
      } else {
        v.findViewById(R.id.tr_zhaopin_yj_fan_con).setVisibility(View.GONE);
      }

      JSONArray fanli = data.optJSONArray("cashback_advance");

      // Same header-preserving clear as the cashback table, so rebinding replaces rather than
      // appends rows.
      TableLayout fanli_info = (TableLayout) v.findViewById(R.id.tb_yj_fanli_info);
      int row_sum = fanli_info.getChildCount();
      if (row_sum > 1) {
        fanli_info.removeViews(1, row_sum - 1);
      }

      int count_t = 1;

      if (fanli == null || fanli.length() == 0) {
        fanli_info.setVisibility(View.GONE);
      } else {
        TableRow fanli_info_head = (TableRow) fanli_info.findViewById(R.id.tr_works_yj_info_fanli);

        // Column hiding still tests the raw string against "0", not the parsed value, so an amount
        // such as "-5" blanks the summary part yet keeps its column.
        String fanli_info_male = data.optString("cashback_advance_male", "0");
        if (StringUtil.isBlank(fanli_info_male)) {
          fanli_info_male = "0";
        }

        String fanli_info_female = data.optString("cashback_advance_female", "0");
        if (StringUtil.isBlank(fanli_info_female)) {
          fanli_info_female = "0";
        }

        if ("0".equals(fanli_info_female)) {
          TextView female_head =
              (TextView) fanli_info_head.findViewById(R.id.tr_works_yj_info_fanli_female);
          female_head.setVisibility(View.GONE);
        }

        if ("0".equals(fanli_info_male)) {
          TextView male_head = (TextView) fanli_info_head.findViewById(R.id.tr_works_yj_info_fanli_male);
          male_head.setVisibility(View.GONE);
        }

        // Rows are filtered, built and inserted after the header exactly as in the plain cashback
        // table, reusing the same row layout and cell ids.
        int i = 0, len = fanli.length();
        while (i < len) {
          JSONObject detail = fanli.optJSONObject(i);
          if (detail != null) {
            String name = detail.optString("name");
            String male = detail.optString("male", "0");
            String female = detail.optString("female", "0");
            if (!StringUtil.isEmpty(name) && (!StringUtil.isEmpty(male) || !StringUtil.isEmpty(female))) {
              TableRow detail_row = (TableRow) LayoutInflater.from(getActivity())
                  .inflate(R.layout.v4_works_info_fragment, null)
                  .findViewById(R.id.tr_works_info_fanli_content);
              ((ViewGroup) detail_row.getParent()).removeView(detail_row);

              TextView nameView = (TextView) detail_row.findViewById(R.id.tr_fanli_info_1);
              nameView.setText(name);

              TextView maleView = (TextView) detail_row.findViewById(R.id.tr_fanli_info_3);
              maleView.setText(male + "元");

              TextView femaleView = (TextView) detail_row.findViewById(R.id.tr_fanli_info_4);
              femaleView.setText(female + "元");

              if ("0".equals(fanli_info_male)) {
                TextView male_head =
                    (TextView) detail_row.findViewById(R.id.tr_fanli_info_3);
                male_head.setVisibility(View.GONE);
              }

              if ("0".equals(fanli_info_female)) {
                TextView female_head =
                    (TextView) detail_row.findViewById(R.id.tr_fanli_info_4);
                female_head.setVisibility(View.GONE);
              }

              fanli_info.addView(detail_row, count_t++);
            }
          }
          i++;
        }
      }
    } else {
      // When advance cashback is off, both its summary row and its table are hidden.
      v.findViewById(R.id.tr_zhaopin_yj_fan_con).setVisibility(View.GONE);
      v.findViewById(R.id.tb_yj_fanli_info).setVisibility(View.GONE);
    }

  }
}
