/*
 * A non-cancelable, full-width prompt dialog shown when there is no network. Its single reload
 * button closes the dialog and then forwards the click to a listener supplied by the caller. The
 * listener is read when the content is created, so it has to be set before the dialog is first
 * shown.
 */
package com.iss.yimi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.iss.mikejz.R;

/**
 * 无网络对话框
 */

public class NoNetDialog extends Dialog{

    private Context context;

    private View.OnClickListener buttonClickListener;

    public NoNetDialog(Context context) {
        super(context, R.style.v3_dialog_prompt);
        this.context = context;
        setCancelable(false);
    }

    public View.OnClickListener getButtonClickListener() {
        return buttonClickListener;
    }

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_no_net);
        DisplayMetrics  metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A zero dim amount leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0.0f;
        // The height is the screen height less 160 units of the one_dp dimension, e.g. with one_dp
        // at 3 px on a 1920 px screen, 1920 - 480 = 1440 px.
        float reduceHeight = context.getResources().getDimension(R.dimen.one_dp) * 160;
        lp.height = (int)(metrics.heightPixels - reduceHeight);
        getWindow().setAttributes(lp);
        CircularButton reload = (CircularButton) findViewById(R.id.reload_button);
        // Without a listener the button gets no handler, and tapping it does nothing.
        if(reload == null || buttonClickListener == null){
            return;
        }
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(buttonClickListener != null){
                    buttonClickListener.onClick(v);
                }
            }
        });
    }
}
