/*
 * Shows Fund beans in item_layout rows, formatting the value to four decimals and the growth rate
 * as a percentage, and showing "--" for the values "9999" and "0". When built with the
 * four-argument constructor, it also checks the list's last visible position during each bind and
 * calls a ScrollToLastCallBack when that position is near the end. onDateChange swaps in a new
 * list and refreshes the rows.
 */
package com.dorbenia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.bean.Fund;
import com.dorbenia.app.util.ScrollToLastCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FundAdapter extends BaseAdapter {
	// 一个用于存放显示在列表中的所有实体的集合
	ArrayList<Fund> fund_list; // 存放基金数据的集合
	LayoutInflater inflater;
	/**
	 * df1 formats f_0003 to four decimals, df2 formats the growth percentage to two.
	 */
	DecimalFormat df1 = new DecimalFormat("0.0000");
	DecimalFormat df2 = new DecimalFormat("0.00");
	/**
	 * Stays null with the two-argument constructor; the listView null check in getView keeps it
	 * from being called then.
	 */
	private ScrollToLastCallBack mScrollToLastCallBack = null;
	private ListView listView;

	public FundAdapter(Context context, ArrayList<Fund> fund_list) {
		this.fund_list = fund_list;
		this.inflater = LayoutInflater.from(context);
	}

	public FundAdapter(Context context, ArrayList<Fund> fund_list,
			ListView listView, ScrollToLastCallBack scrollToLastCallBack) {
		this.fund_list = fund_list;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		mScrollToLastCallBack = scrollToLastCallBack;
	}

	/**
	 * Replaces the list reference and redraws; the old list is no longer read.
	 */
	public void onDateChange(ArrayList<Fund> data) {
		this.fund_list = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fund_list.size();
	}

	@Override
	public Object getItem(int position) {
		return fund_list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_layout, null);
			holder.FNAME = (TextView) convertView.findViewById(R.id.FNAME);
			holder.fjysdm = (TextView) convertView.findViewById(R.id.fjysdm);
			holder.f_0003 = (TextView) convertView.findViewById(R.id.f_0003);
			holder.F_DATE = (TextView) convertView.findViewById(R.id.F_DATE);
			holder.jzzzl = (TextView) convertView.findViewById(R.id.jzzzl);
			holder.f_0029_and_f_0038 = (TextView) convertView
					.findViewById(R.id.f_0029_and_f_0038);
			holder.jzzs = (TextView) convertView.findViewById(R.id.jzzs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Fund fund = fund_list.get(position);

		holder.FNAME.setText(fund.FNAME);
		holder.fjysdm.setText("(" + fund.fjysdm.trim() + ")");
		holder.fjysdm.setTag(fund.fjysdm.trim());
		holder.f_0003.setText(df1.format(fund.f_0003));
		holder.F_DATE.setText(fund.F_DATE);
		// jzzzl is scaled by 100 first, so 0.0123 is shown as 1.23%.
		holder.jzzzl.setText(df2.format(fund.jzzzl * 100) + "%");
		// Each side is shown as "--" when it equals "9999", for example "12" and "9999" give
		// 12/--.
		holder.f_0029_and_f_0038.setText((fund.f_0029.equals("9999") ? "--"
				: fund.f_0029)
				+ "/"
				+ (fund.f_0038.equals("9999") ? "--" : fund.f_0038));
		holder.jzzs.setText(fund.jzzs.equals("0") ? "--" : fund.jzzs);
		// A jzzs of "0" is shown as "--" in green; any other value is shown as it is in red.
		if (fund.jzzs.equals("0"))
			holder.jzzs.setTextColor(Color.rgb(65, 159, 85));
		else
			holder.jzzs.setTextColor(Color.rgb(255, 85, 85));

		// 只有带列表的构造方法才有滚动回调
		if (listView != null) {
			int pos = listView.getLastVisiblePosition();
			// With 10 rows, the test holds only when the last visible position is 8; the callback
			// gets the position being bound, and it can fire once for each row bound while that
			// holds.
			if (pos > (getCount() - 3) && pos < getCount() - 1 && pos <= getCount()) { // 滚动到接近末尾时回调
				mScrollToLastCallBack.onScrollToLast(position);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView FNAME, fjysdm, f_0003, F_DATE, jzzzl, f_0029_and_f_0038, jzzs;
	}

}
