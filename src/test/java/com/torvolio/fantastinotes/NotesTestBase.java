/*
 * Shared set-up and helpers for the app's tests. phone runs before each test to create the DCIM
 * folder that holds the history file, drop leftover croutons and fetch the notification manager
 * and the default preferences. The static helpers start MainActivity, type into and click views,
 * run menu items, answer the latest alert dialog, and read notifications and their saved intents.
 * Helpers that act idle the main looper afterwards, so posted work has run before any check.
 */
package com.torvolio.fantastinotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app as a phone would have it: external storage with its DCIM folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class NotesTestBase {
	/**
	 * The history file's first line; a file with no entries reads exactly this.
	 */
	static final String HEADER = "FantastiNotes Note History:";
	/** A history entry's date and time lines. */
	static final String DATED = "\\d+/\\d+/\\d+\nTime: [^\n]+";
	NotificationManager manager;
	SharedPreferences prefs;

	@Before
	public void phone() {
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		// cancelAllCroutons is static, so messages queued by an earlier test are dropped before
		// this one starts.
		Crouton.cancelAllCroutons();
		Context app = RuntimeEnvironment.getApplication();
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	static ActivityController<MainActivity> main(Intent intent) {
		// A null intent gives a plain start; setup carries the activity through create, start and
		// resume.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static MainActivity start() {
		return main(null).get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File history() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/FantastiNotes.txt");
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static void appendHistory(String text) throws IOException {
		Files.write(history().toPath(), text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/** Runs a menu item of the options menu that the activity inflates. */
	static void menu(Activity activity, int id) {
		// A fresh RoboMenu is filled on each call by the activity's own onCreateOptionsMenu, so
		// findItem finds the id only if the activity inflates that item.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog(String title) {
		// Only the most recent alert dialog is examined, and its title must match, so a dialog the
		// previous step failed to open shows up as a mismatch or a null.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void answerYes(String title) {
		answer(dialog(title), DialogInterface.BUTTON_POSITIVE);
	}

	List<Notification> posted() {
		return shadowOf(manager).getAllNotifications();
	}

	Notification only() {
		// Fails unless exactly one notification is posted.
		assertEquals(1, posted().size());
		return posted().get(0);
	}

	static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static boolean ongoing(Notification n) {
		return (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
	}

	static Intent saved(PendingIntent intent) {
		// Returns the intent a PendingIntent wraps, so tests can check where tapping a
		// notification or one of its actions leads.
		return shadowOf(intent).getSavedIntent();
	}

	/**
	 * Depth-first search for a TextView showing exactly this text; it returns true at the first
	 * match.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
