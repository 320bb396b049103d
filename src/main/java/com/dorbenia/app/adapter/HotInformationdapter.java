/*
 * Binds HotInformation items to hot_info_item rows, showing title, summary and date, and loads
 * each row's image through the shared ImageLoader instance from a fixed base address plus the
 * item's Image path. Both constructors decode the R.mipmap.temp bitmap once and size every image
 * view at 1.2 times that bitmap. The three-argument form also sets num, which caps how many rows
 * getCount reports.
 */
package com.dorbenia.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.bean.HotInformation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HotInformationdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HotInformation> hotInfos;
	private int width, height;
	/**
	 * 0 means no cap; the two-argument constructor leaves it at 0.
	 */
	private int num = 0;

	public HotInformationdapter(Context context,
			ArrayList<HotInformation> hotInfos) {
		this.inflater = LayoutInflater.from(context);
		this.hotInfos = hotInfos;
		Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.temp);
		// Sizes are rounded, so a 100 by 81 bitmap gives 120 by 97.
		width = Math.round(mBitmap.getWidth() * 1.2f);
		height = Math.round(mBitmap.getHeight() * 1.2f);
	}

	public HotInformationdapter(Context context,
			ArrayList<HotInformation> hotInfos, int number) {
		this.inflater = LayoutInflater.from(context);
		this.hotInfos = hotInfos;
		Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.temp);
		width = Math.round(mBitmap.getWidth() * 1.2f);
		height = Math.round(mBitmap.getHeight() * 1.2f);
		this.num = number;
	}

	@Override
	public int getCount() {
		// A non-zero num caps the row count at num; a shorter list shows all it has.
		return num == 0 ? hotInfos.size() : Math.min(num, hotInfos.size());
	}

	@Override
	public Object getItem(int position) {
		return hotInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.hot_info_item, null);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.zxrd_content);
			viewholder.date = (TextView) convertView.findViewById(R.id.zx_time);
			viewholder.image = (ImageView) convertView
					.findViewById(R.id.rdzx_image);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.zxrd_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// getCount never reports more than the list size, so position always indexes a real item,
		// even with a cap.
		HotInformation hotInfo = hotInfos.get(position);
		viewholder.content.setText(hotInfo.Summary);
		viewholder.title.setText(hotInfo.Title);
		viewholder.date.setText(hotInfo.PostDate);
		// The layout params are changed in place on every bind, so recycled rows keep the same
		// fixed image size.
		ViewGroup.LayoutParams lp = viewholder.image.getLayoutParams();
		lp.height = height;
		lp.width = width;

		// The item's Image value is appended to the base address as it is, so it must begin with
		// the path separator the server expects.
		ImageLoader.getInstance().displayImage(
				"http://wap2.fundnews.example/webadmin" + hotInfo.Image,
				viewholder.image);
		viewholder.image.setTag(hotInfo);
		return convertView;

	}

	class ViewHolder {
		private TextView content, date, title;
		private ImageView image;
	}
}
