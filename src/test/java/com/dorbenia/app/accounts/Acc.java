package com.dorbenia.app.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbenia.app.TestSupport;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the account tests share: a tall screen, rows found by their text. */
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

	/** Answers the latest alert dialog with its positive button. */
	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
