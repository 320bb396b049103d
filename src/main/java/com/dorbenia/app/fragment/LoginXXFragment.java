/*
 * Shows six message categories with a count text for each, refreshed from a per-user push-info
 * request on every resume. getinfo fills the texts from fields f1, f2, f4, f5, f6 and f100 of the
 * first data element, and onClick opens PublicWebView with the matching f_type "1", "2", "4", "5",
 * "6" or "100". The codes in getinfo and onClick must stay paired, for example icon1 with f1 and
 * "1", so each count leads to its own list.
 */
package com.dorbenia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.webview.PublicWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginXXFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout zql, ksl, fql, hrl, zjjz, xtxx;
	private TextView zql_message, ksl_message, fql_message, hrl_message,
			zjjz_message, xtxx_message;
	private LinearLayout ly;
	private String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ly = (LinearLayout) inflater.inflate(R.layout.logined_xx, container,
				false);
        // Read once when the view is created; it is used in both the request and the click extras.
        userid = Tools.getUserId(getActivity());
		zql = (RelativeLayout) ly.findViewById(R.id.icon1);
		zql.setOnClickListener(this);
		ksl = (RelativeLayout) ly.findViewById(R.id.icon2);
		ksl.setOnClickListener(this);
		fql = (RelativeLayout) ly.findViewById(R.id.icon3);
		fql.setOnClickListener(this);
		hrl = (RelativeLayout) ly.findViewById(R.id.icon4);
		hrl.setOnClickListener(this);
		zjjz = (RelativeLayout) ly.findViewById(R.id.icon5);
		zjjz.setOnClickListener(this);
		xtxx = (RelativeLayout) ly.findViewById(R.id.icon6);
		xtxx.setOnClickListener(this);
		zql_message = (TextView) ly.findViewById(R.id.zql_message);
		ksl_message = (TextView) ly.findViewById(R.id.ksl_message);
		fql_message = (TextView) ly.findViewById(R.id.fql_message);
		hrl_message = (TextView) ly.findViewById(R.id.hrl_message);
		zjjz_message = (TextView) ly.findViewById(R.id.zjjz_message);
		xtxx_message = (TextView) ly.findViewById(R.id.xtxx_message);
		return ly;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching here rather than in onCreateView refreshes the counts each time the user
		// returns from a message page.
		getinfo();
	}

	public void getinfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap2.fundsite.example/WebService/JsonData/PushInfo/GetPushInfo.aspx?user_id="+userid+"&action=3&f_type=0";
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only the first element of "data" is read; an empty array or a missing field
					// throws JSONException, which is printed, and the texts keep their previous
					// values.
					JSONObject data = response.getJSONArray("data")
							.getJSONObject(0);
					zql_message.setText(data.getString("f1"));
					ksl_message.setText(data.getString("f2"));
					fql_message.setText(data.getString("f4"));
					hrl_message.setText(data.getString("f5"));
					zjjz_message.setText(data.getString("f6"));
					xtxx_message.setText(data.getString("f100"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// The extras shared by every row are set before the switch, which only adds f_type; a view
		// id that matches no case still starts the page, with no f_type.
		Intent intent = new Intent();
		intent.setClass(getActivity(), PublicWebView.class);
		intent.putExtra("name", 55);
		intent.putExtra("haveinterface", true);
		intent.putExtra("userid", userid);
		switch (v.getId()) {
		case R.id.icon1:
			intent.putExtra("f_type", "1");
			break;
		case R.id.icon2:
			intent.putExtra("f_type", "2");
			break;
		case R.id.icon3:
			intent.putExtra("f_type", "4");
			break;
		case R.id.icon4:
			intent.putExtra("f_type", "5");
			break;
		case R.id.icon5:
			intent.putExtra("f_type", "6");
			break;
		case R.id.icon6:
			intent.putExtra("f_type", "100");
			break;

		default:
			break;
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in, R.anim.out);
	}
}
