/*
 * Shows a fund manager's profile and managed-fund history for the fund code in the "fjysdm" extra.
 * Loading runs in two stages. getdata reads F_ID from the first row of its response, stores it in
 * f_id, and only then calls getDataAndShow. That method fires the history and intro requests in
 * parallel using both values. The history response fills datalist and attaches a new myAdapter,
 * while the intro response fills the header fields. Only onSuccess is handled, so a failed request
 * or a JSON error leaves the affected views unfilled.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.util_relistview.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundManager extends Activity {

    private TextView f_name;
    private TextView f_tznx;
    private TextView f_xgfg;
    private TextView f_czfg;
    private TextView f_glsl;
    private TextView f_nhhb;
    private TextView f_nhce;
    private TextView f_jl;

    private String fjysdm;
    private String f_id;
    private MyListView listview;
    private myAdapter adapter;
    /**
     * Assigned only in the history success handler, just before the adapter is created, so
     * myAdapter never reads it while it is null.
     */
    JSONArray datalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fund_manager);
        fjysdm = getIntent().getStringExtra("fjysdm");
        f_name = (TextView) findViewById(R.id.f_name);
        f_tznx = (TextView) findViewById(R.id.f_tznx);
        f_xgfg = (TextView) findViewById(R.id.f_xgfg);
        f_czfg = (TextView) findViewById(R.id.f_czfg);
        f_glsl = (TextView) findViewById(R.id.f_glsl);
        f_nhhb = (TextView) findViewById(R.id.f_nhhb);
        f_nhce = (TextView) findViewById(R.id.f_nhce);
        f_jl = (TextView) findViewById(R.id.f_jl);
        listview = (MyListView) findViewById(R.id.myList);
        getdata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(FundManager.this, "基金经理详情");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(FundManager.this, "基金经理详情");
    }

    /**
     * If "data" is empty or lacks F_ID, getJSONObject or getString throws JSONException. The
     * exception is printed and getDataAndShow is never reached.
     */
    public void getdata() {
        String f_idurl = "http://wap2.fundapp.example/WebService/JsonData/Fund_Details/Get_Fun_Manage_All.aspx?f_jysdm="
                + fjysdm;
        AsyncHttpClient GetFid_client = new AsyncHttpClient();
        GetFid_client.get(f_idurl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data;
                try {
                    data = response.getJSONArray("data").getJSONObject(0);
                    f_id = data.getString("F_ID");
                    getDataAndShow();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getDataAndShow() {
        AsyncHttpClient Intro_client = new AsyncHttpClient();
        AsyncHttpClient History_client = new AsyncHttpClient();
        // f_id must already be set by getdata. Both URLs combine it with the fund code, and the
        // history URL also fixes Search=19.
        String Intro_url = "http://wap2.fundapp.example/WebService/JsonData/Fund_Details/Get_Fun_Manage_Intro.aspx?f_id="
                + f_id + "&f_jysdm=" + fjysdm;
        String History_url = "http://wap2.fundapp.example/WebService/JsonData/Fund_Details/Get_Fun_Manage_History.aspx?f_id="
                + f_id + "&f_jysdm=" + fjysdm + "&Search=19";
        // The two requests are independent and can complete in either order, because they write
        // separate state: the list on one side and the header text views on the other.
        History_client.get(History_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    datalist = response.getJSONArray("data");
                    // A fresh adapter is attached for the new data. The enclosing ScrollView is
                    // then reset to the top so the page shows from its start after the list
                    // content changes height.
                    adapter = new myAdapter();
                    listview.setAdapter(adapter);
                    ((ScrollView) findViewById(R.id.sc)).scrollTo(0, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Intro_client.get(Intro_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject data;
                try {
                    // Only the first element of "data" is used. A missing key throws at that
                    // field, so the header fields after it stay unset.
                    data = (JSONObject) response.getJSONArray("data").get(0);
                    f_name.setText(data.getString("f_name"));
                    f_tznx.setText(data.getString("f_tznx"));
                    f_xgfg.setText(data.getString("f_xgfg"));
                    f_czfg.setText(data.getString("f_czfg"));
                    f_glsl.setText(data.getString("f_glsl"));
                    // Values containing a minus sign are green (65,159,85) and all others red
                    // (255,85,85). For example, "-3.2" shows as "-3.2%" in green and "5.1" as
                    // "5.1%" in red.
                    f_nhhb.setText(data.getString("f_nhhb") + "%");
                    f_nhhb.setTextColor(data.getString("f_nhhb").contains("-") ? Color
                            .rgb(65, 159, 85) : Color.rgb(255, 85, 85));
                    f_nhce.setText(data.getString("f_nhce") + "%");
                    f_nhce.setTextColor(data.getString("f_nhce").contains("-") ? Color
                            .rgb(65, 159, 85) : Color.rgb(255, 85, 85));
                    f_jl.setText(data.getString("f_jl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Supplies MyListView with the rows of datalist, one JSONObject per row.
     */
    public class myAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalist.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, rather than throwing, for a row that fails to parse.
            JSONObject jsonObject = null;
            try {
                jsonObject = datalist.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A new row is inflated and its seven text views are cached in its tag only when no
            // recycled view is passed in; recycled rows reuse the cached views.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.fund_manager_history_item, null);
                viewHolder = new ViewHolder();

                viewHolder.FNAME = (TextView) convertView
                        .findViewById(R.id.FNAME);
                viewHolder.cesy = (TextView) convertView.findViewById(R.id.cesy);
                viewHolder.FJYSDM = (TextView) convertView
                        .findViewById(R.id.FJYSDM);
                viewHolder.FTYPE = (TextView) convertView
                        .findViewById(R.id.FTYPE);
                viewHolder.ljsy = (TextView) convertView.findViewById(R.id.ljsy);
                viewHolder.SDATE = (TextView) convertView
                        .findViewById(R.id.SDATE);
                viewHolder.EDATE = (TextView) convertView
                        .findViewById(R.id.EDATE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = datalist.getJSONObject(position);
                viewHolder.FNAME.setText(jsonObject.getString("FNAME"));
                viewHolder.cesy.setText(jsonObject.getString("cesy"));
                // Uses the same sign colouring as the header: a value containing "-" is green, and
                // any other value is red.
                viewHolder.cesy.setTextColor(jsonObject.getString("cesy")
                        .contains("-") ? Color.rgb(65, 159, 85) : Color.rgb(
                        255, 85, 85));
                viewHolder.FJYSDM.setText(jsonObject.getString("FJYSDM"));
                // The type is wrapped in parentheses, so "X" becomes "(X)".
                viewHolder.FTYPE.setText("("+jsonObject.getString("FTYPE")+")");
                viewHolder.ljsy.setText(jsonObject.getString("ljsy"));
                viewHolder.ljsy.setTextColor(jsonObject.getString("ljsy")
                        .contains("-") ? Color.rgb(65, 159, 85) : Color.rgb(
                        255, 85, 85));
                viewHolder.SDATE.setText(Tools.formatDate(jsonObject.getString("SDATE")));
                // An end date of "--" is shown unchanged; any other value goes through
                // Tools.formatDate like the start date.
                viewHolder.EDATE.setText( jsonObject.getString("EDATE").equals("--")?jsonObject.getString("EDATE"):(Tools.formatDate(jsonObject.getString("EDATE"))));
            } catch (JSONException e) {
                // On a parse error the remaining views of the row keep their previous text.
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Per-row cache of the seven text views, stored as the row view's tag.
     */
    class ViewHolder {
        public TextView FNAME;
        public TextView cesy;
        public TextView FJYSDM;
        public TextView FTYPE;
        public TextView ljsy;
        public TextView SDATE;
        public TextView EDATE;
    }
}
