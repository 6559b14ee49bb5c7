package com.iss.yimi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.adapter.MapListAdapter;
import com.iss.yimi.config.ResumeOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选项选择页. Extras: "title", "type" (3 学历, 6 性别, 8 求职状态) and "current_data_id", the id of
 * the row to mark as chosen. Picking a row returns RESULT_OK with that row (its "id" and "name")
 * as the Serializable extra "data".
 */
public class DataActivity extends BaseActivity implements View.OnClickListener {

	public static final int TYPE_EDUCATION = 3;
	public static final int TYPE_SEX = 6;
	public static final int TYPE_JOB_STATUS = 8;

	private ListView listView = null;
	private ArrayList<HashMap<String, Object>> dataList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_activity);
		initView();
	}

	private void initView() {
		String title = "";
		int type = 0;
		String currentId = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			type = extras.getInt("type", 0);
			currentId = extras.getString("current_data_id");
		}
		setTitle(title);
		setBtnLeft(R.drawable.btn_back, this);

		switch (type) {
		case TYPE_EDUCATION:
			dataList = ResumeOptions.educationOptions(ResumeOptions.FLAG_ON);
			break;
		case TYPE_SEX:
			dataList = ResumeOptions.genderOptions();
			break;
		case TYPE_JOB_STATUS:
			dataList = ResumeOptions.jobSearchStatusOptions();
			break;
		default:
			dataList = new ArrayList<HashMap<String, Object>>();
			break;
		}

		listView = (ListView) findViewById(R.id.list);
		listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.data_header_view, null), null, false);
		listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.data_header_view, null), null, false);
		listView.setAdapter(new MapListAdapter(this, dataList, currentId));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = dataList.get(position - listView.getHeaderViewsCount());
				Intent data = new Intent();
				data.putExtra("data", item);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		}
	}
}
