/*
 * Shows an alert built on the dialog_alert layout: a body text, a confirm button and an optional
 * cancel button, all set through chained setters and copied into the views once in onCreate.
 * Unlike PromptDialog it has no title or step text. The window sizing, the order of dismissing
 * before calling the listener, and the rule that non-empty cancel text adds a second button all
 * work the same way.
 */
package com.iss.yimi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iss.mikejz.R;

/**
 * 显示对话框
 */
public class SimpleAlertDialog extends Dialog {

    private Context context;
    private String content;
    /**
     * Default confirm label, used when setConfirmButton is never called; calling it with null text
     * replaces this default and leaves the button blank.
     */
    private String confirmText = "好";
    private View.OnClickListener confirmListener;
    private String cancelText;
    private View.OnClickListener cancelListener;

    /**
     * Back key and touches outside the window both close the alert.
     */
    public SimpleAlertDialog(Context context) {
        super(context, R.style.v3_dialog_prompt);
        this.context = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 85% of the screen width, truncated; for example, a 720-pixel screen gives
        // 612 pixels.
        params.width = (int) (dm.widthPixels * 0.85);
        getWindow().setAttributes(params);

        TextView txtContent = (TextView) findViewById(R.id.txt_content);
        Button btnConfirm = (Button) findViewById(R.id.btn_left);
        Button btnCancel = (Button) findViewById(R.id.btn_right);
        View cancelControls = findViewById(R.id.line_vertical);

        txtContent.setText(content);
        btnConfirm.setText(confirmText);
        // Dismisses before calling the optional listener, so the button also closes the alert when
        // no listener is set.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener!=null){
                    confirmListener.onClick(v);
                }
            }
        });

        // Null or zero-length cancel text keeps the single-button layout, hiding the cancel button
        // and the divider between the two buttons.
        if (!TextUtils.isEmpty(cancelText)){
            btnCancel.setText(cancelText);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (cancelListener!=null){
                        cancelListener.onClick(v);
                    }
                }
            });
            //two buttons
            cancelControls.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            //one buttons
            cancelControls.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }
    }

    public SimpleAlertDialog setContent(String content){
        this.content = content;
        return this;
    }

    public SimpleAlertDialog setConfirmButton(String text, View.OnClickListener listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    /**
     * Only stored; onCreate decides from the text alone whether the cancel button is shown.
     */
    public SimpleAlertDialog setCancelButton(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }
}
