/*
 * Shows an update prompt, then downloads an APK from a given URL into the app's files directory
 * and opens the system installer. onCreate reads the prompt and url extras and closes if either is
 * empty. The update button swaps the prompt panel for a progress panel, starts a background
 * download thread, and starts a 100 ms timer that polls the downloader's sizes to move the bar.
 * The worker reports success or failure through a handler, which either launches installation or
 * shows a toast and closes. Back sends the user to the home screen instead of closing this screen.
 */
package com.iss.yimi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.download.FileDownloader;
import com.iss.yimi.view.roundcornerprogressbar.RoundCornerProgressBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_PROMPT = "prompt";
	private String prompt = null;
	public static final String EXTRA_URL = "url";
	private String url = null;
	private RoundCornerProgressBar progressBar;
	private TextView progressText;
	private FileDownloader downloader = null; // apk下载
	private String downloadDir = null; // 下载路径
	/**
	 * Message codes compared with msg.what in the handler below.
	 */
	private int MSG_DOWNLOAD_SUCCESS = 1;
	private int MSG_DOWNLOAD_FAILURE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_update_dialog);
		if (getIntent().getExtras() != null) {
			prompt = getIntent().getExtras().getString(EXTRA_PROMPT);
			url = getIntent().getExtras().getString(EXTRA_URL);
		}
		if (StringUtils.isEmptyString(prompt) || StringUtils.isEmptyString(url)) {
			finish();
			return;
		}

		progressBar = (RoundCornerProgressBar) findViewById(R.id.round_corner_progress_bar);
		progressText = (TextView) findViewById(R.id.update_progress_txt);
		progressBar.setProgressBackgroundColor(getResources().getColor(
				R.color.v3_white));
		progressBar.setProgressColor(getResources().getColor(R.color.v3_green));

		((LinearLayout) findViewById(R.id.prompt_txt_dialog))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.progressbar_dialog))
				.setVisibility(View.GONE);
		LogUtils.e("UpdateActivity", "mPrompt:" + prompt);
		// The prompt is split at the first newline: the text before it is the title and the rest,
		// trimmed, is the content. For example, "Title\n  body" becomes "Title" and "body".
		// Without a newline, the whole prompt is the content.
		int index = prompt.indexOf("\n");
		if (index != -1) {
			String title = prompt.substring(0, index);
			String content = prompt.substring(index + 1).trim();
			((TextView) findViewById(R.id.dialog_prompt_title)).setText(title);
			((TextView) findViewById(R.id.dialog_content)).setText(content);
		} else {
			((TextView) findViewById(R.id.dialog_content)).setText(prompt);
		}
		((Button) findViewById(R.id.dialog_id_ok))
				.setText(getString(R.string.update));
		findViewById(R.id.dialog_id_ok).setOnClickListener(this);

		// Both startDownload and the success handler build the APK path from this directory.
		downloadDir = "/data/data/" + getPackageName() + "/files";
		downloader = new FileDownloader(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_id_ok:
			((LinearLayout) findViewById(R.id.prompt_txt_dialog))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.progressbar_dialog))
					.setVisibility(View.VISIBLE);
			startDownload(url);
			// 更新进度条
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The percentage is computed only once the total size is known, which
							// avoids dividing by zero. It multiplies before dividing to keep
							// integer precision: 512 of 2048 bytes gives 512*100/2048 = 25.
							if (downloader.getTotalSize() != 0) {
								int pos = (int) (downloader.getDownloadedSize() * 100 / downloader
										.getTotalSize());
								progressBar.setProgress(pos);
								progressText.setText(pos + "%");
							}
							// Polling stops once the downloaded size equals the total size.
							if (downloader.getDownloadedSize() == downloader.getTotalSize()) {
								timer.cancel();
							}
						}
					});
				}

			}, 100, 100);
			break;
		}
	}

	// 启动下载
	private void startDownload(final String fileUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The download runs off the main thread. Its result goes through the handler so
				// that installApk, the toast and finish run on the thread that created the
				// handler.
				if (downloader.download(fileUrl, downloadDir,
						getFileName(url), null)) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILURE);
				}
			}
		}).start();
	}

	/**
	 * 解析Url取得文件名称
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		// Returns the text after the last slash, so "a/b/app.apk" gives "app.apk". With no slash,
		// lastIndexOf returns -1 and the whole URL is returned.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	// 运行apk安装界面
	private void installApk(String path) {

		// NEW_TASK is needed because the intent is started from the application context, not from
		// an activity.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		File file = new File(path);
		i.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		getApplication().startActivity(i);

		// 结束
		android.os.Process.killProcess(android.os.Process.myPid());
		onDownloadFinished();
	}

	// 启动安装后调用，默认不做处理
	public void onDownloadFinished() {

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DOWNLOAD_FAILURE) {
				DialogUtils.showToast(UpdateActivity.this, "对不起，下载失败了！");
				finish();
			} else if (msg.what == MSG_DOWNLOAD_SUCCESS) {
				// Rebuilds the same directory-plus-name path that was passed to download.
				installApk(downloadDir + "/"
						+ getFileName(url));
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back opens the home launcher and returns true, so the key is consumed and this activity
		// is never finished by back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i); // 这要就是说把系统桌面activity压入任务栈栈顶,正好覆盖在你的应用程序上
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
