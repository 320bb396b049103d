/*
 * Shows score details for one fund whose code arrives as the fjysdm intent extra. onCreate binds
 * the views and then calls getdata, which requests the score JSON and reads the first element of
 * its data array. Three percentage strings are rounded into i_jdt1 to i_jdt3, and show starts a
 * background animation of the three progress bars toward those values. The text views then receive
 * the raw percentage strings and the other string fields.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestmentReview extends Activity {
	private String fjysdm;
	private JSONArray dataJsonArray;
	private TextView jdt1;
	private TextView jdt2;
	private TextView jdt3;
	private int i_jdt1;
	private int i_jdt2;
	private int i_jdt3;
	private ProgressBar bar1;
	private ProgressBar bar2;
	private ProgressBar bar3;
	private TextView f_0008;
	private TextView f_0009;
	private TextView f_0010;
	private TextView tel;
	private TextView addr;
	private TextView phone;
	private TextView emai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.investment_review);
		Intent i = getIntent();
		// Appended unencoded to the request query string in getdata.
		fjysdm = i.getStringExtra("fjysdm");
		jdt1 = (TextView) this.findViewById(R.id.jdt1);
		jdt2 = (TextView) this.findViewById(R.id.jdt2);
		jdt3 = (TextView) this.findViewById(R.id.jdt3);
		f_0008 = (TextView) this.findViewById(R.id.f_0008);
		f_0009 = (TextView) this.findViewById(R.id.f_0009);
		f_0010 = (TextView) this.findViewById(R.id.f_0010);
		tel = (TextView) this.findViewById(R.id.tel);
		addr = (TextView) this.findViewById(R.id.addr);
		phone = (TextView) this.findViewById(R.id.phone);
		emai = (TextView) this.findViewById(R.id.emai);
		bar1 = (ProgressBar) this.findViewById(R.id.bar1);
		bar2 = (ProgressBar) this.findViewById(R.id.bar2);
		bar3 = (ProgressBar) this.findViewById(R.id.bar3);
		getdata();
	}

	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "投资点评");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "投资点评");
	}

	/**
	 * 获取点评基础信息
	 */
	public void getdata() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.fundsite.example/WebService/JsonData/Fund_Details/"
				+ "GetFundScore.aspx?f_jysdm=" + this.fjysdm;
		client.get(url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
				super.onSuccess(statusCode, headers, result);
				try {
					dataJsonArray = result.getJSONArray("data");
					// Only the first element of data is used.
					JSONObject review = (JSONObject) dataJsonArray.get(0);
					// An empty string counts as 0, and other values are rounded to the nearest
					// integer: "72.6" becomes 73. A non-numeric value throws
					// NumberFormatException, which the catch below handles.
					i_jdt1 = (int) Math.round(Double.valueOf(review.getString(
							"jdt1").equals("") ? "0" : review.getString("jdt1")));
					i_jdt2 = (int) Math.round(Double.valueOf(review.getString(
							"jdt2").equals("") ? "0" : review.getString("jdt2")));
					i_jdt3 = (int) Math.round(Double.valueOf(review.getString(
							"jdt3").equals("") ? "0" : review.getString("jdt3")));
					// The animation starts before the labels are filled, and it reads only the
					// i_jdt fields that were set just above.
					show();
					jdt1.setText(review.getString("jdt1") + "%");
					jdt2.setText(review.getString("jdt2") + "%");
					jdt3.setText(review.getString("jdt3") + "%");
					// Four leading spaces indent the paragraph text.
					f_0008.setText("    " + review.getString("f_0008"));
					f_0009.setText("    " + review.getString("f_0009"));
					f_0010.setText("    " + review.getString("f_0010"));
					tel.setText(review.getString("tel"));
					addr.setText(review.getString("addr"));
					phone.setText(review.getString("phone"));
					emai.setText(review.getString("emai"));

				} catch (JSONException | NumberFormatException e) {
					// A missing key or a bad number stops the remaining fields from being filled.
					// If it happens after show, the bars still animate.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 展示有个效果
	 */
	public void show() {
		new Thread() {
			public void run() {
				// Runs 100 steps of 40 ms, about four seconds. Each bar stops one below its
				// target: a target of 73 ends at progress 72, and a target over 100 ends at 99.
				for (int i = 0; i < 100; i++) {
					if (i < i_jdt1) {
						bar1.setProgress(i);
					}
					if (i < i_jdt2) {
						bar2.setProgress(i);
					}
					if (i < i_jdt3) {
						bar3.setProgress(i);
					}
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
