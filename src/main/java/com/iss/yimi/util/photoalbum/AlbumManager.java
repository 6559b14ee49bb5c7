package com.iss.yimi.util.photoalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 通过MediaStore读取本机图片, 按所在目录(bucket)分成相册
 */
public class AlbumManager {

	private static AlbumManager instance = null;

	private List<Album> albums = new ArrayList<Album>();
	private boolean loaded = false;

	private AlbumManager() {
	}

	public static synchronized AlbumManager getInstance() {
		if (instance == null) {
			instance = new AlbumManager();
		}
		return instance;
	}

	/**
	 * 获取相册列表
	 *
	 * @param refresh true 重新读取, false 已读取过则用上次的结果
	 */
	public synchronized List<Album> getAlbums(Context context, boolean refresh) {
		if (refresh || !loaded) {
			albums = loadAlbums(context.getContentResolver());
			loaded = true;
		}
		return albums;
	}

	private List<Album> loadAlbums(ContentResolver resolver) {
		HashMap<String, String> thumbnails = loadThumbnails(resolver);
		// 按最近修改排序, 相册顺序为各目录最新图片的先后
		LinkedHashMap<String, Album> buckets = new LinkedHashMap<String, Album>();
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String bucketId = cursor.getString(1);
					String bucketName = cursor.getString(2);
					String path = cursor.getString(3);
					if (path == null) {
						continue;
					}
					Album album = buckets.get(bucketId);
					if (album == null) {
						album = new Album(bucketId, bucketName);
						buckets.put(bucketId, album);
					}
					album.getImageList().add(new ImageItem(id, thumbnails.get(id), path));
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<Album>(buckets.values());
	}

	/**
	 * 图片id -> 缩略图路径
	 */
	private HashMap<String, String> loadThumbnails(ContentResolver resolver) {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					thumbnails.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
