package com.iss.yimi.util.photoalbum;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Parcelable {

	private String imageId;
	private String thumbnailPath;// 缩略图路径, 可能为空
	private String imagePath;// 原图路径
	private int selected = 0;// 0 未选中, 1 选中

	public ImageItem() {
	}

	public ImageItem(String imageId, String thumbnailPath, String imagePath) {
		this.imageId = imageId;
		this.thumbnailPath = thumbnailPath;
		this.imagePath = imagePath;
	}

	public String getImageId() {
		return imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * 原图路径, 同 getImagePath
	 */
	public String c() {
		return imagePath;
	}

	public int getSelected() {
		return selected;
	}

	public int getSelectState() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageId);
		dest.writeString(thumbnailPath);
		dest.writeString(imagePath);
		dest.writeInt(selected);
	}

	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
		@Override
		public ImageItem createFromParcel(Parcel source) {
			ImageItem item = new ImageItem(source.readString(), source.readString(), source.readString());
			item.selected = source.readInt();
			return item;
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};
}
