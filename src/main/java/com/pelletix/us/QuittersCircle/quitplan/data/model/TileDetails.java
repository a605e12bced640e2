/*
 * Mutable holder that pairs a tile's title, description and url with a Bitmap image; each field is
 * null until its setter runs.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model;

import android.graphics.Bitmap;

public class TileDetails {
	private String title;
	private Bitmap image;
	private String description;
	private String url;
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	
	
	
}
