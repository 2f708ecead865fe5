/*
 * Checks the Settings screen, which is always reached from MainActivity's settings menu item.
 * Spinner choices are expected to be saved as integers in the default preferences and to take
 * effect on the next MainActivity start. The buttons clear the history, forget the stored tokens,
 * or start a rate or share intent.
 */
package com.torvolio.fantastinotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends NotesTestBase {
	/** Opens Settings from MainActivity's menu, as the app does. */
	static Settings open() {
		MainActivity main = start();
		menu(main, R.id.action_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	static void choose(Settings settings, int spinner, int position) {
		((Spinner) settings.findViewById(spinner)).setSelection(position);
		// Lets any posted selection callback run before the saved preference is read.
		idle();
	}

	@Test
	public void defaultTabIsSavedAndOpened() {
		choose(open(), R.id.spinDefFrag, 2);
		assertEquals(2, prefs.getInt("DEFAULT_TAB", 0));
		MainActivity main = start();
		assertEquals(2, main.mViewPager.getCurrentItem());
		assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void themeIsSavedAndApplied() {
		choose(open(), R.id.spinTheme, 2);
		assertEquals(2, prefs.getInt("THEME_SELECTION", 0));
		// Theme choice 2 makes the next MainActivity start with Theme_Holo.
		assertEquals(android.R.style.Theme_Holo, (int) shadowOf(start()).callGetThemeResId());
	}

	@Test
	public void clearHistoryLeavesOnlyTheHeader() throws Exception {
		Settings settings = open();
		appendHistory("\n\nQuick Note: 1/2/2026\nTime: 9:00:00 AM\nbuy milk");
		click(settings, R.id.bClearNoteHistory);
		answerYes("Clear Note History?");
		assertEquals(HEADER, read(history()));
	}

	@Test
	public void logOutForgetsDropboxTokens() {
		prefs.edit().putString("key_token", "key").putString("secret_token", "secret").commit();
		click(open(), R.id.bDeauthorizeDropbox);
		answerYes("Log out of Dropbox?");
		// Logging out writes "0" to both tokens rather than removing them.
		assertEquals("0", prefs.getString("key_token", null));
		assertEquals("0", prefs.getString("secret_token", null));
	}

	@Test
	public void rateAndShareStartTheirIntents() {
		Settings settings = open();
		click(settings, R.id.bRate);
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.torvolio.fantastinotes", rate.getDataString());
		click(settings, R.id.bShare);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());

		// From here on, starting an activity that nothing handles throws, so rate falls back to
		// the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(settings, R.id.bRate);
		assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
	}
}
