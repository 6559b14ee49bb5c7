/*
 * Callback that hands an implementer two text views and three buttons to update together.
 */
package com.iss.yimi.util;

import android.widget.Button;
import android.widget.TextView;

public interface ViewStateListener {
	 public void updateViews(TextView tv_resend, TextView tv_info, Button bt_resend,Button bt_clean, Button bt_refresh);
}
