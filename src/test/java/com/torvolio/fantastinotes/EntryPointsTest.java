/*
 * Checks the ways into the app other than its own screens: text shared to IntentNote, a voice note
 * started through MainActivity and VoiceActivity, and the two DashClock extensions driven through
 * DashClockHost. Each path is followed to the notification it posts, the intent behind that
 * notification, what it appends to the history file and whether the starting activity finishes.
 */
package com.torvolio.fantastinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.google.android.apps.dashclock.api.ExtensionData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class EntryPointsTest extends NotesTestBase {
	/**
	 * Sends ACTION_SEND with the subject Reading, as another app sharing text would, and returns
	 * the IntentNote activity after setup has run it.
	 */
	static Activity share(String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Reading").putExtra(Intent.EXTRA_TEXT, text);
		return Robolectric.buildActivity(IntentNote.class, send).setup().get();
	}

	/**
	 * Notification ids fall in 99-slot bands per note kind: a check from 400 accepts 400 to 498,
	 * and one from 1 accepts 1 to 99.
	 */
	static void assertNid(Intent intent, int from) {
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		int nid = intent.getIntExtra(MainActivity.KEY_NID, -1);
		assertTrue(nid >= from && nid <= from + 98);
	}

	@Test
	public void sharedUrlBecomesBrowserNote() throws Exception {
		// Only the URL token becomes the content intent's data, cut at the space before the
		// trailing word.
		Activity activity = share("see this\nhttp://example.org/page more");
		Notification n = only();
		assertTrue(ongoing(n));
		assertEquals("FantastiNotes: Browser Note", title(n));
		assertEquals("http://example.org/page", saved(n.contentIntent).getDataString());
		assertEquals("Cancel", n.actions[0].title);
		assertNid(saved(n.actions[0].actionIntent), 400);
		// No MainActivity has run in this test, so the file holds the appended entry alone, with
		// no header line before it.
		assertTrue(read(history()).matches("\n\nBrowser Note: " + DATED + "\nSubject: Reading\nURL: http://example.org/page"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sharedTextBecomesNoteTitledWithSubject() throws Exception {
		Activity activity = share("chapter 3");
		Notification n = only();
		assertTrue(ongoing(n));
		assertEquals("Reading", title(n));
		assertNid(saved(n.contentIntent), 400);
		assertTrue(read(history()).matches("\n\nBrowser Note: " + DATED + "\nSubject: Reading\nText: chapter 3"));
		assertTrue(activity.isFinishing());

		// Cleared first so only() sees just the second share's note; this intent has no type and
		// no subject, and the expected text is the shared text followed by the app name.
		manager.cancelAll();
		Robolectric.buildActivity(IntentNote.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "page 9")).setup();
		assertEquals("page 9 FantastiNotes", text(only()));
	}

	/** Starts VoiceActivity as MainActivity does for KEY_NID -1 and answers its recognizer request. */
	static Activity voice(int result, Intent answer) {
		// A KEY_NID of -1 makes MainActivity forward to VoiceActivity rather than ask about a
		// note; that forward is what started holds.
		MainActivity main = main(new Intent().putExtra(MainActivity.KEY_NID, -1)).get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(VoiceActivity.class.getName(), started.getComponent().getClassName());
		Activity voice = Robolectric.buildActivity(VoiceActivity.class, started).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(voice).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// Delivers the result as the recognizer would, and idle lets the posting run before the
		// caller checks notifications.
		shadowOf(voice).receiveResult(asked.intent, result, answer);
		idle();
		return voice;
	}

	@Test
	public void voiceAnswerBecomesNoteWithFirstPhrase() throws Exception {
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("feed the cat", "feed the hat")));
		Activity voice = voice(Activity.RESULT_OK, answer);
		Notification n = only();
		assertEquals("feed the cat", text(n));
		assertNid(saved(n.contentIntent), 1);
		assertTrue(read(history()).matches(HEADER + "\n\nVoice Notes: " + DATED + "\nfeed the cat"));
		assertTrue(voice.isFinishing());
	}

	@Test
	public void voiceCancelledWritesNothing() throws Exception {
		Activity voice = voice(Activity.RESULT_CANCELED, null);
		assertTrue(posted().isEmpty());
		// The header is present because voice started MainActivity, which writes it on a first
		// start.
		assertEquals(HEADER, read(history()));
		assertTrue(voice.isFinishing());
	}

	@Test
	public void voiceExtensionOpensVoiceActivity() throws Exception {
		ExtensionData data = DashClockHost.update(DashExtension.class);
		assertEquals("New Voice Note", data.status());
		Intent next = shadowOf(DashClockHost.click(data)).getNextStartedActivity();
		assertEquals(VoiceActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void cancelExtensionAsksAndCancelsAllNotes() throws Exception {
		// These are posted straight to the manager, not through the app, so the confirmation must
		// also clear notifications the app did not make.
		manager.notify(1, new Notification());
		manager.notify(2, new Notification());
		ExtensionData data = DashClockHost.update(DashExtensionCancel.class);
		assertEquals("Cancel All Notes", data.status());
		DashClockHost.click(data);
		answerYes("Delete All Notes?");
		assertTrue(posted().isEmpty());
	}
}
