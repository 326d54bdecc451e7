package com.js.autochangers.constructor;

/**
 * A row of the Picasa album drawer: the album id (null for "recently added") and its title.
 */
public class NavDrawerItem {
	private String albumId;
	private String title;

	public NavDrawerItem(String albumId, String title) {
		this.albumId = albumId;
		this.title = title;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getTitle() {
		return title;
	}
}
