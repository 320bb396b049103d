/*
 * Pager adapter for the article carousel. Each page is a new ImageView showing a placeholder until
 * ImageLoader replaces it with the article picture. A click opens information_details with the
 * title, summary, login flag and the page to show. instantiateItem returns the view itself as the
 * page key, which is what isViewFromObject and destroyItem rely on.
 */
package com.dorbenia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorbenia.app.R;
import com.dorbenia.app.bean.HotInformation;
import com.dorbenia.app.information_details;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页资讯轮播：每页一张文章图片，点击打开文章详情。login 随详情页带过去（决定详情页的“首页”回到哪里）。
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<HotInformation> hotinfos;
	private Context context;
	private boolean login;

	public ViewPagerAdapter(ArrayList<HotInformation> hotinfos, Context context, boolean login) {
		this.hotinfos = hotinfos;
		this.context = context;
		this.login = login;
	}

	@Override
	public int getCount() {
		return hotinfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final HotInformation info = hotinfos.get(position);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(R.mipmap.temp);
		// info.Image is appended to a fixed base, so it is used as a relative path.
		ImageLoader.getInstance().displayImage("http://wap2.fundnews.example/webadmin" + info.Image, image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, information_details.class);
				intent.putExtra("url_Title", info.Title);
				intent.putExtra("url_Sum", info.Summary);
				intent.putExtra("login", login);
				// The article's own Tourl is used when present; a null or empty one falls back to
				// the share page built from its ID.
				if (info.Tourl != null && !"".equals(info.Tourl)) {
					intent.putExtra("url_message", info.Tourl);
				} else {
					intent.putExtra("url_message", "http://wap2.fundsite.example/Share_ArticleDet.asp?userid=0&a_id=" + info.ID);
				}
				// The constructor's context has to be an Activity, because the transition call
				// below casts it.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
			}
		});
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
