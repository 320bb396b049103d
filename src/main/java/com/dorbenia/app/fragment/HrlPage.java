/*
 * Shows a paged, pull-to-refresh list of fund-manager change records loaded as JSON and lets the
 * user open details, share a record or mark it read. getData requests one page using f_type,
 * pagenum, readType and the encrypted user id, appends the response's "data" array to datas and
 * binds a new adapter over it. Pulling down or calling refreshdata clears datas, resets pagenum to
 * 1 and fetches again, while onPullUpToRefresh asks for the next page. Tapping a row either opens
 * a popup, whose buttons use currData set by that tap, or opens the fund info screen directly.
 * Unread rows are then reported with a mark-read request.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SelectDetailPoP;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrlPage extends Fragment implements OnRefreshListener2<ListView>{
	
	private Activity activity;
	private PullToRefreshListView mListView;
	private myAdapter adapter;
	/**
	 * Rows gathered across all loaded pages; the adapter, the pull listener and the click handlers
	 * all read this one list, and it is cleared before page 1 is fetched again.
	 */
	private ArrayList<JSONObject> datas=new ArrayList<JSONObject>();
	private LinearLayout head;
	private LinearLayout loading;	
	private TextView my_info;
	/**
	 * f_type and readType are sent as query parameters and can be changed by setinit or
	 * refreshdata; readType 1 draws names grey, any other value draws them bold and dark.
	 */
	private int f_type=2;
	/**
	 * Page index starting at 1; it is stepped back when a later page comes back with no records.
	 */
	private int pagenum=1;
	private int readType=1;
	/**
	 * Set when a pull reaches the release state so that the state changes that follow do not flash
	 * the empty-list label.
	 */
	private boolean refreshing=false;
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.hrl_page, null);
		head=(LinearLayout) view.findViewById(R.id.head);
		loading=(LinearLayout) view.findViewById(R.id.loading);
		mListView = (PullToRefreshListView) view.findViewById(R.id.p_listview);
		// Only pulling from the top is enabled, so user pulls arrive at onPullDownToRefresh.
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");  
		mListView.setOnRefreshListener(this);
		my_info=(TextView) view.findViewById(R.id.my_info);
		mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
            @Override  
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,  
                    State state, Mode direction) {  
                // States are compared by name. Starting a pull hides the label. Reaching release
                // sets the flag. Any other state shows the label only if nothing is loaded and the
                // flag is clear, then clears it. Example: with no rows, a pull let go early goes
                // PULL_TO_REFRESH then RESET, so the label reappears.
                if("PULL_TO_REFRESH".equals(state.toString())){
                		my_info.setVisibility(View.GONE);
                }else if("RELEASE_TO_REFRESH".equals(state.toString())){
                	refreshing=true;
                }else{
                	if(!refreshing&&datas.isEmpty()){
              		my_info.setVisibility(View.VISIBLE);
                	}
                	refreshing=false;
                }
            }
        });

		// The loading panel stays up until the first response, success or failure, hides it.
		loading.setVisibility(View.VISIBLE);
		getData();
		
		return view;
	}
	/**
	 * Only stores the values and does not fetch, so it must be called before onCreateView, which
	 * fetches at once.
	 */
	public void setinit(int f_type,int readType){
		this.f_type=f_type;
		this.readType=readType;
	}

	
	@Override
	public void onResume() { 
		super.onResume();
	}

	/***
	 * 获取数据
	 */
	public void getData() {
		my_info.setVisibility(View.GONE);
		AsyncHttpClient client = new AsyncHttpClient();		
		// The query carries the current filter values and page number, so those must be set before
		// this call.
		String url="http://wap2.fundapp.example/WebService/Ashx/Get_ChangeManager.ashx?user_id="+Tools.getencryptId(activity)+"&f_type="+f_type+"&pagenum="+pagenum+"&readType="+readType;
		client.get(url,new AsyncHttpResponseHandler() {
			
			

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {	
				loading.setVisibility(View.GONE);
				String response=new String(responseBody);
				// An empty body or one containing "NoRecord" means there are no more rows. If rows
				// are already shown, this is the end of paging: after 500 ms the indicator stops,
				// a toast appears and pagenum is stepped back. Example: page 3 returns nothing,
				// pagenum goes back to 2, and the next pull-up asks for page 3 again.
				if(response.isEmpty()||response.contains("NoRecord")){
					if(datas.size()>0){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {	
								mListView.onRefreshComplete();
								Toast.makeText(activity, "暂无更多数据!", Toast.LENGTH_SHORT).show();
								pagenum--;
							}
						}, 500);
					}
					else{
						mListView.onRefreshComplete();
					}
				}else{		
					try {
						JSONObject result=new JSONObject(response);
						// Rows are appended, not replaced; clearing for a fresh start happens in
						// onPullDownToRefresh and refreshdata.
						JSONArray data=result.getJSONArray("data");		
						for (int i = 0; i < data.length(); i++) {
							datas.add(data.getJSONObject(i));
						}
						adapter=new myAdapter();
						mListView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{			
						// Placed in finally so the refresh indicator stops even when the JSON
						// fails to parse.
						mListView.onRefreshComplete();
					}	
				}
				if(datas.size()>0){
					my_info.setVisibility(View.GONE);
				}else{
					my_info.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request leaves datas and pagenum as they were and only stops the
				// indicators.
				loading.setVisibility(View.GONE);
				mListView.onRefreshComplete();	
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing before the fetch makes page 1 replace the old rows, and notifying keeps the
		// list from showing stale rows while the request runs.
		datas.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		pagenum=1;
		getData();
	}
	public void Refresh(){
		// Puts the list into the refreshing state in code; the library then calls
		// onPullDownToRefresh, which reloads page 1.
		mListView.setRefreshing();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pagenum++;
		getData();
	}
	
	/**
	 * Kept in a field so itemsOnClick can dismiss the popup it belongs to.
	 */
	SelectDetailPoP pop;

	public void showPOP(){
		pop=new SelectDetailPoP(activity, itemsOnClick);
		pop.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER,0, 0);
	}

	/**
	 * Reads currData, which the row click sets before showPOP. If a key is missing, the strings
	 * not yet read stay empty and the chosen screen still opens.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		
		public void onClick(View v) {
			pop.dismiss();
			String f_name = "";
			String f_jysdm = "";
			String type = "";
			try {
				f_name=currData.getString("f_name");
				f_jysdm=currData.getString("f_jysdm");
				type=currData.getString("f_0030");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (v.getId()){
				case R.id.fund_detail://查看详情
					toFund_BaseInfo(f_name, f_jysdm, type);
					break;
				case R.id.user_detail://查看个人资料
					Intent intent=new Intent(activity,PublicWebView.class);
					intent.putExtra("acc_userid",Tools.getUserId(activity));
					intent.putExtra("jjdm", f_jysdm);
					intent.putExtra("name", 89);
					intent.putExtra("haveinterface", true);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.in, R.anim.out);
					break;
				default:
					break;
				}		
			}
	};
	/**
	 * The row most recently tapped, set by the row click handler.
	 */
	private JSONObject currData;
	public void toFund_BaseInfo(String f_name,String f_jysdm,String type){
		
		Intent intent=new Intent(activity,Fund_BaseInfo.class);
		
		intent.putExtra("type", type);
		intent.putExtra("f_name",f_name);
		intent.putExtra("f_jysdm",f_jysdm);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in, R.anim.out);			
	}
	public class myAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if(convertView==null){
				hold=new ViewHold();
				convertView=activity.getLayoutInflater().inflate(R.layout.hrl_page_item, null);
				hold.f_date=(TextView) convertView.findViewById(R.id.f_date);
				hold.f_jysdm=(TextView) convertView.findViewById(R.id.f_jysdm);
				hold.f_name=(TextView) convertView.findViewById(R.id.f_name);
				hold.f_type=(TextView) convertView.findViewById(R.id.f_type);
				hold.message=(TextView) convertView.findViewById(R.id.message);				
				hold.f_manager=(TextView) convertView.findViewById(R.id.f_manager);
				hold.item=(LinearLayout) convertView.findViewById(R.id.item);
				hold.share=(ImageView) convertView.findViewById(R.id.share);
				convertView.setTag(hold);
			}
			else{
				hold=(ViewHold) convertView.getTag();
			}
			JSONObject data=datas.get(position);
			try {
				hold.f_date.setText(Tools.formatDate(data.getString("f_date")));
				hold.f_jysdm.setText("("+data.getString("f_jysdm")+")");
				// Styling and listeners are set on every bind because recycled views keep the
				// previous row's settings.
				hold.f_name.setMaxLines(2);
				hold.f_name.setEllipsize(TruncateAt.END);
				hold.f_name.setText(data.getString("f_name"));
				// The row JSON is tagged on the name view, and the name view is tagged on the item
				// and share views. Click handlers therefore reach the JSON through two getTag
				// calls and also get the TextView that read() restyles.
				hold.f_name.setTag(data);
				if(readType==1){
					hold.f_name.setTextColor(Color.rgb(165, 165, 165));
				}else{
					hold.f_name.getPaint().setFakeBoldText(true);
					hold.f_name.setTextColor(Color.rgb(55, 55, 55));
				}
				
				hold.item.setTag(hold.f_name);
				hold.item.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						TextView tv=(TextView) v.getTag();
						JSONObject data=(JSONObject) tv.getTag();
						currData=data;
						try {
							// Rows with a positive count open the popup; all others go straight to
							// the fund info screen. Afterwards, an unread row (f_readstatus 0) is
							// reported, sending "1" when f_type contains "上" and "0" otherwise.
							if(data.getInt("counts")>0){
								showPOP();
							}else{
								toFund_BaseInfo(data.getString("f_name"), data.getString("f_jysdm"), data.getString("f_0030"));
							}
							if(data.getInt("f_readstatus")==0){
								read(data.getString("f_jysdm"), data.getString("f_date"),data.getString("f_type").contains("上")?"1":"0" , tv);	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				hold.f_type.setText(data.getString("f_type"));
				hold.f_manager.setText(data.getString("f_manager"));
				// The count badge is shown only for positive counts, so a recycled view never
				// shows an old badge.
				if(data.getInt("counts")>0){
					hold.message.setVisibility(View.VISIBLE);
					hold.message.setText(data.getInt("counts")+"");
				}else{
					hold.message.setVisibility(View.GONE);
					hold.message.setText(0+"");
				}
				
				hold.share.setTag(hold.f_name);
				hold.share.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						TextView tv=(TextView) v.getTag();
						JSONObject data=(JSONObject) tv.getTag();
						Intent intent=new Intent(activity,share_edit.class);
						intent.putExtra("Type","hr");
						try {
							intent.putExtra("num",data.getInt("counts")+"");
							intent.putExtra("f_jysdm",data.getString("f_jysdm"));
							intent.putExtra("f_jjmc",data.getString("f_name"));
							intent.putExtra("khmc",data.getString("f_manager"));
							intent.putExtra("syl",Tools.formatDate(data.getString("f_date")));
							intent.putExtra("state", data.getString("f_type"));											
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.in, R.anim.out);								
							// Sharing an unread record also marks it read, using the same rule as
							// the row click.
							if(data.getInt("f_readstatus")==0){
								read(data.getString("f_jysdm"), data.getString("f_date"), data.getString("f_type").contains("上")?"1":"0",tv);	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			return convertView;
		}
		
	}
	
	 class ViewHold{
		 private TextView f_date,f_jysdm,f_name,f_type,message,f_manager;
		 private LinearLayout item;
		private ImageView share;
	}

	/**
	 * Resets the filters and the page, then fetches again; unlike setinit, it needs the view to
	 * exist, because getData touches my_info.
	 */
	public void refreshdata(int f_type,int readType){
		this.readType=readType;
		this.f_type=f_type;
		this.pagenum=1;
		datas.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		getData();
	}
	/**
	 * Sends the mark-read request for one record. On a body containing "success", it removes the
	 * bold and greys the given TextView. A failure is ignored, so the row keeps its unread style.
	 */
	public void read(String f_jysdm,String f_date,String f_type,final TextView fundname){
		AsyncHttpClient client = new AsyncHttpClient();		
		String url="http://wap2.fundapp.example/WebService/JsonData/Account/UpdateTipFundManager.aspx?user_id="
				+Tools.getencryptId(activity)+"&f_jysdm="+f_jysdm+"&f_date="+f_date+"&f_type="+f_type+"&isBd=1";
		client.get(url,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {	
				String response=new String(responseBody);
				if(response.contains("success")){
					fundname.getPaint().setFakeBoldText(false);
					fundname.setTextColor(Color.rgb(134, 134, 134));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}
}
