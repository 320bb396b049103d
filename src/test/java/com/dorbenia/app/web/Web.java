package com.dorbenia.app.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorbenia.app.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/** What the web tests share: the fund database the start screen installs, the page loads of a WebView. */
final class Web {

	static final String UID = "7F3A9C21D4E8B605";

	private Web() {
	}

	/** Installs the bundled fund database as the start screen does (copy of R.raw.dorbenia). */
	static void installDb() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File file = app.getDatabasePath("dorbenia.sqlite");
		file.getParentFile().mkdirs();
		try (InputStream in = app.getResources().openRawResource(R.raw.dorbenia);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[10240];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		}
	}

	static void login() {
		com.dorbenia.app.TestSupport.prefs().edit().putString("id", UID).putString("tempid", UID)
				.putString("encryptId", UID).putString("tempbankName", "北辰银行").commit();
	}

	static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The data rows of a list (its pull-to-refresh header and footer left out). */
	static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	/** The page the screen loaded, then the script it runs once the page has finished loading. */
	static String[] pageAndInit(Activity a, int id) {
		WebView v = a.findViewById(id);
		ShadowWebView w = shadowOf(v);
		String page = w.getLastLoadedUrl();
		w.getWebViewClient().onPageFinished(v, page); // as Android does once the page is in
		return new String[] { page, w.getLastLoadedUrl() };
	}

	/** The text of an asset page as the app ships it. */
	static String asset(String url) throws Exception {
		String path = url.substring("file:///android_asset/".length());
		try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(path), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
