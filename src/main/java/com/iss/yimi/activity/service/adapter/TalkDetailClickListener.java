/*
 * Click listener tied to one post that asks the list adapter's operate listener to open that
 * post's detail screen, reading the adapter's talkOperate field directly.
 */
package com.iss.yimi.activity.service.adapter;

import android.view.View;

import com.iss.yimi.activity.service.model.MiCunItemModel;

class TalkDetailClickListener implements View.OnClickListener {
    final MiCunListAdapter adapter;
    final MiCunItemModel model;

    TalkDetailClickListener(MiCunListAdapter adapter, MiCunItemModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        adapter.talkOperate.goToMicunDetailOperate(model);
    }
}
