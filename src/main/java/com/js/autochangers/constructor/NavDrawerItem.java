package com.js.autochangers.constructor;

/**
 * A row of the Picasa album drawer: the album's title. MainActivity opens an album by its
 * position in albumsList, so the id is not kept here.
 */
public class NavDrawerItem {
	private String title;

	public NavDrawerItem(String albumId, String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
