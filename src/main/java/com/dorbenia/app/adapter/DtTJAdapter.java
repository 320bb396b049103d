/*
 * Binds a list of fund JSONObjects to rows of dsandfh_tj_item and sends row taps to other screens.
 * getView fills the row text from fixed keys and tags each clickable view with that row's object,
 * so the listeners read the data from the tapped view rather than from the position. Taps on ly1
 * or ly2 either open Fund_BaseInfo directly or, when account_num is not "0", store the object in
 * currData and show a SelectDetailPoP whose choices are handled by itemsOnClick. Taps on ly3,
 * f_num and dtxq call openPageReady, which starts PublicWebView with page code 102 and a fixed set
 * of other parameters.
 */
package com.dorbenia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SelectDetailPoP;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DtTJAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as it is, so getCount and getView always read its current
	 * contents.
	 */
	private ArrayList<JSONObject> funds;
	LayoutInflater inflater;
	private Context context;
	/**
	 * Set just before showPOP and read by itemsOnClick, so it holds the row whose popup is open.
	 */
	public JSONObject currData; // 当前的对象

	public DtTJAdapter(Context context, ArrayList<JSONObject> fund_list) {
		this.funds = fund_list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;

	}

	@Override
	public int getCount() {
		return funds.size();
	}

	@Override
	public Object getItem(int position) {
		return funds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A new row inflates the layout and caches its views in a ViewHolder; a recycled row gets
		// them back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dsandfh_tj_item, null);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.fund_name = (TextView) convertView
					.findViewById(R.id.fund_name);
			holder.F_0003 = (TextView) convertView.findViewById(R.id.F_0003);
			holder.fund_code = (TextView) convertView
					.findViewById(R.id.fund_code);
			holder.f_date = (TextView) convertView.findViewById(R.id.f_date);
			holder.f_num = (TextView) convertView.findViewById(R.id.f_num);
			holder.f_syl = (TextView) convertView.findViewById(R.id.f_syl);
			holder.f_slrq = (TextView) convertView.findViewById(R.id.f_slrq);
			holder.dtxq = (TextView) convertView.findViewById(R.id.dtxq);
			holder.ly1 = (LinearLayout) convertView.findViewById(R.id.ly1);
			holder.ly2 = (LinearLayout) convertView.findViewById(R.id.ly2);
			holder.ly3 = (LinearLayout) convertView.findViewById(R.id.ly3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject fund = funds.get(position);

		// A missing key throws at that field, so the fields after it keep what the recycled row
		// showed before; the tags and listeners below are still set.
		try {
			holder.fund_name.setText(fund.getString("f_name"));
			holder.fund_code.setText(fund.getString("f_jysdm"));

			holder.f_num.setText(fund.getString("f_num"));

			holder.F_0003.setText(Tools.formatData2(fund.getString("F_0003")));
			holder.f_date.setText(Tools.formatDate(fund.getString("f_date")));
			holder.f_slrq.setText(Tools.formatDate(fund.getString("f_slrq")));

			// Any "-" in the text colours it green (65,159,85), for example "-1.20"; any other
			// text is red (255,85,85).
			if (fund.getString("f_syl").contains("-")) {
				holder.f_syl.setTextColor(Color.rgb(65, 159, 85));
			} else {
				holder.f_syl.setTextColor(Color.rgb(255, 85, 85));
			}
			holder.f_syl.setText(fund.getString("f_syl"));
			// The number badge shows only when account_num is not the string "0".
			if (!"0".equals(fund.getString("account_num"))) {
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText(fund.getString("account_num"));
			} else {
				holder.number.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tags are refreshed on every bind, so a recycled view always points at the row it now
		// shows.
		holder.ly1.setTag(fund);
		holder.ly1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener takes the object from the tapped view's tag, so one listener body
				// serves whichever row the view currently belongs to.
				JSONObject data = (JSONObject) v.getTag();
				try {
					// Same rule as the badge: a non-"0" account_num opens the choice popup instead
					// of the fund page.
					if (!"0".equals(data.getString("account_num"))) {
						currData = data;
						showPOP();// 弹出选择窗
					} else {
						toFund_BaseInfo(data.getString("f_name"),
								data.getString("f_jysdm"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		holder.ly2.setTag(fund);
		holder.ly2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject data = (JSONObject) v.getTag();
				try {
					if (!"0".equals(data.getString("account_num"))) {
						currData = data;
						showPOP();// 弹出选择窗
					} else {
						toFund_BaseInfo(data.getString("f_name"),
								data.getString("f_jysdm"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		holder.ly3.setTag(fund);
		holder.ly3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject data = (JSONObject) v.getTag();
				openPageReady(data);
			}
		});

		holder.f_num.setTag(fund);
		holder.f_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject data = (JSONObject) v.getTag();
				openPageReady(data);
			}
		});

		holder.dtxq.setTag(fund);
		holder.dtxq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSONObject data = (JSONObject) v.getTag();
				openPageReady(data);
			}
		});

		return convertView;
	}

	/**
	 * Holds the popup made by the most recent showPOP so that itemsOnClick can dismiss it; each
	 * showPOP replaces it.
	 */
	SelectDetailPoP pop;

	/**
	 * 弹出选择窗
	 */
	public void showPOP() {
		// context is cast to Activity here, so the adapter must be built with an Activity whose
		// layout contains R.id.main, which anchors the popup at the centre.
		pop = new SelectDetailPoP((Activity) context, itemsOnClick);
		pop.showAtLocation((View) ((Activity) context).findViewById(R.id.main),
				Gravity.CENTER, 0, 0);

	}

	// 点击选择窗选项跳转不同页面
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before any choice is handled, including ids that match neither
			// case.
			pop.dismiss();
			// If currData lacks a key, the values stay empty and the chosen screen still opens
			// with empty extras.
			String f_name = "";
			String f_jysdm = "";
			try {
				f_name = currData.getString("f_name");
				f_jysdm = currData.getString("f_jysdm");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (v.getId()) {
			case R.id.fund_detail: // 基金详情
				toFund_BaseInfo(f_name, f_jysdm);
				break;
			case R.id.user_detail: // 用户详情
				Intent intent = new Intent(context, PublicWebView.class);
				intent.putExtra("acc_userid", Tools.getUserId(context));
				intent.putExtra("jjdm", f_jysdm);
				// Page code 89 together with the user id and fund code selects the user detail
				// page in PublicWebView.
				intent.putExtra("name", 89);// 公共的webview通过name判断加载哪个页面
				intent.putExtra("haveinterface", true);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);

				break;
			}
		}
	};

	/**
	 * 跳转到基金详情页面
	 * 
	 * @param f_name
	 * @param f_jysdm
	 */
	public void toFund_BaseInfo(String f_name, String f_jysdm) {
		// Used both by the popup's fund detail choice and by rows whose account_num is "0".
		Intent intent = new Intent(context, Fund_BaseInfo.class);
		intent.putExtra("f_name", f_name);
		intent.putExtra("f_jysdm", f_jysdm);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);

	}

	/**
	 * 跳转到基金定投预备页面
	 * 
	 * @param data
	 */
	public void openPageReady(JSONObject data) {
		// All four keys are read before the intent is built, so if any is missing, nothing is
		// launched.
		try {
			String fjysdm = data.getString("f_jysdm");
			String fname = data.getString("f_name");
			String fstart = data.getString("f_slrq");
			String fend = data.getString("f_date");
			Intent intent = new Intent(context, PublicWebView.class);
			// Only the code, the name and the two dates come from the row; the other extras are
			// the same constant strings for every row.
			intent.putExtra("name", 102);// 公共的webview通过name判断加载哪个页面
			intent.putExtra("fjysdm", fjysdm);
			intent.putExtra("fmoney", "1000");
			intent.putExtra("fstard", fstart);
			intent.putExtra("fendd", fend);
			intent.putExtra("ffl", "0.5");
			intent.putExtra("fdpnum", "1M");
			intent.putExtra("fdpsty", "0");
			intent.putExtra("ffhfs", "0");
			intent.putExtra("FName", fname);
			intent.putExtra("FNum", "1");
			intent.putExtra("haveinterface", true);
			intent.putExtra("islist", "list");
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's views so getView does not look them up again on recycled rows.
	 */
	class ViewHolder {
		private TextView number, fund_name, F_0003, fund_code, f_date, f_num,
				f_syl, f_slrq, dtxq;
		private LinearLayout ly1, ly2, ly3;
	}

}
