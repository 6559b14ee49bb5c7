package com.iss.yimi.activity.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 一张图片: 原图地址和缩略图地址. For a picture picked on the phone, thumbnail_img holds the local
 * file path and img stays empty. Parcelable so picked lists survive onSaveInstanceState, and
 * Serializable because a MiCunItemModel carries its photos.
 */
public class Photo implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String img;// 原图地址
    private String thumbnail_img;// 缩略图地址

    public Photo() {
    }

    private Photo(Parcel in) {
        img = in.readString();
        thumbnail_img = in.readString();
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getThumbnail_img() {
        return thumbnail_img;
    }

    public void setThumbnail_img(String thumbnail_img) {
        this.thumbnail_img = thumbnail_img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(thumbnail_img);
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
