/*
 * Renders wallet withdrawal records from JSON as rows showing the bank card name and number, the
 * amounts, the fee, the date, a progress image and a reason line. Every row is clickable and
 * reports to WalletDetailListActivity, which must be the adapter's context. The bound record is
 * kept in the holder's public item field, which sits in the row's tag, so the click handler can
 * read it from there. pay_status decides both the progress image and whether the reason line is
 * visible.
 */
package com.iss.yimi.activity.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.WalletDetailListActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的钱包明细Adapter
 */
public class WalletDetailAdapter2 extends ArrayAdapter<JSONObject> {
    public WalletDetailAdapter2(Activity context, List<JSONObject> objects) {
        super(context, 0, objects);
        initialize();
    }

    private void initialize() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletDetailHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_wallet_detail_item_process_list, null);

            holder = new WalletDetailHolder();
            holder.flowImage = (ImageView) convertView.findViewById(R.id.flow_image);
            holder.flowName = (TextView) convertView.findViewById(R.id.flow_name);
            holder.flowNumber = (TextView) convertView.findViewById(R.id.flow_number);
            holder.flowAmount = (TextView) convertView.findViewById(R.id.flow_amount);
            holder.walletMoney = (TextView) convertView.findViewById(R.id.wallet_money);
            holder.walletFeeContainer = convertView.findViewById(R.id.wallet_fee_container);
            holder.walletFee = (TextView) convertView.findViewById(R.id.wallet_fee);
            holder.flowApplyDate = (TextView) convertView.findViewById(R.id.flow_applyDate);
            holder.flowReason = (TextView) convertView.findViewById(R.id.flow_reason);
            holder.flowReasonContainer = convertView.findViewById(R.id.flow_reason_container);
            convertView.setTag(holder);
        }

        holder = (WalletDetailHolder) convertView.getTag();
        JSONObject item = getItem(position);
        // The listener is set on every bind, and the cast throws ClassCastException if the context
        // is any other Activity.
        convertView.setOnClickListener((WalletDetailListActivity) getContext());

        // Refreshed on every bind so a recycled row's holder points at the record it now displays.
        holder.item = item;

        holder.flowName.setText(item.optString("bankcard_name"));
        holder.flowNumber.setText(item.optString("bankcard_number"));
        // optString yields an empty string for a missing key, so a missing amount_to_account shows
        // just 元.
        holder.walletMoney.setText(item.optString("amount_to_account") + "元");
        holder.walletFee.setText(item.optString("fee") + "元");

        // optDouble returns NaN for a missing or non-numeric fee, and NaN == 0 is false, so such
        // rows keep the fee line visible. A fee of "0.00" parses to 0 and hides it.
        if (item.optDouble("fee") == 0) {
            holder.walletFeeContainer.setVisibility(View.GONE);
        } else {
            holder.walletFeeContainer.setVisibility(View.VISIBLE);
        }

        holder.flowAmount.setText(item.optString("amount"));
        holder.flowApplyDate.setText(item.optString("create_time"));

        // The fallback -1 for an absent pay_status hides both the reason container and the
        // progress image.
        int statusValue = item.optInt("pay_status", -1);
        // Only status 3 shows the reason container. Every other status hides it explicitly, so
        // recycled rows do not keep it visible.
        if (statusValue == 3) {
            holder.flowReasonContainer.setVisibility(View.VISIBLE);
        } else {
            holder.flowReasonContainer.setVisibility(View.GONE);
        }
        // Only statuses 1 to 3 show flowImage. Any other value hides it, so a recycled row does not
        // keep the previous item's stage.
        switch (statusValue) {
            case 1:
                holder.flowImage.setImageResource(R.drawable.process_1);
                holder.flowImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.flowImage.setImageResource(R.drawable.process_2);
                holder.flowImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.flowImage.setImageResource(R.drawable.process_3);
                holder.flowImage.setVisibility(View.VISIBLE);
                break;
            default:
                holder.flowImage.setVisibility(View.GONE);
                break;
        }

        // The reason text is set for every status, even when its container is hidden.
        holder.flowReason.setText(item.optString("reason"));
        return convertView;
    }

    /**
     * Public and static so code outside the adapter, such as the row's click listener, can cast
     * the tag and read item.
     */
    public static class WalletDetailHolder {

        ImageView flowImage;
        TextView statusText;

        TextView flowName;
        TextView flowNumber;
        TextView flowAmount;    // 提现金额

        TextView walletMoney;
        View walletFeeContainer;
        TextView walletFee; // 手续费

        TextView flowApplyDate;
        TextView flowReason;
        View flowReasonContainer;

        public JSONObject item;
    }
}
