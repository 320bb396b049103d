/*
 * Shows details for one item whose code arrives as the "f_jysdm" intent extra, using two
 * asynchronous HTTP GETs started from onCreate. One response fills the header and text fields and
 * builds the share strings. The other splits rate rows by type into two lists, each shown through
 * a SimpleAdapter. Both callbacks write to views looked up in onCreate, so those lookups must come
 * before the requests start. A popup built on demand offers share and home actions, and share
 * reads urlString, Title and Summary, which stay null until the detail response has been parsed.
 */
package com.dorbenia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.util_relistview.MyListView;
import com.dorbenia.app.view.MyPopWindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dorbenia_App_Fund_Det extends Activity {
	private TextView dorbenia_app_titel = null;
	private TextView fund_det_textview_jjmc = null;
	private TextView fund_det_textview_jjdm = null;
	private TextView fund_det_textview_jjgs_c = null;
	private TextView fund_det_textview_tgyh_c = null;
	private TextView fund_det_textview_fxsj_c = null;
	private TextView fund_det_textview_jjjl_c = null;
	private TextView fund_det_textview_shtzz_c = null;
	private TextView fund_det_textview_tjxj_c = null;
	private TextView fund_det_textview_yjjz_c = null;
	private TextView fund_det_textview_gsdh_c = null;
	private TextView fund_det_textview_tzld_c = null;
	private TextView fund_det_textview_dsdp_c = null;
	private MyListView fund_det_listview_rg = null;
	private MyListView fund_det_listview_sh = null;
	/**
	 * Both request URLs are built once in onCreate from the intent extra and never change
	 * afterwards.
	 */
	private String fund_det_Url = "";
	private String fund_det_listView = "";
	/**
	 * Amount and rate lists are filled in step for each matching row, so index i in an amount list
	 * pairs with index i in the matching rate list.
	 */
	private List<String> qdsg_je = null;
	private List<String> qdsg_fl = null;
	private List<String> sh_je = null;
	private List<String> sh_fl = null;
	private String[] sh_je_sz;
	private String[] sh_fl_sz;
	private String[] qdsg_je_sz;
	private String[] qdsg_fl_sz;
	private List<Map<String, Object>> qdsg = null;
	private List<Map<String, Object>> sh = null;
	/**
	 * Replaced by a new popup on every moreFunctions call and dismissed by itemsOnClick before any
	 * action runs.
	 */
	private MyPopWindow pop;//自定义弹窗
	private int[]popItems;
	private ScrollView scrollView;
	private String jjdm;
	private String Title;
	private String Summary;
	private String getjjdm;
	private String urlString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorbenia_app_new_fund_det);
		// The thread policy only logs disk and network access on the main thread, while the VM
		// policy kills the process on a leaked closeable or SQLite object.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog()
				.penaltyDeath().build());
		// If the extra is absent this is null, and string concatenation puts the text "null" into
		// both URLs.
		getjjdm=getIntent().getStringExtra("f_jysdm");
		fund_det_Url= "http://fundsite.example/WebService/JsonData/GetNewFundDet.aspx?"
				+ "f_jysdm="
				+ getjjdm;
		fund_det_listView="http://fundsite.example/WebService/Ashx/Get_NewFundDetRate.ashx?"
				+ "F_Jysdm="
				+ getjjdm;
		//1.标题
		dorbenia_app_titel = (TextView)findViewById(R.id.title);
		fund_det_textview_jjmc = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_jjmc);
		fund_det_textview_jjdm = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_jjdm);
		fund_det_textview_jjgs_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_jjgs_c);
		fund_det_textview_tgyh_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_tgyh_c);
		fund_det_textview_fxsj_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_fxsj_c);
		fund_det_textview_jjjl_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_jjjl_c);
		fund_det_textview_shtzz_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_shtzz_c);
		fund_det_textview_tjxj_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_tjxj_c);
		fund_det_textview_yjjz_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_yjjz_c);
		fund_det_textview_gsdh_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_gsdh_c);
		fund_det_textview_tzld_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_tzld_c);
		fund_det_textview_dsdp_c = (TextView)findViewById(R.id.activity_dorbenia_app_new_fund_det_textview_dsdp_c);
		fund_det_listview_rg = (MyListView)findViewById(R.id.activity_dorbenia_app_new_fund_det_listview_rg);
		fund_det_listview_sh = (MyListView)findViewById(R.id.activity_dorbenia_app_new_fund_det_listview_sh);
		// Every view must be assigned before the two requests below start, because their callbacks
		// write to these fields.
		scrollView = (ScrollView)findViewById(R.id.sc);
		getfund_Det_C();
		getfund_Det_listview();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
	 * returns the collected bytes; read errors propagate to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// 读取输入流的全部字节
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inStream.close();
		return bout.toByteArray();
	}
	/**
	 * Fetches the rate rows and shows them in two lists; the lists are rebuilt from scratch on
	 * every response.
	 */
	public void getfund_Det_listview(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(fund_det_listView,new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JSONArray jsonArray;
				try {
					// A response without a "data" array throws here, so no list gets an adapter,
					// but the scroll below still runs.
					jsonArray = response.getJSONArray("data");
					qdsg_je = new ArrayList<String>(); 
					qdsg_fl = new ArrayList<String>(); 
					sh_fl = new ArrayList<String>();
					sh_je = new ArrayList<String>();
					String type = "前端认购";
					for(int i=0;i<jsonArray.length();i++){
						JSONObject item = jsonArray.getJSONObject(i);
						// This type is compared after trimming both sides, while the second type
						// below is compared against the untrimmed value; rows of any other type
						// are dropped.
						if(item.getString("F_OTYPE").trim().equals(type.trim())){
							qdsg_je.add(item.getString("F_0001"));
							qdsg_fl.add(item.getString("F_0002"));
						}else if(item.getString("F_OTYPE").equals("赎回")){
							sh_fl.add(item.getString("F_0002"));
							sh_je.add(item.getString("F_0001"));
						}
					}	

					// Example: rows typed first-type ("a1","r1"), second-type ("a2","r2") and
					// anything else give qdsg = [{je:a1, fl:r1}] and sh = [{je:a2, fl:r2}], and
					// the third row is ignored.
					qdsg = new ArrayList<Map<String,Object>>();		
					qdsg_je_sz = qdsg_je.toArray(new String[qdsg_je.size()]);
					qdsg_fl_sz = qdsg_fl.toArray(new String[qdsg_fl.size()]);					
					for(int i =0;i<qdsg_je.size();i++){
						Map<String,Object> qdsglist=new HashMap<String,Object>();//实把我们的数据捆绑于Map
						qdsglist.put("je", qdsg_je_sz[i]);
						qdsglist.put("fl", qdsg_fl_sz[i]);		
						qdsg.add(qdsglist);
					}

					sh = new ArrayList<Map<String,Object>>();
					sh_je_sz = sh_je.toArray(new String[sh_je.size()]);
					sh_fl_sz = sh_fl.toArray(new String[sh_fl.size()]);					
					for(int i =0;i<sh_je.size();i++){
						Map<String,Object> shlist=new HashMap<String,Object>();
						shlist.put("fl", sh_fl_sz[i]);       
						shlist.put("je", sh_je_sz[i]);							
						sh.add(shlist);
					}
					// Keys "je" and "fl" map to the amount and rate TextViews of the shared row
					// layout, in the order given.
					final SimpleAdapter simpleAdapter=new SimpleAdapter(Dorbenia_App_Fund_Det.this,qdsg,R.layout.activity_dorbenia_app_new_fund_det_simple_item,
							new String[]{"je","fl"},new int[]{R.id.activity_dorbenia_app_new_fund_det_textview_je_c,R.id.activity_dorbenia_app_new_fund_det_textview_fl_c});		
					fund_det_listview_rg.setAdapter(simpleAdapter);	

					final SimpleAdapter simpleAdapter_sh=new SimpleAdapter(Dorbenia_App_Fund_Det.this,sh,R.layout.activity_dorbenia_app_new_fund_det_simple_item,
							new String[]{"je","fl"},new int[]{R.id.activity_dorbenia_app_new_fund_det_textview_je_c,R.id.activity_dorbenia_app_new_fund_det_textview_fl_c});		
					fund_det_listview_sh.setAdapter(simpleAdapter_sh);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				//滚动到页面顶部
				scrollView.smoothScrollTo(0,0);
			}

		});
	}

	/**
	 * Fills the detail fields; every row in "data" overwrites the same views, so the last row
	 * wins, and an empty array leaves the layout text and jjdm unchanged.
	 */
	public void getfund_Det_C() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(fund_det_Url,
		new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsonArray = response.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i); 
						dorbenia_app_titel.setText(item.getString("F_name"));
						fund_det_textview_jjmc.setText(item.getString("F_name"));
						jjdm=item.getString("F_jysdm");
						fund_det_textview_jjdm.setText(item.getString("F_jysdm") + "(" + item.getString("f_type") + ")");
						fund_det_textview_jjgs_c.setText(item.getString("F_company"));
						fund_det_textview_tgyh_c.setText(item.getString("F_bank"));
						fund_det_textview_fxsj_c.setText(item.getString("f_startdate"));
						fund_det_textview_jjjl_c.setText(item.getString("F_manager"));
						fund_det_textview_shtzz_c.setText(item.getString("F_tzz"));
						fund_det_textview_tjxj_c.setText(item.getString("f_tjxj"));
						fund_det_textview_yjjz_c.setText(item.getString("F_jz"));
						fund_det_textview_gsdh_c.setText(item.getString("F_0018"));
						fund_det_textview_tzld_c.setText(item.getString("F_tzld"));
						fund_det_textview_dsdp_c.setText(item.getString("dpgy"));
					}
					// Built after the loop, so the share link and summary use the last row's code,
					// or "null" when no row has arrived.
					urlString = "http://fundsite.example/Share_NewFund.asp?userid=4&f_jysdm="+jjdm  ;
					Title = "新发基金点评";
					// Reads the name back from the view, so it matches whatever the loop last
					// displayed.
					Summary =  fund_det_textview_jjmc.getText() + "("+jjdm +"),请点击查看！";

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a fresh popup with menu items 1 and 3 each time and shows it at the top of the main
	 * layout.
	 */
	public void moreFunctions(View view){
		//弹窗中显示的菜单项
		popItems = new int[]{
				1,
				3
		};			
		//实例化标题栏弹窗
		pop = new MyPopWindow(this, itemsOnClick,popItems);
		pop.showAtLocation((View) this.findViewById(R.id.main), Gravity.TOP, 0, 0); //设置layout在PopupWindow中显示的位置
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		public void onClick(View v) {
			// Dismissed first so the popup is gone before another activity opens.
			pop.dismiss();
			switch(v.getId())
			{
			case R.id.share:
				// Passes the share strings built by getfund_Det_C; they are null if that response
				// has not been handled yet.
				Intent intent = new Intent(getApplicationContext(), dialog_share.class);
				intent.putExtra("url_message",urlString);
				intent.putExtra("url_Title",Title);
				intent.putExtra("url_Sum",Summary);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;
			case R.id.home:
				Intent intent2 = new Intent(Dorbenia_App_Fund_Det.this,LoginedMain.class);
				overridePendingTransition(R.anim.in, R.anim.out);
				startActivity(intent2);
				// Finishes this activity so it is not left behind LoginedMain.
				finish();		
				break;
			default:
				break;			
			}
		}
	};

	/**
	 * Opens FundSearch without finishing, so returning from search comes back to this page.
	 */
	public void search(View view){
		Intent intent = new Intent(this,
				FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * 页面回退
	 * 
	 * @param v
	 */
	public void back(View v) {
		// The view argument is unused, which lets dispatchKeyEvent call this with null.
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * 截获Back按键,实现平滑退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every back-key event, both down and up, but finishes only on the first down
		// with repeat count 0, so holding the key does not call back repeatedly; all other keys go
		// to the default dispatch.
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					back(null);
				}
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}
