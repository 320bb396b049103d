package com.dorbenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.activity.Login_UI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Helpers the tests share: run the main looper until something happens, start what an Activity started, log in, tap. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper (the app's HTTP callbacks land there) until cond holds or ms pass. */
	public static boolean idleUntil(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next Activity intent that activity started, waiting up to ms. */
	public static Intent nextStarted(Activity activity, long ms) {
		Intent[] found = new Intent[1];
		idleUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null, ms);
		return found[0];
	}

	/** Creates, starts and resumes the Activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static Intent intent(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Logs in as a user does: a data-set user's name and password typed into Login_UI, checked by the server. */
	public static void login(String name, String password) {
		Login_UI ui = launch(intent(Login_UI.class));
		((EditText) ui.findViewById(R.id.et_acount)).setText(name);
		((EditText) ui.findViewById(R.id.et_password)).setText(password);
		ui.findViewById(R.id.login).performClick();
		if (!idleUntil(ui::isFinishing, 5000))
			throw new AssertionError("login of " + name + " failed");
		shadowOf(ui).getNextStartedActivity(); // the home it opens, not opened here
	}

	/** The fund database in place, as the launcher puts it there; the menu key cuts its wait short. */
	public static void fundDb() {
		Dorbenia_App_Splashy splash = Robolectric.buildActivity(Dorbenia_App_Splashy.class).create().get();
		splash.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idleUntil(splash::isFinishing, 5000);
		shadowOf(splash).getNextStartedActivity(); // the screen it opens next, not opened here
	}

	/** The data rows of a pull-to-refresh list (its header and footer rows left out). */
	public static int rows(PullToRefreshListView lv) {
		ListView l = lv.getRefreshableView();
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The view of data row i, as the list binds it. */
	public static View row(PullToRefreshListView lv, int i) {
		ListView l = lv.getRefreshableView();
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/** Taps data row i. */
	public static void click(PullToRefreshListView lv, int i) {
		int p = i + lv.getRefreshableView().getHeaderViewsCount();
		lv.getRefreshableView().performItemClick(row(lv, i), p, p);
	}

	/** A frame: the screen lays out. */
	public static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	/** A finger scrolls the list down by its height, as it was last laid out (while a reply may be on its way). */
	public static void scrollList(PullToRefreshListView lv) {
		ListView l = lv.getRefreshableView();
		l.scrollListBy(l.getHeight());
	}

	/** StubServer.answer(file, text), or its reset() when file is null, on the server the run started (the sandbox has its own copy of the class). */
	public static void stub(String file, String text) throws Exception {
		Class<?> c = Class.forName("stub.server.StubServer", true, ClassLoader.getSystemClassLoader());
		if (file == null)
			c.getMethod("reset").invoke(null);
		else
			c.getMethod("answer", String.class, String.class).invoke(null, file, text);
	}

	/** Clicks the view of the activity whose text is text (the buttons that carry no id). */
	public static void click(Activity a, String text) {
		if (!clickText(a.getWindow().getDecorView(), text))
			throw new AssertionError("nothing shows " + text);
	}

	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Clicks item id of the popup the screen showed last (menu or chooser). */
	public static void popupClick(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The page the screen's WebView loaded, then the script the screen runs once Android reports the page loaded. */
	public static String[] pageAndInit(Activity a) {
		WebView w = a.findViewById(R.id.webView);
		String page = shadowOf(w).getLastLoadedUrl();
		shadowOf(w).getWebViewClient().onPageFinished(w, page);
		return new String[] { page, shadowOf(w).getLastLoadedUrl() };
	}

	public static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", Context.MODE_PRIVATE);
	}

	/** The texts of the shown TextViews under root, one per line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
