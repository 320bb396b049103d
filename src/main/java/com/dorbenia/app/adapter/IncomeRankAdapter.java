/*
 * Binds a list of fund JSON records to the rows of a ranking list, where each row carries a
 * horizontally scrolling table part. Each inflated row registers its scroll view in the
 * caller-supplied mHScrollViews list, and a new row starts at the scroll offset of the last one
 * registered. A touch listener on the scroll layout consumes its events. On release it either
 * opens the fund detail screen or, when the row shows a count badge, opens a chooser popup whose
 * itemsOnClick handler reads the row saved in currentRow. The type given at construction decides
 * which JSON keys are read and which columns stay visible.
 */
package com.dorbenia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.CHTableScrollView;
import com.dorbenia.app.view.SelectDetailPoP;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IncomeRankAdapter extends BaseAdapter {
	ArrayList<JSONObject> fund_list;
	private Context context;
	/**
	 * Shared with the caller and appended to by addHViews once per inflated row; the last element
	 * supplies the offset that new rows copy.
	 */
	private List<CHTableScrollView> mHScrollViews;
	/**
	 * Used only to post the deferred scrollTo in addHViews.
	 */
	private PullToRefreshListView mListView;
	private String nodata = "--";
	/**
	 * Fixed for the adapter's lifetime: 13 selects the full layout with period columns, and any
	 * other value reads a different key set and hides those columns.
	 */
	private int type;
	/**
	 * Recreated on every badge tap and dismissed by itemsOnClick.
	 */
	private SelectDetailPoP pop;

	class ViewHolder {
		private TextView f_name;
		private TextView f_jysdm;
		private TextView dwzj;
		private TextView F_DATE;
		private TextView f_0002;
		private TextView f_0029_and_f_0038;
		private LinearLayout jyy;// 近一月
		private LinearLayout jyj;// 近一季
		private LinearLayout jyn;// 近一年
		private LinearLayout jln;// 近两年
		private LinearLayout jsn;// 近三年
		private TextView yzd;
		private TextView f_ypm_and_f_yjjzl;
		private TextView jzd;
		private TextView f_jpm_and_f_jjjzl;
		private TextView jynzd;
		private TextView f_ynpm_and_f_ynjjzl;
		private TextView jlnzd;
		private TextView f_lnpm_and_f_lnjjzl;
		private TextView jsnzd;
		private TextView f_snpm_and_f_snjjzl;

		private TextView message;
		private ImageView gz;
		private ImageView tj;
	}

	public IncomeRankAdapter(Context context,
			ArrayList<JSONObject> fund_list, List<CHTableScrollView> mHScrollViews,
			PullToRefreshListView mListView, int type) {
		this.context = context;
		this.fund_list = fund_list;
		this.mHScrollViews = mHScrollViews;
		this.mListView = mListView;
		this.type = type;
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

	/**
	 * Raw X of the last ACTION_DOWN. One field serves every row's touch listener and is compared
	 * on ACTION_MOVE.
	 */
	double downX = 0.00f;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fund_syph_item, null);
			// Registered through addHViews at the end of this block, so each inflated view is
			// added exactly once; recycled views skip it.
			View chsv = convertView.findViewById(R.id.item_scroll);
			View scrollLayout = convertView.findViewById(R.id.item_scroll_layout);
			scrollLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The listener sits on the scroll layout two levels below the row root, so the
					// grandparent is the row whose title, code and badge are read.
					final View row = (View) v.getParent().getParent();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						row.setPressed(true);
						downX = event.getRawX();
						break;
					case MotionEvent.ACTION_UP:
						// A visible message badge means the row has a count, so a chooser popup is
						// shown instead of opening details directly. The row is kept in
						// currentRow for itemsOnClick.
						if (row.findViewById(R.id.message).getVisibility() == View.VISIBLE) {
							currentRow = row;
							pop = new SelectDetailPoP((Activity) context,
									itemsOnClick);
							pop.showAtLocation((View) ((Activity) context)
									.findViewById(R.id.main), Gravity.CENTER,
									0, 0);
						} else {
							// Code and name come from the row's bound TextViews rather than from
							// fund_list, so no position is needed here.
							final String fund_bh = ((TextView) row
									.findViewById(R.id.item_code)).getText()
									.toString();
							final String fund_name = ((TextView) row
									.findViewById(R.id.item_title)).getText()
									.toString();
							fundDetails(fund_bh, fund_name);
						}
						row.setPressed(false);
						break;
					case MotionEvent.ACTION_MOVE:
						// Moves beyond 10 px are only logged. The later release still opens
						// details or the popup.
						if (Math.abs(event.getRawX() - downX) > 10) {
							Log.e("OK", "滑动大于20");
						}
						break;
					// Cancel only clears the pressed state, so nothing is opened.
					case MotionEvent.ACTION_CANCEL:
						row.setPressed(false);
						break;
					}
					// Returning true consumes every event, so touches on the scroll layout never
					// reach the row OnClickListener set at the end of getView.
					return true;
				}
			});

			viewHolder.f_name = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.f_jysdm = (TextView) convertView
					.findViewById(R.id.item_code);
			viewHolder.dwzj = (TextView) convertView.findViewById(R.id.dwzj);
			viewHolder.F_DATE = (TextView) convertView.findViewById(R.id.F_DATE);
			viewHolder.f_0002 = (TextView) convertView.findViewById(R.id.f_0002);

			viewHolder.f_0029_and_f_0038 = (TextView) convertView
					.findViewById(R.id.f_0029_and_f_0038);
			viewHolder.jyy = (LinearLayout) convertView.findViewById(R.id.jyy);
			viewHolder.jyj = (LinearLayout) convertView.findViewById(R.id.jyj);
			viewHolder.jyn = (LinearLayout) convertView.findViewById(R.id.jyn);
			viewHolder.jln = (LinearLayout) convertView.findViewById(R.id.jln);
			viewHolder.jsn = (LinearLayout) convertView.findViewById(R.id.jsn);

			viewHolder.yzd = (TextView) convertView.findViewById(R.id.yzd);
			viewHolder.f_ypm_and_f_yjjzl = (TextView) convertView
					.findViewById(R.id.f_ypm_and_f_yjjzl);

			viewHolder.jzd = (TextView) convertView.findViewById(R.id.jzd);
			viewHolder.f_jpm_and_f_jjjzl = (TextView) convertView
					.findViewById(R.id.f_jpm_and_f_jjjzl);

			viewHolder.jynzd = (TextView) convertView.findViewById(R.id.jynzd);
			viewHolder.f_ynpm_and_f_ynjjzl = (TextView) convertView
					.findViewById(R.id.f_ynpm_and_f_ynjjzl);

			viewHolder.jlnzd = (TextView) convertView.findViewById(R.id.jlnzd);
			viewHolder.f_lnpm_and_f_lnjjzl = (TextView) convertView
					.findViewById(R.id.f_lnpm_and_f_lnjjzl);

			viewHolder.jsnzd = (TextView) convertView.findViewById(R.id.jsnzd);
			viewHolder.f_snpm_and_f_snjjzl = (TextView) convertView
					.findViewById(R.id.f_snpm_and_f_snjjzl);

			viewHolder.message = (TextView) convertView
					.findViewById(R.id.message);
			viewHolder.gz = (ImageView) convertView.findViewById(R.id.gz);
			viewHolder.tj = (ImageView) convertView.findViewById(R.id.tj);

			convertView.setTag(viewHolder);

			addHViews((CHTableScrollView) chsv);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final JSONObject fund = fund_list.get(position);
		// Binding stops at the first missing key or unparsable number. Views not yet reached keep
		// whatever the recycled row showed before.
		try {
			// A counts of "0" hides the badge; any other value is shown as its text and makes
			// ACTION_UP open the popup.
			if ("0".equals(fund.getString("counts"))) {
				viewHolder.message.setVisibility(View.GONE);
			} else {
				viewHolder.message.setVisibility(View.VISIBLE);
				viewHolder.message.setText(fund.getString("counts"));
			}
			viewHolder.tj.setVisibility("0"
					.equals(fund.getString("tj")) ? View.GONE
					: View.VISIBLE);
			viewHolder.gz.setVisibility("0"
					.equals(fund.getString("gz")) ? View.GONE
					: View.VISIBLE);
			if (type == 13) {
				viewHolder.f_name.setText(fund.getString("FNAME"));
				viewHolder.f_jysdm.setText(fund.getString("fjysdm"));
				viewHolder.dwzj.setText(Tools.formatData2(fund.getString("dwzj")));
				viewHolder.F_DATE.setText(Tools.formatDate(fund.getString("F_DATE")));
				// Colour rule for every value column: text containing "-" is drawn green
				// (65,159,85), anything else red (255,85,85). dealdata then turns the fraction
				// into a percentage.
				if(fund.getString("f_0002").contains("-")){
					viewHolder.f_0002.setTextColor(Color.rgb(65, 159, 85));
				}else{
					viewHolder.f_0002.setTextColor(Color.rgb(255, 85, 85));
				}
				viewHolder.f_0002.setText(dealdata(fund.getString("f_0002")));

				// Two fields joined with a slash, for example "3" and "120" give "3/120". The same
				// pattern is used for each period column below.
				viewHolder.f_0029_and_f_0038.setText(fund.getString("f_0029")
						+ "/" + fund.getString("f_0038"));
				
				if(fund.getString("yzd").contains("-")){
					viewHolder.yzd.setTextColor(Color.rgb(65, 159, 85));
				}else{
					viewHolder.yzd.setTextColor(Color.rgb(255, 85, 85));
				}
				viewHolder.yzd.setText(dealdata(fund.getString("yzd")));
				viewHolder.f_ypm_and_f_yjjzl.setText(fund.getString("f_ypm") + "/"
						+ fund.getString("f_yjjzl"));

				
				if(fund.getString("jzd").contains("-")){
					viewHolder.jzd.setTextColor(Color.rgb(65, 159, 85));
				}else{
					viewHolder.jzd.setTextColor(Color.rgb(255, 85, 85));
				}
				viewHolder.jzd.setText(dealdata(fund.getString("jzd")));
				viewHolder.f_jpm_and_f_jjjzl.setText(fund.getString("f_jpm") + "/"
						+ fund.getString("f_jjjzl"));

				
				if(fund.getString("jynzd").contains("-")){
					viewHolder.jynzd.setTextColor(Color.rgb(65, 159, 85));
				}else{
					viewHolder.jynzd.setTextColor(Color.rgb(255, 85, 85));
				}
				viewHolder.jynzd.setText(dealdata(fund.getString("jynzd")));
				viewHolder.f_ynpm_and_f_ynjjzl.setText(fund.getString("f_ynpm")
						+ "/" + fund.getString("f_ynjjzl"));

				
				if(fund.getString("jlnzd").contains("-")){
					viewHolder.jlnzd.setTextColor(Color.rgb(65, 159, 85));
				}else{
					viewHolder.jlnzd.setTextColor(Color.rgb(255, 85, 85));
				}
				viewHolder.jlnzd.setText(dealdata(fund.getString("jlnzd")));
				viewHolder.f_lnpm_and_f_lnjjzl.setText(fund.getString("f_lnpm")
						+ "/" + fund.getString("f_lnjjzl"));

				
				if(fund.getString("jsnzd").contains("-")){
					viewHolder.jsnzd.setTextColor(Color.rgb(65, 159, 85));
				}else{
					viewHolder.jsnzd.setTextColor(Color.rgb(255, 85, 85));
				}
				viewHolder.jsnzd.setText(dealdata(fund.getString("jsnzd")));
				viewHolder.f_snpm_and_f_snjjzl.setText(fund.getString("f_snpm")
						+ "/" + fund.getString("f_snjjzl"));

			} else {
				// Other types read lower-case keys, show f_num in the dwzj cell and hide the date.
				viewHolder.f_name.setText(fund.getString("f_name"));
				viewHolder.f_jysdm.setText(fund.getString("f_jysdm"));
				viewHolder.dwzj.setText(fund.getString("f_num"));
				viewHolder.F_DATE.setVisibility(View.GONE);
				// syl is shown as given with "%" appended, not scaled: "4.2" gives "4.2%". An
				// empty value or "--" shows "--".
				viewHolder.f_0002.setText(!fund.getString("syl").isEmpty()
						&& !"--".equals(fund.getString("syl")) ? 
								fund.getString("syl")+"%":"--");
				// Trace: "--" contains "-" and goes green in the first branch. An empty syl misses
				// that test and is switched to green through change, so only a non-empty value
				// without "-" ends red.
				boolean change = false;
				if(fund.getString("syl").isEmpty()||"--".equals(fund.getString("syl"))){
							change = true;
						}
				if(fund.getString("syl").contains("-")){
					viewHolder.f_0002.setTextColor(Color.rgb(65, 159, 85));
				}else{
					viewHolder.f_0002.setTextColor(Color.rgb(255, 85, 85));
					if(change)
					viewHolder.f_0002.setTextColor(Color.rgb(65, 159, 85));
				}

				// Since type is fixed, every row of one adapter takes this branch, so columns
				// hidden here are never needed by the type-13 branch.
				viewHolder.f_0029_and_f_0038.setVisibility(View.GONE);
				viewHolder.jyy.setVisibility(View.GONE);
				viewHolder.jyj.setVisibility(View.GONE);
				viewHolder.jyn.setVisibility(View.GONE);
				viewHolder.jln.setVisibility(View.GONE);
				viewHolder.jsn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set on every bind. A click outside the scroll layout opens details using the row's
		// current text.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String fund_bh = ((TextView) v
						.findViewById(R.id.item_code)).getText().toString();
				final String fund_name = ((TextView) v
						.findViewById(R.id.item_title)).getText().toString();
				fundDetails(fund_bh, fund_name);
			}
		});
		return convertView;
	}

	/**
	 * Returns "--" unchanged. Otherwise it parses the fraction, multiplies by 100, formats with
	 * Tools.formatData and appends "%": "0.5" gives Tools.formatData("50.0") + "%". A non-numeric
	 * string throws NumberFormatException, which getView's catch absorbs.
	 */
	public String dealdata(String data) {
		String result = data;
		if(!"--".equals(data)){
			if (data.contains("-")) {
				result = Tools.formatData("" + (new Double(data) * 100)) + "%";
			} else {
				result = Tools.formatData("" + (new Double(data) * 100)) + "%";
			}
		}
		return result;
	}

	/**
	 * context is cast to Activity for the transition, so the adapter must be built with an
	 * Activity. The popup code relies on the same cast.
	 */
	public void fundDetails(String f_jysdm, String f_name) {
		Intent intent = new Intent(context, Fund_BaseInfo.class);
		intent.putExtra("f_jysdm", f_jysdm);
		intent.putExtra("f_name", f_name);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
		context.startActivity(intent);
	}

	/**
	 * Copies the horizontal offset of the most recently registered view onto the new one. For
	 * example, last view at scrollX 240 means the new view is scrolled to 240. The scrollTo is
	 * posted through the list view so it runs after the current layout pass; an offset of 0 needs
	 * no scroll. The new view is appended only afterwards, so it never reads its own offset.
	 */
	public void addHViews(final CHTableScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			CHTableScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	/**
	 * Handles the popup shown on ACTION_UP, so pop and currentRow must be set by then. Code and
	 * name are trimmed from the row saved when the popup opened.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pop.dismiss();
			String f_name = ((TextView) currentRow.findViewById(R.id.item_title))
					.getText().toString().trim();
			String f_jysdm = ((TextView) currentRow.findViewById(R.id.item_code))
					.getText().toString().trim();
			// The popup is dismissed for any click, but only fund_detail and user_detail lead
			// anywhere.
			switch (v.getId()) {
			case R.id.fund_detail:
				fundDetails(f_jysdm, f_name);
				break;
			case R.id.user_detail:
				// Opens a web view for the fund, passing the encrypted user id from
				// Tools.getencryptId and the code as jjdm.
				Intent intent = new Intent(context, PublicWebView.class);
				intent.putExtra("acc_userid", Tools.getencryptId(context));
				intent.putExtra("jjdm", f_jysdm);
				intent.putExtra("name", 89);
				intent.putExtra("haveinterface", true);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in,
						R.anim.out);
				break;
			}

		}
	};
	/**
	 * One field for all rows: the row whose badge was tapped most recently, read when a popup item
	 * is clicked.
	 */
	private View currentRow;

}
