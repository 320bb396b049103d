/*
 * Adapter for the home menu icons, backed by the caller's Icon list, which it holds without
 * copying, so later changes show after notifyDataSetChanged. getView inflates icon_item once per
 * view, keeps the three child views in a ViewHolder tag, then binds the image, the name and the
 * unread badge.
 */
package com.dorbenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.bean.Icon;

import java.util.ArrayList;

/**
 * 首页六个菜单图标：图标、名称，有未读条数(message)时在右上角显示数字。
 */
public class IconAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Icon> icons;

	public IconAdapter(Context context, ArrayList<Icon> icons) {
		this.inflater = LayoutInflater.from(context);
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout_ attributes on the icon_item root are not
			// applied.
			convertView = inflater.inflate(R.layout.icon_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.icon_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.icon_name);
			viewHolder.message = (TextView) convertView.findViewById(R.id.icon_message);
			convertView.setTag(viewHolder);
		} else {
			// Recycled views were created by this method, so their tag is a ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Icon icon = icons.get(position);
		viewHolder.image.setImageResource(icon.image);
		viewHolder.name.setText(icon.name);
		if (icon.message > 0) {
			// Counts above 99 are capped: 5 shows "5" and 150 shows "99+". Zero or negative counts
			// hide the badge, and the GONE branch also clears a badge left over on a recycled
			// view.
			viewHolder.message.setText(icon.message > 99 ? "99+" : String.valueOf(icon.message));
			viewHolder.message.setVisibility(View.VISIBLE);
		} else {
			viewHolder.message.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name, message;
	}
}
