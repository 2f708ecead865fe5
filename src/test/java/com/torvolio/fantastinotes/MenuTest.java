/*
 * Drives each entry of MainActivity's options menu through NotesTestBase.menu and checks its
 * effect. The entries are: confirmation before cancelling all notes, speech results turned into
 * notes, a note at the last network location, the history file opened as text, and the about
 * dialog. Voice and location notes are expected both as notifications and as history entries.
 */
package com.torvolio.fantastinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends NotesTestBase {
	@Test
	public void deleteAllCancelsEveryNoteOnlyOnYes() {
		manager.notify(1, new Notification());
		manager.notify(2, new Notification());
		MainActivity activity = start();
		menu(activity, R.id.action_remove);
		// Answering No keeps both notifications and leaves the activity open.
		answer(dialog("Delete All Notes?"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, posted().size());
		assertFalse(activity.isFinishing());
		menu(activity, R.id.action_remove);
		answerYes("Delete All Notes?");
		assertTrue(posted().isEmpty());
	}

	@Test
	public void voiceResultBecomesNoteAndHistory() throws Exception {
		MainActivity activity = start();
		menu(activity, R.id.action_voice);
		// The voice item asks a recognizer for a result rather than opening a screen, and the test
		// answers that request itself.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("water the plants", "what are the plants")));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		idle();
		Notification n = only();
		assertEquals("FantastiNotes: New Voice Note", title(n));
		assertEquals("water the plants", text(n));
		assertTrue(read(history()).matches(HEADER + "\n\nVoice Notes: " + DATED + "\nwater the plants"));

		// Repeats the same result 98 more times for 99 voice notes in all, the size of one id
		// band, and each must carry a non-zero KEY_NID.
		for (int i = 1; i < 99; i++)
			shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		assertEquals(99, posted().size());
		for (Notification each : posted())
			assertNotEquals(0, saved(each.contentIntent).getIntExtra(MainActivity.KEY_NID, 0));
	}

	@Test
	public void noteHereUsesLastNetworkLocationAndNothingWithoutOne() throws Exception {
		MainActivity activity = start();
		menu(activity, R.id.GeoNoteHere);
		// With no last known location, the item shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.5);
		here.setLongitude(-74.25);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The item reads the network provider's last known location; the history entry then lists
		// longitude before latitude, with the label spelled as the app writes it.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		menu(activity, R.id.GeoNoteHere);
		AlertDialog dialog = dialog("Location Note: Current Location");
		((EditText) dialog.findViewById(R.id.etGeoCurrentText)).setText("parked here");
		answer(dialog, DialogInterface.BUTTON_POSITIVE);
		Notification n = only();
		assertTrue(ongoing(n));
		assertEquals("parked here", text(n));
		assertTrue(read(history()).endsWith("\nLongitude: -74.25\nLattitude: 40.5\nparked here"));
	}

	@Test
	public void historyOpensTheFileAsPlainText() {
		MainActivity activity = start();
		menu(activity, R.id.action_history);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Points straight at the history file under DCIM, typed as plain text.
		assertEquals(Uri.fromFile(history()), view.getData());
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void aboutShowsVersionReleaseAndChanges() {
		MainActivity activity = start();
		menu(activity, R.id.action_about);
		// The message carries the version, release and changes strings from resources, each after
		// its label.
		String message = shadowOf(dialog("About")).getMessage().toString();
		assertTrue(message.contains("Version: " + activity.getString(R.string.app_version)));
		assertTrue(message.contains("Release: " + activity.getString(R.string.app_last_release)));
		assertTrue(message.contains("Changes: " + activity.getString(R.string.app_changes)));
	}
}
