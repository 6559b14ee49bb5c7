package com.iss.yimi.util.photoalbum;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册(同一目录下的图片)
 */
public class Album {

	private String id;
	private String name;
	private List<ImageItem> imageList = new ArrayList<ImageItem>();

	public Album(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}

	public int getImageCount() {
		return imageList.size();
	}
}
