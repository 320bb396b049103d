/*
 * Holds a title string and a drawable for one menu entry, filled either from resource ids looked
 * up through a Context, from a literal title plus a drawable id, or from ready values.
 */
package com.dorbenia.app;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem {
	public Drawable mDrawable;
	public String mTitle;

	public ActionItem(Context context, int titleId, int drawableId) {
		mTitle = (String) context.getResources().getText(titleId);
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context, String title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Drawable drawable, String title) {
		mDrawable = drawable;
		mTitle = title;
	}


}
