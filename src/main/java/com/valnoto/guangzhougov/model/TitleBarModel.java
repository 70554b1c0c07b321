package com.valnoto.guangzhougov.model;

/**
 * One bottom tab: its name, start link and icon URLs (image unselected, image_s selected).
 */
public class TitleBarModel {
	public String id;
	public String name;
	public String link;
	public String image;
	public String image_s;
	public boolean isSelected;
}
