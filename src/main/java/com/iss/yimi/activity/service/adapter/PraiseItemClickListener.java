/*
 * Handles taps in a praise grid: it takes the tapped Praise from its PraiseAdapter by position and
 * passes that account, with a null username, to the list adapter's operate listener.
 */
package com.iss.yimi.activity.service.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.iss.yimi.activity.service.model.Praise;

class PraiseItemClickListener implements AdapterView.OnItemClickListener {
    final PraiseAdapter praiseAdapter;
    final MiCunListAdapter adapter;

    PraiseItemClickListener(MiCunListAdapter adapter, PraiseAdapter praiseAdapter) {
        this.adapter = adapter;
        this.praiseAdapter = praiseAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Praise praise = (Praise) praiseAdapter.getItem(position);
        adapter.talkOperate.onAccountClick(praise.getAccount(), null);
    }
}
