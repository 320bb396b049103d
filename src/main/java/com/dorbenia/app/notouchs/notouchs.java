/*
 * Shows a list of JSON records fetched from a server in pages of 100, and fetches the next page
 * when the user pulls up past the last row. onCreate sets up the pull-up footer and makes the
 * first request through getData. getData appends each returned object to the shared list, then
 * installs the adapter once or notifies it on later responses. onRefresh uses rowNum, the size of
 * the last response, to choose between requesting page plus one and reporting that loading has
 * ended. Tapping a row opens share_edit with an empty Type and text read from that row's views.
 */
package com.dorbenia.app.notouchs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.share_edit;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class notouchs extends Activity implements PullToRefreshBase.OnRefreshListener<ListView> {

    private MyAdapter myAdapter;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Current page; onRefresh increments it before each extra request and the failure handler
     * decrements it, so a failed pull retries the same page number.
     */
    private int page=1;
    private ImageView imageView;
    /**
     * page is already 1 when this initializer runs, so the first request asks for page 1;
     * onRefresh has to rebuild the string for each new page.
     */
    private String url="http://192.168.0.188:8012/JsonData/GetFundsByNoTouch.aspx?user_id=4&action=0&pageNum="+page+"&pageSize=100";
    /**
     * True until the first successful response, which switches getData from creating the adapter
     * to notifying it.
     */
    boolean isfirst=true ;
    private JSONArray RemoteJsonArray;////json格式转换
    /**
     * Every row from all loaded pages, appended in order; the adapter indexes into it directly.
     */
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Size of the latest response only; after pages of 100 and then 12 rows it is 12, even though
     * list holds 112.
     */
    private int rowNum=0;
    private int jyn,jyy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorbenia_app_notouchs);

        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_dorbenia_app_notouchs_listview);
        //设置下拉还是上拉设置  这里是上拉
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //设置listview的上拉加载样式
        pullToRefreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pullToRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
        pullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullToRefreshView.setOnRefreshListener(this);

        imageView=(ImageView)findViewById(R.id.layout_dorbenia_app_notouchs_imageBtn_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The initial load happens without a pull, so its success branch skips onRefreshComplete.
        getData(url);
    }


    /**
     * 获取后台数据
     */
    private void getData(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(statusCode == 200) {
                        // A missing data array throws JSONException, caught below; nothing is
                        // appended and rowNum is left unchanged.
                        RemoteJsonArray = response.getJSONArray("data");
                        rowNum = RemoteJsonArray.length();
                        for (int i = 0; i < RemoteJsonArray.length(); i++) {
                            list.add(RemoteJsonArray.getJSONObject(i));
                        }
                        // Later responses only need the adapter told that list changed, and
                        // because they were started by a pull they also close the footer.
                        if(isfirst){
                            //这里填充listview
                            myAdapter = new MyAdapter();
                            pullToRefreshView.setAdapter(myAdapter);
                            isfirst=false;
                        }else {
                            myAdapter.notifyDataSetInvalidated();
                            pullToRefreshView.onRefreshComplete();
                        }

                        // A fresh listener replaces the old one on every success; it reads the
                        // tapped row's displayed text, not list.
                        pullToRefreshView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                TextView textView_jjmc = (TextView) view.findViewById(R.id.activity_dorbenia_app_ds_notouchs_jjmc);
                                TextView textView_jjdm = (TextView) view.findViewById(R.id.activity_dorbenia_app_ds_notouchs_jjdm);
                                TextView textView_jyy = (TextView) view.findViewById(R.id.activity_dorbenia_app_notouchs_jyy);
                                TextView textView_jbn = (TextView) view.findViewById(R.id.activity_dorbenia_app_notouchs_jbn);

                                Intent intent = new Intent(notouchs.this, share_edit.class);
                                intent.putExtra("Type", "");
                                intent.putExtra("f_jysdm", textView_jjdm.getText());
                                intent.putExtra("f_jjmc", textView_jjmc.getText());
                                // The khmc extra gets the jyy view's text and the syl extra gets
                                // the jbn view's text, both including the appended percent sign.
                                intent.putExtra("khmc", textView_jyy.getText());
                                intent.putExtra("syl", textView_jbn.getText());
                                startActivity(intent);
                                overridePendingTransition(R.anim.in, R.anim.out);// 动画
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both failure overloads arrive here: show a toast, close the footer and undo
            // onRefresh's page increment.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(notouchs.this, "网络异常", Toast.LENGTH_SHORT).show();
                pullToRefreshView.onRefreshComplete();
                page--;
            }

            // Covers responses whose body is not JSON by forwarding a null JSON body to the
            // handler above.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        //判断是否还要加载数据
        if (rowNum == 100) {
            // Another page is requested only when the last response held exactly 100 rows (the
            // page size). Any other count, including 0, ends loading.
            page++;
            url="http://192.168.0.188:8012/JsonData/GetFundsByNoTouch.aspx?user_id=4&action=0&pageNum="+page+"&pageSize=100";
            getData(url);

        } else {
            // Ends the pull without a request; the label and removed drawable persist, so any
            // later pull shows this message with no spinner.
            Toast.makeText(notouchs.this, "亲，数据已经加载完了哟！", Toast.LENGTH_LONG).show();
            pullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("亲，已经没有数据了哟！"); //  刷新过程中显示文字为...
            pullToRefreshView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
            pullToRefreshView.onRefreshComplete();
        }
    }

    //适配器
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the position works as an id because rows are only appended, never
            // reordered or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated and its children cached in the tag; a recycled
            // convertView reuses that cache.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_dorbenia_app_notouchs_item, null);
                viewHolder = new ViewHolder();
                viewHolder.notouchs_jjmc = (TextView) convertView.findViewById(R.id.activity_dorbenia_app_ds_notouchs_jjmc);
                viewHolder.notouchs_jjdm = (TextView) convertView.findViewById(R.id.activity_dorbenia_app_ds_notouchs_jjdm);
                // The jyy view shows F_0002 and the jbn view shows F_0003.
                viewHolder.notouchs_jyy = (TextView) convertView.findViewById(R.id.activity_dorbenia_app_notouchs_jyy);
                viewHolder.notouchs_jbn = (TextView) convertView.findViewById(R.id.activity_dorbenia_app_notouchs_jbn);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.activity_dorbenia_ds_notouchs_share);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder)convertView.getTag();

            }

            // A missing key makes getString throw; the catch logs it and leaves later fields of a
            // recycled row showing old text.
            try {

                viewHolder.notouchs_jjmc.setText(list.get(position).getString("fname"));
                viewHolder.notouchs_jjdm.setText(list.get(position).getString("fcode"));
                // Both figures get a percent sign appended, so a value of 3.2 reads 3.2%.
                viewHolder.notouchs_jbn.setText(list.get(position).getString("F_0003") + "%");
                viewHolder.notouchs_jyy.setText(list.get(position).getString("F_0002") + "%");
                viewHolder.imageView.setImageResource(R.drawable.fx2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;

        }

    }
    /**
     * Caches one row's child views so reused rows skip findViewById.
     */
    class ViewHolder {

        private TextView notouchs_jjmc;
        private TextView notouchs_jjdm;
        private TextView notouchs_jbn;
        private TextView notouchs_jyy;
        private ImageView imageView;

    }
}
