/*
 * Exercises MainActivity's three tabs and the prompt shown when a note's notification is tapped.
 * Each test starts the activity, fills fields and clicks buttons through NotesTestBase. It then
 * checks the posted notifications (title, text, icon, ongoing flag, content intent) and whether a
 * history entry was appended; only pinned notes are expected in the history file. The tap tests
 * reopen MainActivity with a notification's saved intent, where the hundreds of KEY_NID pick the
 * note kind.
 */
package com.torvolio.fantastinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.location.Address;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends NotesTestBase {
	@Test
	public void firstStartShowsThreeTabsAndWritesHistoryHeader() throws Exception {
		ActionBar bar = start().getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Quick", bar.getTabAt(0).getText());
		assertEquals("Detail", bar.getTabAt(1).getText());
		assertEquals("Location", bar.getTabAt(2).getText());
		// A fresh start leaves the history file with the header and no entries.
		assertEquals(HEADER, read(history()));
	}

	@Test
	public void quickPinnedNoteIsOngoingAndSavedToHistory() throws Exception {
		MainActivity activity = start();
		type(activity, R.id.etBody_fast, "buy milk");
		click(activity, R.id.bPinned);
		Notification n = only();
		assertEquals("buy milk", title(n));
		assertTrue(ongoing(n));
		assertTrue(read(history()).matches(HEADER + "\n\nQuick Note: " + DATED + "\nbuy milk"));
		// The confirmation message is found by searching the whole decor view for a TextView with
		// exactly that text.
		assertTrue(shows(activity.getWindow().getDecorView(), "Saved to History"));
	}

	@Test
	public void quickShortcutKeyPostsOneNoteAndEachNoteKeepsItsNotification() throws Exception {
		MainActivity activity = start();
		type(activity, R.id.etBody_fast, "buy milk");
		View pinned = activity.findViewById(R.id.bPinned);
		// One left Ctrl press and release on the pinned button must post exactly one note, not one
		// per key event.
		pinned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
		pinned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
		assertEquals("buy milk", title(only()));
		assertTrue(read(history()).matches(HEADER + "\n\nQuick Note: " + DATED + "\nbuy milk"));
		// Adds 98 unpinned notes to the first, 99 in all, which matches the quick band of 200 to
		// 298; the count shows that no note replaced another.
		for (int i = 1; i < 99; i++) {
			type(activity, R.id.etBody_fast, "note " + i);
			click(activity, R.id.bNotPinned);
		}
		assertEquals(99, posted().size());
	}

	@Test
	public void quickNotPinnedEmptyAndClear() throws Exception {
		MainActivity activity = start();
		type(activity, R.id.etBody_fast, "call back");
		click(activity, R.id.bNotPinned);
		// An unpinned note is posted as dismissable and is not written to history.
		assertFalse(ongoing(only()));
		assertEquals(HEADER, read(history()));
		// Expects this click to post nothing, so the body must be empty by this point, after the
		// unpinned note was posted.
		click(activity, R.id.bPinned);
		assertEquals(1, posted().size());
		type(activity, R.id.etBody_fast, "draft");
		click(activity, R.id.bClearQuickText);
		assertEquals("", activity.<android.widget.EditText>findViewById(R.id.etBody_fast).getText().toString());
	}

	@Test
	public void detailNoteTakesLabelColourAndPinnedGoesToHistory() throws Exception {
		MainActivity activity = start();
		click(activity, R.id.ibRed);
		type(activity, R.id.etSubject, "Dentist");
		type(activity, R.id.etBody, "Tuesday 9am");
		click(activity, R.id.bAddNote);
		Notification n = only();
		assertEquals("Dentist", title(n));
		assertEquals("Tuesday 9am", text(n));
		// The red swatch click set red_2 as the icon; the note is unpinned, so it is neither
		// ongoing nor in history.
		assertEquals(R.drawable.red_2, n.icon);
		assertFalse(ongoing(n));
		assertEquals(HEADER, read(history()));

		manager.cancelAll();
		type(activity, R.id.etSubject, "Dentist");
		type(activity, R.id.etBody, "Tuesday 9am");
		click(activity, R.id.bPinnedNote);
		assertTrue(ongoing(only()));
		// No swatch was clicked for this note, and the icon expected is purple_2.
		assertEquals(R.drawable.purple_2, only().icon);
		assertTrue(read(history()).matches(HEADER + "\n\nDetail Notes: " + DATED + "\nTitle: Dentist\nTuesday 9am"));
	}

	@Test
	public void detailNeedsBothFieldsAndClearResets() throws Exception {
		MainActivity activity = start();
		type(activity, R.id.etSubject, "Dentist");
		// A subject alone, and then a body alone, each fail to post a note, as the check below
		// confirms.
		click(activity, R.id.bAddNote);
		type(activity, R.id.etSubject, "");
		type(activity, R.id.etBody, "Tuesday");
		click(activity, R.id.bPinnedNote);
		assertTrue(posted().isEmpty());
		click(activity, R.id.ibYellow);
		click(activity, R.id.bClear);
		// Clear puts the colour label back to its unchosen text and empties the body.
		assertEquals("Label Color:", activity.<android.widget.TextView>findViewById(R.id.tvColor).getText().toString());
		assertEquals("", activity.<android.widget.TextView>findViewById(R.id.etBody).getText().toString());
	}

	@Test
	public void locationNoteFromPickedAddress() throws Exception {
		MainActivity activity = start();
		// The Location tab's fragment is reached through the pager tag at position 2, so its
		// geocoder can be given a canned result.
		LocationFragment tab = (LocationFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		Address address = new Address(Locale.US);
		address.setFeatureName("1 Main St");
		address.setLatitude(40.5);
		address.setLongitude(-74.25);
		shadowOf(tab.mGeocoder).setFromLocation(Collections.singletonList(address));
		type(activity, R.id.etStreet, "1 Main St");
		type(activity, R.id.etGeoNoteBody, "Buy bread");
		click(activity, R.id.bCreateGeoNote);

		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals("Select Location", shadowOf(list).getTitle());
		ListView addresses = list.findViewById(R.id.listView1);
		// Each list entry is the address's feature name followed by a newline.
		assertEquals("1 Main St\n", addresses.getAdapter().getItem(0));
		addresses.performItemClick(null, 0, 0);
		idle();

		Notification n = only();
		assertTrue(ongoing(n));
		assertEquals("Buy bread @ 1 Main St", text(n));
		Intent geo = saved(n.contentIntent);
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// Latitude 40.5 and longitude -74.25 appear both as the point and as the query, with the
		// note body in parentheses as its label.
		assertEquals("geo:40.5,-74.25?q=40.5,-74.25 (Buy bread)", geo.getDataString());
		assertEquals("Cancel", n.actions[0].title);
		assertTrue(read(history()).matches(HEADER + "\n\nLocation Notes: " + DATED + "\nLocation: 1 Main St\nBuy bread"));
	}

	@Test
	public void locationNoteInAirplaneModeOnlyWarns() {
		// With airplane mode on, the request stops at a toast and no address dialog opens.
		ShadowSettings.setAirplaneMode(true);
		MainActivity activity = start();
		type(activity, R.id.etStreet, "1 Main St");
		click(activity, R.id.bCreateGeoNote);
		assertEquals("No Network Connectivity. Turn off Airplane mode", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void tappedNoteAsksByKindAndCancelsOnlyThatNote() {
		MainActivity activity = start();
		type(activity, R.id.etBody_fast, "buy milk");
		click(activity, R.id.bNotPinned);
		Intent tapped = saved(only().contentIntent);
		int nid = tapped.getIntExtra(MainActivity.KEY_NID, 0);
		// Quick notes take ids from 200 to 298.
		assertTrue(nid >= 200 && nid <= 298);
		// A notification with id 7 from outside the app must survive the cancelling of the tapped
		// note.
		manager.notify(7, new Notification());
		main(tapped);
		answerYes("Delete Quick Note?");
		assertEquals(7, manager.getActiveNotifications()[0].getId());
		assertEquals(1, posted().size());

		String[] kinds = { "Delete Voice Note?", "Delete Note?", "Delete Quick Note?", "Delete Location Note?",
				"Delete Browser Note?" };
		// An id of i*100+5 picks the kind by its hundreds: 5 is voice, 105 detail, 205 quick, 305
		// location and 405 browser. Each case only checks the dialog title.
		for (int i = 0; i < kinds.length; i++) {
			main(new Intent().putExtra(MainActivity.KEY_NID, i * 100 + 5));
			dialog(kinds[i]);
		}
	}

	@Test
	public void firstDetailNoteTappedCancelsOnlyItself() {
		MainActivity activity = start();
		type(activity, R.id.etSubject, "Bills");
		type(activity, R.id.etBody, "Pay rent");
		click(activity, R.id.bAddNote);
		Intent tapped = saved(only().contentIntent);
		// A second notification is posted after the detail note's tap intent is kept, and it must
		// survive that note's cancel.
		type(activity, R.id.etBody_fast, "stay");
		click(activity, R.id.bNotPinned);
		main(tapped);
		answerYes("Delete Note?");
		assertEquals(1, posted().size());
		assertEquals("stay", title(posted().get(0)));
	}
}
