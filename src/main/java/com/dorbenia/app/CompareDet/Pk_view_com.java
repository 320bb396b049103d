/*
 * Shows a fund comparison page: the activity loads a bundled HTML page into a WebView and drives
 * it with a JavaScript call built from seven string extras of the launching Intent. onCreate
 * stores the extras in fields, so compareScript can rebuild the same call when the pop-up menu's
 * refresh item is picked. The back key and the back button both finish the activity with the same
 * transition, and the menu's home item picks its target from the login extra. Page start and end
 * are reported to the analytics service from onResume and onPause.
 */
package com.dorbenia.app.CompareDet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;

public class Pk_view_com extends Activity{
	private WebView webView;
	private MyPopWindow pop;
	private int[] menuItems;
	/**
	 * Filled once in onCreate from the extras CompareNum, f1, f2, f3, dt1, dt2 and option; any
	 * missing extra stays null.
	 */
	String CompareNum,fundCode1,fundCode2,fundCode3,startDate,endDate,option;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_fund_attention_list);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("基金比较");
        webView = (WebView)findViewById(R.id.webView);  
        Intent intent = getIntent();
         CompareNum = intent.getStringExtra("CompareNum");
         fundCode1 = intent.getStringExtra("f1");
         fundCode2 = intent.getStringExtra("f2");
         fundCode3 = intent.getStringExtra("f3");
         startDate = intent.getStringExtra("dt1");
         endDate= intent.getStringExtra("dt2");
         option =intent.getStringExtra("option");
        String url="file:///android_asset/FundCompareDet.html";
        // The script built from the stored fields is handed to Tools.initWeb together with the
        // page URL.
        Tools.initWeb(this, webView, url, compareScript(), true);

    }

    /**
     * Passes the seven stored values, each quoted by jsString, in a fixed order: compare number,
     * three fund codes, start date, end date, option.
     */
    private String compareScript() {
        return "javascript:BindCompareDet(" + jsString(CompareNum) + "," + jsString(fundCode1) + ","
                + jsString(fundCode2) + "," + jsString(fundCode3) + "," + jsString(startDate) + ","
                + jsString(endDate) + "," + jsString(option) + ")";
    }

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }
    
    public void search(View view){
		Intent i=new Intent(this,FundSearch.class);
		startActivity(i);
		overridePendingTransition(R.anim.in,R.anim.out);
	}
    
    @Override
	protected void onResume() {

		super.onResume();
		StatService.onPageStart(this, "基金比较");
	}

	@Override
	protected void onPause() {

		super.onPause();
		StatService.onPageEnd(this, "基金比较");
	}  
	
	public void back(View v){
    	finish();
		overridePendingTransition(R.anim.in, R.anim.out);
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		 int action = event.getAction();  
	     int keyCode = event.getKeyCode();  
	     // Back is always consumed because true is returned; only the first down event finishes
	     // the activity, so key repeats and the up event do nothing more.
	     if(keyCode == KeyEvent.KEYCODE_BACK){  
	         if(action == KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
	        	 back(null);
	         }
	     }else{
	    	 ret = super.dispatchKeyEvent(event);
	     }
		return ret;
	}
	
	public void moreFunctions(View view) {
		menuItems = new int[] { 1, 2 };
		pop = new MyPopWindow(this, itemsOnClick, menuItems);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}
    
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The pop-up is dismissed before any item is handled, including ids that match no
			// case.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				Intent intent;
				// A missing login extra defaults to false, which sends the user to the login
				// screen.
				if (getIntent().getBooleanExtra("login", false))
					intent = new Intent(Pk_view_com.this, LoginedMain.class);
				else
					intent = new Intent(Pk_view_com.this,
							Dorbenia_App_Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;

			case R.id.refresh:
				// Re-runs the comparison call with the values captured in onCreate rather than
				// loading the page again.
				webView.loadUrl(compareScript());
				break;

			default:
				break;
			}
		}
	};
}
