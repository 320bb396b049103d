/*
 * Shows one customer account's fund holdings as three parts: a header of account totals, a line
 * chart for a selected period, and a list of funds with per-row actions. onCreate reads the
 * account id, customer id and limits from the launching Intent, then starts three independent HTTP
 * requests. Their success callbacks fill the header views, the x and y chart series, and the funds
 * and funds_p lists behind the adapter. The radio group and the refresh menu item clear the series
 * and refetch the chart for the f_type they set. Actions launched for a result, and deletes,
 * reload the header and list on success and set a flag that back() reports to the caller as
 * RESULT_OK.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.util_relistview.MyListView;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 客户基金明细
 */
public class CustomerFundDetails extends Activity implements RadioGroup.OnCheckedChangeListener {

	private MyListView p_listview;
	private myAdapter adapter;
	private TextView title, c_name, c_type, c_ftype, c_sex, zzc, rsyl, zsy, zsyl, zdnum;
	private ScrollView sc;
	private Activity activity;
	/**
	 * Every fund from the last fetch: funds whose "fe" is not "0.00" first, then the "0.00" ones
	 * appended in server order.
	 */
	private ArrayList<JSONObject> funds = new ArrayList<JSONObject>();
	/**
	 * Only the funds whose "fe" is not "0.00"; holds the same JSONObject instances as funds.
	 */
	private ArrayList<JSONObject> funds_p = new ArrayList<JSONObject>();
	private String aid, cid;
	private String acc_name, SyUp, SyDown;
	/**
	 * Selects which list the adapter shows: true shows funds, false shows funds_p. Read again each
	 * time getFundData builds a new adapter, so the checkbox choice survives reloads.
	 */
	private boolean isshow = false;
	private CheckBox sh_checkbox;

	/**
	 * Period code sent as the f_type query parameter of the chart request; onCheckedChanged maps
	 * each radio id to one of 2, 3, 4 or 5, and the refresh item resets it to 2.
	 */
	private int f_type = 2;

	private LinearLayout broken_line;

	private LineChart mLineChart;

	private RadioGroup radioGroup;

	/**
	 * Chart labels (yyyy-MM-dd) and values, appended together point by point in getLineChartData.
	 * They are not cleared there, so every caller that refetches must clear both first or the new
	 * series is added after the old one.
	 */
	ArrayList<String> x = new ArrayList<String>();
	ArrayList<Float> y = new ArrayList<Float>();
	/**
	 * Radio button that was last highlighted, so the next change can restore its grey text. Starts
	 * at jyj, which matches the initial f_type of 2.
	 */
	private int oldrdId = R.id.jyj;

	private MyPopWindow pop;
	private int[] menuItems;

	/**
	 * Set when an action reports RESULT_OK or a refresh-causing result arrives; back() turns it
	 * into setResult(RESULT_OK) so the caller can reload.
	 */
	private boolean ismodify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerfunddetails);
		activity = this;
		title = (TextView) findViewById(R.id.title);
		broken_line = (LinearLayout) findViewById(R.id.broken_line);
		sc = (ScrollView) findViewById(R.id.sc);
		acc_name = getIntent().getStringExtra("cname");
		title.setText(acc_name);
		c_name = (TextView) findViewById(R.id.c_name);
		c_type = (TextView) findViewById(R.id.c_type);
		c_ftype = (TextView) findViewById(R.id.c_ftype);
		c_sex = (TextView) findViewById(R.id.c_sex);
		zzc = (TextView) findViewById(R.id.zzc); // 总资产
		zsy = (TextView) findViewById(R.id.zsy); // 总盈亏
		zsyl = (TextView) findViewById(R.id.zsyl); // 总收益率
		rsyl = (TextView) findViewById(R.id.rsyl); // 日收益率;
		zdnum = (TextView) findViewById(R.id.zdnum);
		aid = getIntent().getStringExtra("accid");
		cid = getIntent().getStringExtra("cid");
		SyDown = getIntent().getStringExtra("SyDown");
		SyUp = getIntent().getStringExtra("SyUp");
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		sh_checkbox = (CheckBox) findViewById(R.id.sh_checkbox);
		sh_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// 0.00 的基金是否显示出来
				isshow = isChecked;
				// Both lists are kept filled at all times, so switching only swaps the reference
				// the adapter reads and redraws; no request is made.
				adapter.setFund_list(isshow ? funds : funds_p);
				adapter.notifyDataSetChanged();

			}
		});
		// The three requests below are independent and their callbacks may arrive in any order;
		// each one writes only its own views.
		getAccountInfo();// 获取账户的各类信息

		mLineChart = (LineChart) findViewById(R.id.line_chart);
		getLineChartData();

		p_listview = (MyListView) findViewById(R.id.p_listview);

		getFundData(); // 获取账户的基金
	}

	/* 获取账户的各类信息 */
	public void getAccountInfo() {

		// aid and cid are concatenated unencoded into the query string.
		String url = "http://wap2.fundsite.example/WebService/JsonData/GetClientUserInfo.aspx?aid=" + aid + "&cid=" + cid;
		Log.e("UUU", url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				if (!re.isEmpty()) {
					try {
						// Only the first element of the "data" array is used; an empty array or a
						// missing key throws JSONException, which is only printed, leaving the
						// header unchanged.
						JSONObject data = new JSONObject(re).getJSONArray("data").getJSONObject(0);

						c_name.setText(data.getString("c_name"));
						c_type.setText(data.getString("c_type"));
						c_ftype.setText(data.getString("c_ftype"));
						c_sex.setText(data.getString("c_sex"));
						formData(data.getString("zzc"), zzc);
						// An empty total is shown as "0.00" but changeColor gets the raw string,
						// so an empty value is coloured red like any value without a minus sign.
						zsy.setText((data.getString("zsy").isEmpty() ? "0.00" : data.getString("zsy")) + "元");
						changeColor(zsy, data.getString("zsy"));
						zsyl.setText((data.getString("zsyl").isEmpty() ? "0.00" : data.getString("zsyl")) + "%");
						changeColor(zsyl, data.getString("zsyl"));
						rsyl.setText((data.getString("rsyl").isEmpty() ? "0.00" : data.getString("rsyl")) + "%");
						changeColor(rsyl, data.getString("rsyl"));
						// getInt fails with JSONException when zdnum is not numeric, skipping this
						// block; zero or negative hides the badge.
						if (data.getInt("zdnum") <= 0) {
							zdnum.setVisibility(View.GONE);
						} else {
							zdnum.setVisibility(View.VISIBLE);
							zdnum.setText(data.getString("zdnum"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});

	}

	/* 获取折线图数据 */
	public void getLineChartData() {
		// Styles the "no data" message the chart shows until showChart sets its data.
		Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setColor(Color.rgb(55, 55, 55));
		mInfoPaint.setTextAlign(Paint.Align.CENTER);
		mInfoPaint.setTextSize(Utils.convertDpToPixel(16f));
		mLineChart.setPaint(mInfoPaint, Chart.PAINT_INFO);
		mLineChart.setNoDataText("数据加载中...");
		mLineChart.setNoDataTextDescription("");
		String url = "http://wap2.fundsite.example/WebService/JsonData/GetAccountSyChart.aspx?accID=" + aid + "&f_type="
				+ f_type;
		Log.e("UUU", url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				if (!re.isEmpty()) {
					try {
						// The response is a bare JSON array of pairs; element 0 is parsed as the
						// value and element 1 as epoch milliseconds. Example:
						// ["1.25","1451606400000"] adds 1.25 to y and the date formatted from that
						// instant in the device time zone to x.
						JSONArray data = new JSONArray(re);
						if (data.length() > 0) {
							// The chart container is only ever made visible here; an empty array
							// leaves it in whatever state it was.
							broken_line.setVisibility(View.VISIBLE);
						}
						for (int j = 0; j < data.length(); j++) {
							JSONArray point = data.getJSONArray(j);
							y.add(Float.valueOf(point.getString(0)));
							x.add(getDate(Long.valueOf(point.getString(1))));
						}
						// Passes y.size() because x and y grow in lockstep in the loop above, so
						// both hold that many items.
						LineData mLineData = getLineData(y.size());
						showChart(mLineChart, mLineData, Color.rgb(255, 255, 255));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	/**
	 * Formats an epoch-millisecond instant as yyyy-MM-dd in the default time zone; a new
	 * SimpleDateFormat is made per call.
	 */
	public String getDate(long times) {
		Date d = new Date(times);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);

	}

	/* 显示折线图 */
	private void showChart(LineChart lineChart, LineData lineData, int color) {
		lineChart.setDrawBorders(false);
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("相关数据为空");
		// Clears the loading text set in getLineChartData so it does not show once data is
		// present.
		mLineChart.setNoDataText("");
		lineChart.setDescriptionColor(Color.RED); // 文字描述颜色
		lineChart.setDrawGridBackground(false); // 是否显示表格颜色
		lineChart.setGridBackgroundColor(Color.BLACK); // 表格的的颜色，在这里是黑色
		lineChart.setTouchEnabled(false); // 设置是否可以触摸
		lineChart.setDragEnabled(true);// 是否可以拖拽
		lineChart.setScaleEnabled(true);// 是否可以缩放
		
		lineChart.setScaleYEnabled(false);
		lineChart.setScaleXEnabled(false); // 是否可以在X轴上缩放
		lineChart.setPinchZoom(false); // 如果 设置为false，x 轴和 y轴可以分别缩放 设置为true ,x,y同比例缩放
		lineChart.setBackgroundColor(color);
		lineChart.setData(lineData);

		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setEnabled(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawAxisLine(true);
		// x.size() / 4 is integer division before Math.round, so it just floors. Example: 30
		// points gives 7, so 7 labels are skipped between each drawn label and about every eighth
		// date is shown.
		xAxis.setLabelsToSkip(Math.round(x.size() / 4));
		xAxis.setAxisLineWidth(1);
		xAxis.setAxisLineColor(Color.rgb(204, 204, 204));

		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.setDrawGridLines(true);
		// Forces the left axis to include zero, so a series of all-positive values still starts
		// the axis at 0.
		leftAxis.setStartAtZero(true);
		leftAxis.setValueFormatter(new YAxisValueFormatter() {

			@Override
			public String getFormattedValue(float value, YAxis yAxis) {

				// Axis value is turned into a String and passed through Tools.formatData, then a
				// percent sign is appended.
				return Tools.formatData(value + "") + "%";
			}
		});
		leftAxis.setAxisLineWidth(0);
		leftAxis.setAxisLineColor(Color.WHITE);

		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setLabelCount(5, false);
		rightAxis.setDrawGridLines(false);
		// Only the left axis is drawn; the right axis settings above have no visible effect while
		// it is disabled.
		rightAxis.setEnabled(false);
		rightAxis.setStartAtZero(false);
		Legend mLegend = lineChart.getLegend();
		// 设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
		mLegend.setForm(Legend.LegendForm.CIRCLE);
		mLegend.setFormSize(6f);
		mLegend.setTextColor(Color.WHITE);
		mLegend.setEnabled(false);
		lineChart.animateX(2500); // 立即执行的动画,x轴

	}

	/**
	 * 生成一个数据
	 * 
	 * @param count
	 *            表示图表中有多少个坐标点
	 * @return
	 */
	private LineData getLineData(int count) {
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xValues.add(x.get(i));
		}
		// y轴的数据
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			yValues.add(new Entry(y.get(i).floatValue(), i));
		}
		// y轴的数据集合
		LineDataSet lineDataSet = new LineDataSet(yValues, "");
		// 用y轴的集合来设置参数
		lineDataSet.setLineWidth(1.0f); // 线宽
		lineDataSet.setCircleSize(0.0f);// 显示的圆形大小
		// 显示颜色
		lineDataSet.setColor(Color.RED);
		// 高亮的颜色
		lineDataSet.setHighLightColor(Color.GRAY);

		lineDataSet.setDrawValues(false); // 是否显示圆点上的数字
		// 不绘制圆点的空心
		lineDataSet.setDrawCircleHole(false);
		// 设置可以显示平滑的曲线
		lineDataSet.setDrawCubic(true);
		lineDataSet.setCubicIntensity(0.2f);// 设置曲线的平滑度
		ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
		lineDataSets.add(lineDataSet); // add the datasets
		// 创建LineData对象 属于LineChart折线图的数据集合
		return new LineData(xValues, lineDataSets);
	}

	/* 获取基金数据 */
	public void getFundData() {
		// Clearing the shared lists and notifying empties the visible list at once, since the
		// current adapter holds a reference to one of these same lists.
		funds_p.clear();
		funds.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		String url = "http://wap2.fundsite.example/WebService/JsonData/GetAccountFund.aspx?accID=" + aid;
		Log.e("UUU", url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				if (!re.isEmpty()) {
					try {
						JSONArray data = new JSONObject(re).getJSONArray("data");
						ArrayList<JSONObject> temp = new ArrayList<JSONObject>();
						for (int j = 0; j < data.length(); j++) {
							JSONObject jsonObject = data.getJSONObject(j);
							// The split compares the raw string to "0.00", so a value written any
							// other way, such as "0" or "0.000", is counted as a held fund.
							if (jsonObject.getString("fe").equals("0.00")) {
								temp.add(jsonObject);
							} else {
								funds_p.add(jsonObject);
								funds.add(jsonObject);
							}
						}
						// 将0.00的基金加入的最后
						for (int j = 0; j < temp.size(); j++) {
							funds.add(temp.get(j));
						}

						// Equal sizes mean no fund had "fe" equal to "0.00", so there is nothing
						// for the checkbox to reveal and it is hidden.
						if (funds_p.size() == funds.size()) {
							sh_checkbox.setVisibility(View.GONE);
						} else {
							sh_checkbox.setVisibility(View.VISIBLE);
						}

						// A new adapter is made on every successful fetch; the checkbox listener
						// uses whatever adapter was last assigned.
						adapter = new myAdapter(isshow ? funds : funds_p);
						p_listview.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	/* 类型不同显示不同的颜色 */
	public void changeColor(TextView textView, String data) {
		// 判断颜色
		int color = 0;
		// Sign is read from the text: any "-" gives green, anything else, including an empty
		// string, gives red.
		if (data.contains("-")) {
			color = Color.rgb(0, 153, 0);
		} else {
			color = Color.rgb(255, 0, 0);
		}
		textView.setTextColor(color);

	}

	/**
	 * 改变数据的格式和颜色
	 * 
	 * @param data
	 */
	public void formData(String data, TextView textView) {
		// 判断颜色
		int color = 0;
		if (data.contains("-")) {
			color = Color.rgb(0, 153, 0);
		} else {
			color = Color.rgb(255, 0, 0);
		}
		// 改变字体颜色和大小
		String content = "总资产：" + ((data.isEmpty() ? "0.00" : data) + "元");
		SpannableString styledText = new SpannableString(content);
		styledText.setSpan(new ForegroundColorSpan(Color.rgb(136, 136, 136)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(color), 4, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new AbsoluteSizeSpan(16, true), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(styledText);
	}

	/** 显示账户下的基金 */
	class myAdapter extends BaseAdapter {
		private ArrayList<JSONObject> fund_list;

		public myAdapter(ArrayList<JSONObject> fund_list) {
			this.fund_list = fund_list;
		}

		public void setFund_list(ArrayList<JSONObject> fund_list) {
			this.fund_list = fund_list;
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
			// Standard holder pattern: views are looked up once per inflated row and reused from
			// the tag when the list recycles a row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.customer_fund_item, null);
				holder.f_name = (TextView) convertView.findViewById(R.id.f_name); // 基金名字
				holder.f_jysdm = (TextView) convertView.findViewById(R.id.f_jysdm); // 基金代码
				holder.fe = (TextView) convertView.findViewById(R.id.fe); // 份额
				holder.f_nav_f_date = (TextView) convertView.findViewById(R.id.f_nav_f_date); // 最新净值+日期
				holder.r_syl = (TextView) convertView.findViewById(R.id.r_syl); // 日收益率
				holder.TOTAL_FEN_HONG = (TextView) convertView.findViewById(R.id.TOTAL_FEN_HONG); // 分红情况
				holder.sz = (TextView) convertView.findViewById(R.id.sz); // 市值
				holder.z_yk = (TextView) convertView.findViewById(R.id.z_yk); // 总盈亏
				holder.z_syl = (TextView) convertView.findViewById(R.id.z_syl); // 总收益率
				holder.r_yk = (TextView) convertView.findViewById(R.id.r_yk); // 日盈亏
				holder.fe_info = (TextView) convertView.findViewById(R.id.fe_info);

				holder.isDt = (ImageView) convertView.findViewById(R.id.ding);

				holder.sh = (LinearLayout) convertView.findViewById(R.id.sh);
				holder.zt = (LinearLayout) convertView.findViewById(R.id.zt);
				holder.lsjl = (LinearLayout) convertView.findViewById(R.id.lsjl);
				holder.sc = (LinearLayout) convertView.findViewById(R.id.sc);
				holder.fund_rl = (RelativeLayout) convertView.findViewById(R.id.fund_rl);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Views are recycled, so every visibility below is set in both branches; setting only
			// one would leave a previous fund's state on the reused row.
			JSONObject fund = fund_list.get(position);
			try {

				holder.f_name.setText(fund.getString("f_name"));
				holder.f_jysdm.setText(fund.getString("f_jysdm"));

				// Share count and its caption are hidden for zero-share funds, the same "0.00"
				// test used to split the lists.
				if (fund.getString("fe").equals("0.00")) {
					holder.fe.setVisibility(View.GONE);
					holder.fe_info.setVisibility(View.GONE);
				} else {
					holder.fe.setVisibility(View.VISIBLE);
					holder.fe_info.setVisibility(View.VISIBLE);
				}
				holder.fe.setText(Tools.formatData(fund.getString("fe"))); // 份额

				holder.f_nav_f_date.setText(fund.getString("f_nav") + "/" + Tools.formatDate(fund.getString("f_date")));

				// The server sends the rate as a fraction and it is scaled to a percentage.
				// Example: "0.0123" times 100 is 1.23 before formatData and "%"; the colour is
				// still taken from the raw string's sign.
				holder.r_syl.setText(Tools.formatData((Double.valueOf(fund.getString("r_syl")) * 100) + "") + "%");
				changeColor(holder.r_syl, fund.getString("r_syl") + "");

				// 判断分红是否要显示，需要显示的话就显示出来
				if (fund.getString("TOTAL_FEN_HONG").equals("0.00")) {
					holder.TOTAL_FEN_HONG.setVisibility(View.GONE);
				} else {
					holder.TOTAL_FEN_HONG.setVisibility(View.VISIBLE);
					holder.TOTAL_FEN_HONG.setText("分红：" + Tools.formatData(fund.getString("TOTAL_FEN_HONG")) + "元");
				}

				holder.sz.setText(Tools.formatData(fund.getString("sz")) + "元"); // 市值
				holder.z_yk.setText(Tools.formatData(fund.getString("z_yk")) + "元"); // 总盈亏
				holder.z_syl.setText(
						Tools.formatData((Double.valueOf(fund.getString("z_syl")) * 100) + "") + "%"); // 总收益率
				changeColor(holder.z_syl, fund.getString("z_syl") + "");

				holder.r_yk.setText(Tools.formatData(fund.getString("r_yk")) + "元"); // 日盈亏

				if (fund.getInt("isDt") == 0) {
					holder.isDt.setVisibility(View.GONE);
				} else {
					holder.isDt.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Each action view carries the row's current fund as its tag, and listeners read it
			// from the view rather than from position. Listeners are reassigned on every bind, so
			// a recycled row never acts on its old fund.
			holder.sh.setTag(fund);
			holder.sh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject data = (JSONObject) v.getTag();
					try {
						Intent intent = new Intent(activity, PublicWebView.class);
						intent.putExtra("name", 57);
						intent.putExtra("f_name", data.getString("f_name"));
						intent.putExtra("f_jysdm", data.getString("f_jysdm"));
						intent.putExtra("accids", aid);
						intent.putExtra("cids", cid);
						intent.putExtra("fe", data.getString("fe"));
						intent.putExtra("haveinterface", true);
						// Request code 57 matches the name extra; onActivityResult reloads header
						// and list when this returns RESULT_OK.
						startActivityForResult(intent, 57);
						overridePendingTransition(R.anim.in, R.anim.out);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			holder.zt.setTag(fund);
			holder.zt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject data = (JSONObject) v.getTag();
					try {
						Intent intent = new Intent(activity, PublicWebView.class);
						intent.putExtra("name", 58);
						intent.putExtra("f_jysdm", data.getString("f_jysdm"));
						intent.putExtra("accids", aid);
						intent.putExtra("cids", cid);
						intent.putExtra("fe", data.getString("fe"));
						// Per-fund limits from the row's jjsyUp and jjsyDown fields are passed,
						// unlike deal(), which passes the account-level SyUp and SyDown.
						intent.putExtra("pub_djSyUp", data.getString("jjsyUp"));
						intent.putExtra("pub_djSyDown", data.getString("jjsyDown"));
						intent.putExtra("haveinterface", true);
						startActivityForResult(intent, 58);
						overridePendingTransition(R.anim.in, R.anim.out);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// 历史记录
			holder.lsjl.setTag(fund);
			holder.lsjl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject data = (JSONObject) v.getTag();
					try {
						Intent intent = new Intent(activity, PublicWebView.class);
						intent.putExtra("name", 92);
						intent.putExtra("f_name", data.getString("f_name"));
						intent.putExtra("accids", aid);
						intent.putExtra("f_jysdm", data.getString("f_jysdm"));
						intent.putExtra("syup", data.getString("jjsyUp"));
						intent.putExtra("sydown", data.getString("jjsyDown"));
						intent.putExtra("haveinterface", false);
						// Started without a result, so returning from this screen never triggers a
						// reload.
						startActivity(intent);
						overridePendingTransition(R.anim.in, R.anim.out);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// 删除
			holder.sc.setTag(fund);
			holder.sc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final JSONObject data = (JSONObject) v.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("是否删除该基金?");
					builder.setTitle("提示");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								// The delete runs only after confirmation; the list is refreshed
								// by deleteFund's callback, not here.
								deleteFund(data.getString("f_jysdm"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.create().show();
				}
			});

			// 点击基金详情页详情
			holder.fund_rl.setTag(fund);
			holder.fund_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject data = (JSONObject) v.getTag();
					try {
						Intent intent = new Intent(activity, Fund_BaseInfo.class);
						// Opens the fund detail screen with the fund's f_0030 value as its type;
						// no result is expected.
						intent.putExtra("type", data.getString("f_0030"));
						intent.putExtra("f_jysdm", data.getString("f_jysdm"));
						intent.putExtra("f_name", data.getString("f_name"));
						activity.overridePendingTransition(R.anim.in, R.anim.out);
						activity.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * 组件类
	 */
	class ViewHolder {
		private TextView f_name, f_jysdm, fe, f_nav_f_date, r_syl, TOTAL_FEN_HONG, fe_info;

		private RelativeLayout fund_rl;

		private LinearLayout sh, zt, lsjl, sc;

		private TextView sz, z_yk, z_syl, r_yk;

		private ImageView isDt; // 是否是定投基金

	}

	/**
	 * 基金事件
	 * 
	 * @param view
	 */
	public void deal(View view) {
		Intent intent = new Intent(activity, PublicWebView.class);
		intent.putExtra("accids", aid);
		intent.putExtra("haveinterface", true);
		switch (view.getId()) {
		case R.id.gm:
			intent.putExtra("name", 56);
			intent.putExtra("cids", cid);
			intent.putExtra("pub_djSyUp", SyUp);
			intent.putExtra("pub_djSyDown", SyDown);
			// Request code 56 and 90 below are handled by onActivityResult like the per-fund
			// codes.
			startActivityForResult(intent, 56);
			overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case R.id.dt:
			intent.setClass(activity, PublicWebView.class);
			intent.putExtra("cids", cid);
			intent.putExtra("name", 90);
			intent.putExtra("pub_djSyUp", SyUp);
			intent.putExtra("pub_djSyDown", SyDown);
			startActivityForResult(intent, 90);
			overridePendingTransition(R.anim.in, R.anim.out);
			break;
		case R.id.jz:
			// Passes aid, cid and the name from the launching Intent under different extra keys
			// than the web-view screens use.
			Intent suggestIntent = new Intent(activity,CanonSuggest.class);
			suggestIntent.putExtra("aid",aid);
			suggestIntent.putExtra("cid",cid);
			suggestIntent.putExtra("c_name",acc_name);
			startActivity(suggestIntent);
			overridePendingTransition(R.anim.in, R.anim.out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and codes not listed, cause no reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 56, 57 and 58 fall through into 90, so all four codes set ismodify and reload header
			// and list; the chart is not refetched.
			case 56:
			case 57:
			case 58:
				ismodify = true;
			case 90:
				ismodify = true;
				getAccountInfo();
				getFundData();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Old series and chart are cleared first because getLineChartData appends to x and y.
		x.clear();
		y.clear();
		mLineChart.clear();
		// Restores the previous button to grey and marks the new one red; oldrdId must always name
		// a button in this layout.
		RadioButton old = (RadioButton) findViewById(oldrdId);
		old.setTextColor(Color.rgb(55, 55, 55));
		RadioButton curr = (RadioButton) findViewById(checkedId);
		curr.setTextColor(Color.rgb(255, 0, 0));
		oldrdId = checkedId;
		switch (checkedId) {
		case R.id.jyj:
			f_type = 2;
			break;
		case R.id.jbn:
			f_type = 3;
			break;
		case R.id.jyn:
			f_type = 5;
			break;
		case R.id.jlyl:
			f_type = 4;
			break;

		// An unlisted id keeps the previous f_type, so the chart is refetched for the same period.
		default:
			break;
		}
		getLineChartData();

	}

	/* 删除基金 */
	public void deleteFund(String f_jysdm) {
		// The fund code is appended unencoded to the query string.
		String url = "http://wap2.fundsite.example/WebService/jsondata/DelAccFund.aspx?accid=" + aid + "&cid=" + cid
				+ "&f_jysdm=" + f_jysdm + "&isNew=1";
		Log.e("UUU", url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				if (!re.isEmpty()) {
					// Success is any response containing the substring "ok"; then header and list
					// are reloaded. Any other response changes nothing and shows nothing.
					if (re.contains("ok")) {
						getAccountInfo();
						getFundData();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}

	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/** 关闭当前界面 */
	public void back(View v) {
		// Lets the calling screen know, through RESULT_OK, that holdings changed here.
		if(ismodify){
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first ACTION_DOWN of a press calls back(), so holding the key does not
			// finish repeatedly; ACTION_UP and repeats are still consumed.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				back(null);
			}
			// Returning true for every back-key event stops the system default, so closing always
			// goes through back().
			return true;

		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void moreFunctions(View view) {
		// 实例化弹出菜单
		menuItems = new int[] { 1, 2 };
		pop = new MyPopWindow(CustomerFundDetails.this, itemsOnClick, menuItems);
		// 显示窗口
		pop.showAtLocation((View) CustomerFundDetails.this.findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	private android.view.View.OnClickListener itemsOnClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissed before any branch so the popup is closed even for unknown ids.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home: {
					Intent intent = new Intent(activity, LoginedMain.class);
					startActivity(intent);
					CustomerFundDetails.this.overridePendingTransition(R.anim.in, R.anim.out);
					// Finishes this screen after opening LoginedMain, without setting a result
					// even if ismodify is true.
					CustomerFundDetails.this.finish();
				}
				break;
			case R.id.refresh: {
					getAccountInfo();
					// Resets the chart period to 2 without changing the checked radio button or
					// oldrdId, so the highlighted period can differ from the one fetched.
					f_type = 2;
					// 清空旧的折线数据，避免重复追加
					x.clear();
					y.clear();
					mLineChart.clear();
					getLineChartData();
					getFundData();
				}
				break;
			default:
				break;
			}

		}
	};

}
