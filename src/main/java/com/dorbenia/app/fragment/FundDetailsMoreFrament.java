/*
 * Hosts one WebView whose page Tools.initWeb sets up from the url and function stored earlier by
 * seturl. refresh, called through Fund_Details_More's listener, loads the stored function string
 * into the same view.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorbenia.app.activity.Fund_Details_More;
import com.dorbenia.app.util.Tools;

public class FundDetailsMoreFrament extends Fragment implements Fund_Details_More.refreshListener{
	private Activity activity;
	private String url;
	private String function;
	private WebView webView;
	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = a;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView=new WebView (activity);
		return webView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the fragment sets the page up again.
		Tools.initWeb(activity, webView,url,function, true);
	}
	public void seturl(String url,String function){
		this.url=url;
		this.function=function;
	}
	@Override
	public void refresh() {
		webView.loadUrl(function);
	}


}
