/*
 * Click listener that keeps a MainActivity reference and does nothing when clicked.
 */
package com.iss.yimi;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 空点击监听类.
 */
class EmptyClickListener implements OnClickListener {
    final MainActivity activity;

    EmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
