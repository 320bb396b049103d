/*
 * Binds up to five fund JSON records to rows of a tab on the logged-in main screen. The isrecomme
 * flag, fixed at construction, picks one of two binding paths. The recommendation path shows
 * values as given with "%", picks its date key by myrecome and shows or hides the gz and tj icons.
 * The other path scales fractional values by 100 to two decimals and hides both icons. Text colour
 * comes from isNegative: green when the value contains "-", red otherwise.
 */
package com.dorbenia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginedMainOtherTabAdapter extends BaseAdapter {
	ArrayList<JSONObject> fund_list;
	LayoutInflater inflater;
	/**
	 * Chooses the binding path in getView for every row.
	 */
	boolean isrecomme;
	DecimalFormat df2 = new DecimalFormat("0.00");
	/**
	 * Loaded from the notdata string resource and shown in place of empty values.
	 */
	private String nodata;
	/**
	 * Read only when isrecomme is set: 1 reads the TjTime key, any other value reads tjDate.
	 */
	private int myrecome;

	class ViewHolder {
		private TextView f_name;
		private TextView f_jysdm;
		private TextView F_0003;
		private TextView f_date;
		private TextView TjTime;
		private TextView f_0002;
		private TextView syl;
		private TextView message;
		private ImageView gz;
		private ImageView tj;
		private LinearLayout ly;
	}

	public LoginedMainOtherTabAdapter(Context context,
			ArrayList<JSONObject> fund_list, boolean isrecomme, int myrecome) {
		this.fund_list = fund_list;
		this.inflater = LayoutInflater.from(context);
		this.isrecomme = isrecomme;
		nodata = context.getResources().getString(R.string.notdata);
		this.myrecome = myrecome;
	}

	@Override
	public int getCount() {
		// Caps the list at five rows. A shorter list shows all its rows, and positions passed to
		// getItem and getView stay below this count.
		return fund_list.size() <= 5 ? fund_list.size() : 5;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.othertab_item, null);
			viewHolder.f_name = (TextView) convertView.findViewById(R.id.f_name);
			viewHolder.f_jysdm = (TextView) convertView
					.findViewById(R.id.f_jysdm);
			viewHolder.F_0003 = (TextView) convertView.findViewById(R.id.F_0003);
			viewHolder.f_date = (TextView) convertView.findViewById(R.id.f_date);
			viewHolder.TjTime = (TextView) convertView.findViewById(R.id.TjTime);
			viewHolder.f_0002 = (TextView) convertView.findViewById(R.id.f_0002);
			viewHolder.syl = (TextView) convertView.findViewById(R.id.syl);
			viewHolder.message = (TextView) convertView
					.findViewById(R.id.message);
			viewHolder.gz = (ImageView) convertView.findViewById(R.id.gz);
			viewHolder.tj = (ImageView) convertView.findViewById(R.id.tj);
			viewHolder.ly = (LinearLayout) convertView.findViewById(R.id.one);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject fund = fund_list.get(position);
		try {
			viewHolder.f_date.setText(Tools.formatDate(fund.getString("f_date")));
			// A non-empty F_0003 shows at most its first six characters.
			viewHolder.F_0003
					.setText("".equals(fund.getString("F_0003")) ? "--" : fund
							.getString("F_0003").substring(0, Math.min(6, fund.getString("F_0003").length())));
			viewHolder.f_name.setText(fund.getString("f_name"));
			viewHolder.f_jysdm.setText(fund.getString("f_jysdm"));

			// A counts of "0" hides the badge; any other value is shown as its text.
			if ("0".equals(fund.getString("counts"))) {
				viewHolder.message.setVisibility(View.GONE);
			} else {
				viewHolder.message.setVisibility(View.VISIBLE);
				viewHolder.message.setText(fund.getString("counts"));
			}

			if (isrecomme) {
				if (myrecome == 1) {
					viewHolder.TjTime.setText(Tools.formatDate(fund
							.getString("TjTime")));
				} else {
					viewHolder.TjTime.setText(Tools.formatDate(fund
							.getString("tjDate")));
				}
				// On this path values are already percentages, so "3.5" becomes "3.5%". An empty
				// value shows nodata and is drawn green just below.
				viewHolder.f_0002
						.setText("".equals(fund.getString("f_0002")) ? nodata
								: fund.getString("f_0002") + "%");
				viewHolder.syl.setText("".equals(fund.getString("syl")) ? nodata
						: fund.getString("syl") + "%");
				if ("".equals(fund.getString("f_0002"))) {
					viewHolder.f_0002
							.setTextColor(Color.rgb(65, 159, 85));
				} else {
					viewHolder.f_0002
							.setTextColor(isNegative(fund.getString("f_0002")) ? Color
									.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
				}

				if ("".equals(fund.getString("syl"))) {
					viewHolder.syl.setTextColor(Color.rgb(65, 159, 85));
				} else {
					viewHolder.syl
							.setTextColor(isNegative(fund.getString("syl")) ? Color
									.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
				}

				// gz and tj are hidden only for the exact string "0"; any other value, including
				// an empty one, shows the icon.
				if ("0".equals(fund.getString("gz"))) {
					viewHolder.gz.setVisibility(View.GONE);
				} else {
					viewHolder.gz.setVisibility(View.VISIBLE);
				}
				if ("0".equals(fund.getString("tj"))) {
					viewHolder.tj.setVisibility(View.GONE);
				} else {
					viewHolder.tj.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.TjTime.setText(Tools.formatDate(fund.getString("date1")));
				// The key is upper-case F_0002 here and lower-case f_0002 in the other branch, and
				// JSON keys are case-sensitive. Values are fractions: "0.0523" becomes "5.23%". An
				// empty string shows nodata; a non-numeric one throws NumberFormatException, which
				// is not caught below.
				viewHolder.f_0002.setText("".equals(fund.getString("F_0002")) ? nodata
						: df2.format(Double.valueOf(fund.getString("F_0002")) * 100) + "%");
				viewHolder.syl.setText("".equals(fund.getString("syl")) ? nodata
						: df2.format(Double.valueOf(fund.getString("syl")) * 100) + "%");
				// Colour is decided on the raw F_0002 string. An empty one contains no "-" and so
				// is drawn red here, unlike on the recommendation path.
				viewHolder.f_0002
						.setTextColor(isNegative(fund.getString("F_0002")) ? Color
								.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
				viewHolder.syl.setTextColor(isNegative(fund.getString("syl")) ? Color
						.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
				// Both icons are hidden for every row on this path.
				viewHolder.tj.setVisibility(View.GONE);
				viewHolder.gz.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Any "-" anywhere in the string counts, not only a leading sign: "-1.2" and "--" both return
	 * true, "" returns false.
	 */
	public boolean isNegative(String data) {
		boolean isNegative = false;
		if (data.contains("-")) {
			isNegative = true;
		}
		return isNegative;
	}
}
