/*
 * Checks where the launcher splash sends the user, based on the guide_activity flag and the saved
 * id in the my_pref preferences: to the guide on first run, to home when no id is saved, and back
 * to login when one is.
 */
package com.dorbenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorbenia.app.activity.GuidePage;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.LoginedMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashyTest {

	/**
	 * Launches the splash and waits up to 8 s for the intent it starts; null comes back if none
	 * was started in that time.
	 */
	private Intent splashRoute() {
		Dorbenia_App_Splashy splash = TestSupport.launch(TestSupport.intent(Dorbenia_App_Splashy.class));
		return TestSupport.nextStarted(splash, 8000);
	}

	@Test
	public void firstRunOpensGuideOnce() {
		assertEquals(GuidePage.class.getName(), splashRoute().getComponent().getClassName());
		// The splash sets the flag itself, so the guide opens only once.
		assertTrue(TestSupport.prefs().getBoolean("guide_activity", false));
	}

	@Test
	public void noSavedIdOpensHome() {
		TestSupport.prefs().edit().putBoolean("guide_activity", true).commit();
		assertEquals(LoginedMain.class.getName(), splashRoute().getComponent().getClassName());
	}

	@Test
	public void savedIdLogsInAgain() {
		TestSupport.prefs().edit().putBoolean("guide_activity", true).putString("id", "u1").commit();
		Intent next = splashRoute();
		assertEquals(Login_UI.class.getName(), next.getComponent().getClassName());
		// Login_UI gets the saved id and a splashy flag set to true.
		assertEquals("u1", next.getStringExtra("id"));
		assertTrue(next.getBooleanExtra("splashy", false));
	}
}
