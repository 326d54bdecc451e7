package com.js.autochangers.picasa.model;

/**
 * One Picasa album of the user: its id and title, with the photo count and thumbnail URL from the
 * album feed.
 */
public class Category {
	private String id;
	private String title;
	private String photoNo;
	private String thumbnailUrl;

	public Category(String id, String title, String photoNo, String thumbnailUrl) {
		this.id = id;
		this.title = title;
		this.photoNo = photoNo;
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPhotoNo() {
		return photoNo;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
