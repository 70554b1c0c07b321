package com.valnoto.guangzhougov.model;

import java.util.List;

/**
 * The menu reply: {"menuItem":[{"name","link","image","image_s"},...]}.
 */
public class MenuItemModel {
	public List<TitleBarModel> menuItem;
}
