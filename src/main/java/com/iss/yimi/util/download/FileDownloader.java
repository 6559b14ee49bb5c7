package com.iss.yimi.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iss.yimi.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载(如升级包). download 在调用线程里同步下载, 调用方自己开线程;
 * 进度可以随时用 getDownloadedSize / getTotalSize 读取, 下载完成时两者相等.
 */
public class FileDownloader {
	private static final String TAG = FileDownloader.class.getSimpleName();
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 8192;

	/** 发给进度Handler的消息: arg1 已下载字节数, arg2 总字节数 */
	public static final int MSG_PROGRESS = 1;

	private Context context;
	/** -1 表示还不知道大小(未连接或服务器没给长度) */
	private volatile long totalSize = -1;
	private volatile long downloadedSize = 0;

	public FileDownloader(Context context) {
		this.context = context;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	/**
	 * 下载url到 dir/fileName, 成功返回true. 失败时删除不完整的文件.
	 *
	 * @param progressHandler 不为null时, 每读一块就发一条 MSG_PROGRESS
	 */
	public boolean download(String url, String dir, String fileName, Handler progressHandler) {
		totalSize = -1;
		downloadedSize = 0;
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		boolean success = false;
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.e(TAG, "download failed, http " + conn.getResponseCode());
				return false;
			}
			totalSize = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadedSize += len;
				if (progressHandler != null) {
					Message msg = progressHandler.obtainMessage(MSG_PROGRESS, (int) downloadedSize, (int) totalSize);
					progressHandler.sendMessage(msg);
				}
			}
			out.flush();
			// 服务器没给长度时, 以实际下载量为总大小
			if (totalSize <= 0) {
				totalSize = downloadedSize;
			}
			success = totalSize == downloadedSize;
			if (success) {
				// 安装程序要读这个文件
				file.setReadable(true, false);
			}
		} catch (IOException e) {
			LogUtils.e(TAG, "download failed: " + e.toString());
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (!success) {
				file.delete();
			}
		}
		return success;
	}
}
