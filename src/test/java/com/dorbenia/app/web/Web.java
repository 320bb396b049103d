package com.dorbenia.app.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Scanner;

/** What the web tests share: the logged-in user's id, a screen's WebView, the asset pages. */
final class Web {

	/** The id the server gives zhangming (data/users.txt). */
	static final String UID = "7F3A9C21D4E8B605";

	private Web() {
	}

	static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	/** The text of an asset page as the app ships it. */
	static String asset(String url) throws Exception {
		String path = url.substring("file:///android_asset/".length());
		try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(path), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
