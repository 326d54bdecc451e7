package com.js.autochangers.picasa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Picasa photo: the URL of its entry (for the full-resolution fetch), the image URL, its size
 * and the id used for its file name.
 */
public class Wallpaper implements Parcelable {
	private String photoJson;
	private String url;
	private int width;
	private int height;
	private String primaryId;

	public Wallpaper(String photoJson, String url, int width, int height,
			String primaryId) {
		this.photoJson = photoJson;
		this.url = url;
		this.width = width;
		this.height = height;
		this.primaryId = primaryId;
	}

	private Wallpaper(Parcel in) {
		// Same order as writeToParcel.
		photoJson = in.readString();
		url = in.readString();
		width = in.readInt();
		height = in.readInt();
		primaryId = in.readString();
	}

	public String getPhotoJson() {
		return photoJson;
	}

	public String getUrl() {
		return url;
	}

	public String getPrimaryID() {
		return primaryId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoJson);
		dest.writeString(url);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(primaryId);
	}

	public static final Parcelable.Creator<Wallpaper> CREATOR = new Parcelable.Creator<Wallpaper>() {
		@Override
		public Wallpaper createFromParcel(Parcel in) {
			return new Wallpaper(in);
		}

		@Override
		public Wallpaper[] newArray(int size) {
			return new Wallpaper[size];
		}
	};
}
