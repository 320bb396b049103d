package com.dorbenia.app.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;

import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/** What the account tests share: a tall screen, rows found by their text, the e-mail a page sends. */
final class Acc {

	private Acc() {
	}

	/** Tall enough for every list row to be laid out. */
	static final String TALL = "w400dp-h2400dp";

	/** The id the server gives zhangming (data/users.txt). */
	static final String ZHANG = "7F3A9C21D4E8B605";

	/** Waits until the activity shows text. */
	static boolean shows(Activity a, String text) {
		return TestSupport.idleUntil(() -> TestSupport.texts(a.getWindow().getDecorView()).contains(text), 5000);
	}

	/** The row of the list whose texts contain text, or null. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (TestSupport.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** Clicks the row as a tap on it would. */
	static void tap(ListView list, String text) {
		View row = row(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The innermost list under root that shows text. */
	static ListView listWith(View root, String text) {
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = listWith(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return root instanceof ListView && row((ListView) root, text) != null ? (ListView) root : null;
	}

	/** Lays the list out again at its size, as the next frame would (while an answer is still on its way). */
	static void relayout(View v) {
		v.requestLayout();
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** A layout pass that moves the list a pixel down, its size unchanged (so not measured again), as when a view above it grows. */
	static void shift(View v) {
		v.layout(v.getLeft(), v.getTop() + 1, v.getRight(), v.getBottom() + 1);
	}

	/** Answers the latest alert dialog with its positive button. */
	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens the e-mail page an item started and fetches its address as the WebView would: {the page, the e-mail it left in the outbox}. */
	static String[] mail(Intent mail) throws Exception {
		Activity page = TestSupport.launch(mail);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		Path outbox = Files.createDirectories(Paths.get(System.getProperty("build.dir", "target"), "outbox"));
		List<Path> before = Files.list(outbox).collect(Collectors.toList());
		String answer = new String(new URL(URI.create(url).toASCIIString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		List<Path> sent = Files.list(outbox).filter(f -> !before.contains(f)).collect(Collectors.toList());
		org.junit.Assert.assertEquals(1, sent.size());
		return new String[] { answer, Files.readString(sent.get(0)) };
	}
}
