/*
 * Shows a prompt dialog whose body, step text and one or two buttons are set through chained
 * setters before it is shown. onCreate copies those fields into the dialog_simple layout once, so
 * setter calls made after the dialog has been created do not change views that are already built.
 * The window width is set to 85% of the screen. The cancel button and its divider appear only when
 * the cancel text is non-empty. Each button dismisses the dialog first and then calls its
 * listener, if one was given.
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
public class PromptDialog extends Dialog {

    private Context context;
    private String content;
    private String extraText;

    /**
     * Default step text, shown unless setStep3Text replaces it. Passing null there leaves the step
     * view blank.
     */
    private String step3Text = new String("带您面试");

    private String confirmText;
    private View.OnClickListener confirmListener;
    private String cancelText;
    private View.OnClickListener cancelListener;

    /**
     * Uses the prompt dialog style and lets both the back key and a touch outside the window close
     * the dialog.
     */
    public PromptDialog(Context context) {
        super(context, R.style.v3_dialog_prompt);
        this.context = context;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a 1080-pixel-wide screen gives a window 918 pixels wide; the int cast drops
        // any fraction.
        params.width = (int) (dm.widthPixels * 0.85);
        getWindow().setAttributes(params);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtContent = (TextView) findViewById(R.id.txt_content);
        TextView step3View = (TextView) findViewById(R.id.step3_text);
        Button btnConfirm = (Button) findViewById(R.id.btn_left);
        Button btnCancel = (Button) findViewById(R.id.btn_right);
        // The vertical divider between the two buttons; its visibility always follows the cancel
        // button's.
        View cancelControls = findViewById(R.id.line_vertical);

        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText("提示");

        txtContent.setText(content);
        step3View.setText(step3Text);
        btnConfirm.setText(confirmText);
        // The dialog closes even when no confirm listener was supplied, so a null listener still
        // gives a working close button.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener!=null){
                    confirmListener.onClick(v);
                }
            }
        });

        // TextUtils.isEmpty treats null and zero-length text alike, so a cancel listener given
        // without text is ignored and only the confirm button is shown.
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

    public PromptDialog setExtraText(String extraText){
        this.extraText = extraText;
        return this;
    }

    public PromptDialog setContent(String content){
        this.content = content;
        return this;
    }

    public PromptDialog setStep3Text(String step3Text) {
        this.step3Text = step3Text;
        return this;
    }

    /**
     * Text and listener are stored together and only read in onCreate; a null listener gives a
     * button that just closes the dialog.
     */
    public PromptDialog setConfirmButton(String text, View.OnClickListener listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    /**
     * Null or empty text hides the cancel button and its divider, whatever listener is passed.
     */
    public PromptDialog setCancelButton(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }
}
