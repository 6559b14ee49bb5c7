package com.iss.yimi.activity.account.get_rich2334486692;

import android.os.Bundle;

import com.iss.yimi.WebViewActivity;

/**
 * The web screen MakeRichActivity opens: WebViewActivity showing the url saved under
 * Constants.Jump_url, passed in the "url" extra that WebViewActivity reads.
 */
public class WebActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(URL_KEY, SharedPreferencesUtil.getString(this, Constants.Jump_url, ""));
        super.onCreate(savedInstanceState);
    }
}
