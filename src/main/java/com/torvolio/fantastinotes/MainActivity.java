/*
 * Runs the main note screen: it applies the saved theme, builds three swipeable tabs, and handles
 * the notification id carried in the launch intent by opening a confirmation dialog or the voice
 * screen. Voice and location notes are posted as ongoing notifications whose ids come from
 * nextNid, and each note is also appended to a plain-text history file in external storage. That
 * history file is synced with a Dropbox app folder: the access tokens are kept in shared
 * preferences, restored in onCreate and saved in onResume after sign-in. checkSync decides whether
 * to upload the local file with syncTask or download the remote one with downloadTask.
 */
package com.torvolio.fantastinotes;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements
		ActionBar.TabListener {

	Shaker shake;

	// Dropbox
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	/**
	 * Built in onCreate and shared by the menu, onResume and both background tasks; it only works
	 * once a token pair from preferences or from a finished sign-in has been set on its session.
	 */
	private DropboxAPI<AndroidAuthSession> mDBApi;

	static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/**
	 * Request code given to the speech recognizer; onActivityResult acts only on results that
	 * carry this code.
	 */
	private static final int VR_REQUEST = 999;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

	SectionsPagerAdapter mSectionsPagerAdapter;

	LocationManager mLocationManager;
	SharedPreferences prefs;
	/**
	 * One editor reused for all writes; each change is saved by the commit that follows it.
	 */
	SharedPreferences.Editor editPrefs;
	ViewPager mViewPager;
	// Counters
	int count = 0;
	int lastCount = 0;
	Intent gotIntent = getIntent();
	public static final String CHECKBOX_PREF = "SHAKE_PREF";
	/**
	 * Posts and cancels note notifications by id; the ids double as the KEY_NID values that a
	 * tapped notification sends back to onCreate.
	 */
	NotificationManager manage;
	/**
	 * Intent extra holding a notification id: 0 or absent is a plain launch, -1 opens the voice
	 * screen, -2 asks to delete all notes, and 1 to 499 ask to delete one note by kind.
	 */
	public static final String KEY_NID = "KEY_NID";
	public static final String VOICE_TAG = "VOICE_TAG";
	Boolean firstRun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editPrefs = prefs.edit();
		// Absent on the first launch, so it defaults to true; the history file gets its header
		// once and the flag is then stored as false.
		firstRun = prefs.getBoolean("firstRun", true);
		if (firstRun) {
			createFile();
			editPrefs.putBoolean("firstRun", false);
			editPrefs.commit();
		}
		// The theme has to be set before setContentView, or the views are inflated with the
		// manifest theme; any value outside 0 to 5 keeps that theme.
		switch (prefs.getInt("THEME_SELECTION", 0)) {
		case 0:
			setTheme(R.style.AppTheme);
			break;
		case 1:
			setTheme(android.R.style.Theme_Holo_Light);
			break;
		case 2:
			setTheme(android.R.style.Theme_Holo);
			break;
		case 3:
			setTheme(R.style.AppThemeGreen);
			break;
		case 4:
			setTheme(R.style.Theme_red_theme);
			break;
		case 5:
			setTheme(R.style.Theme_yellow_theme);
			break;
		}

		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// If user comes from Notification make it do something
		manage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is sorted into ranges of 100 per kind of note, so the dialog title can name the
		// kind: for example, 305 falls in 300 to 399 and asks to delete a location note.
		Integer NID = getIntent().getIntExtra(KEY_NID, 0);
		if (NID == -1) {
			Intent i = new Intent(this, VoiceActivity.class);
			startActivity(i);
			finish();
		} else if (NID == -2) {
			createDialog_cancel("Delete All Notes?",
					"Are you sure you want to delete all notes?", "", "100");

		} else if (NID >= 0 && NID <= 99) {
			// A plain launch carries no KEY_NID and reads as 0, so 0 must not open a dialog.
			if (NID != 0)
				createDialog_cancel("Delete Voice Note?",
						"Are you sure you want to delete the note?", "",
						NID.toString());
		} else if (NID >= 100 && NID <= 199) {
			createDialog_cancel("Delete Note?",
					"Are you sure you want to delete the note?", "",
					NID.toString());
		} else if (NID >= 200 && NID <= 299) {
			createDialog_cancel("Delete Quick Note?",
					"Are you sure you want to delete the note?", "",
					NID.toString());

		} else if (NID >= 300 && NID <= 399) {
			createDialog_cancel("Delete Location Note?",
					"Are you sure you want to delete the note?", "",
					NID.toString());

		} else if (NID >= 400 && NID <= 499) {
			createDialog_cancel("Delete Browser Note?",
					"Are you sure you want to delete the note?", "",
					NID.toString());

		}

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Create the adapter that will return a fragment for each of the three
		// primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// The pager and the tabs keep each other in step: a swipe selects the tab here, and a tab
		// tap moves the pager in onTabSelected.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});
		// With a limit of 3, all three pages stay alive, so a tab switch never rebuilds a
		// fragment.
		mViewPager.setOffscreenPageLimit(3);
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		// The session is limited to the app folder; a stored token pair, if present, is applied so
		// that a signed-in user skips authentication.
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys,ACCESS_TYPE);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		AccessTokenPair access = getStoredKeys();
		if (access != null)
			mDBApi.getSession().setAccessTokenPair(access);
		// The saved default tab index is used as a page position from 0 to 2.
		mViewPager.setCurrentItem(prefs.getInt("DEFAULT_TAB",0));
	}
	/**
	 * Returns true when the local history holds little more than the header that createFile
	 * writes, which means it should be filled from Dropbox and not uploaded over the remote copy;
	 * a missing file or read error returns false.
	 */
	private boolean checkSync() {
		try {
			File rootsd = Environment.getExternalStorageDirectory();
			File DCIM = new File(rootsd.getAbsolutePath()
					+ "/DCIM/FantastiNotes.txt");
			FileInputStream is = new FileInputStream(DCIM);
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			// One character is read ahead, and each pass counts a character and reads the next, so
			// count ends equal to the file length in characters.
			int isch = bufferedReader.read();
			int count = 0;
			while (isch != -1) {
				   isch = bufferedReader.read();
				   count++;
				}
			bufferedReader.close();
			// The header "FantastiNotes Note History:" is 27 characters, so a file with only the
			// header gives 27 and passes, while any saved note adds at least the two newlines and
			// goes past 28.
			if (count <= 28){
				return true;
			}
					
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Opens the writer without append, so it truncates any existing history down to the header
	 * alone; a failure is only printed.
	 */
	private void createFile() {
		try {
			File rootsd = Environment.getExternalStorageDirectory();
			File DCIM = new File(rootsd.getAbsolutePath()
					+ "/DCIM/FantastiNotes.txt");
			FileWriter out = new FileWriter(DCIM);
			out.write("FantastiNotes Note History:");
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Double lat;
		Double lng;
		switch(item.getItemId()){
		case R.id.action_remove:
			createDialog_cancel("Delete All Notes?",
					"Are you sure you want to delete all notes?", "", "100");
			break;
		case R.id.action_voice:
			doVoiceAction();
			break;
		case R.id.GeoNoteHere:
			// Uses the network provider's cached fix without asking for a new one; when no fix
			// exists the menu item does nothing.
			Location location = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				geoNoteDialog(lng, lat);
			}
			break;
		case R.id.action_history:
			File openFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/FantastiNotes.txt");
			Uri uri = Uri.fromFile(openFile);
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
			myIntent.setDataAndType(uri, "text/plain");
			startActivity(myIntent);
			break;
		case R.id.action_sync_dropbox:
			Boolean evernote_auth = false;
			// "0" marks a token that is not stored; the sign-in flow starts only when both tokens
			// are missing.
			String key_token = prefs.getString("key_token", "0");
			String secret_token = prefs.getString("secret_token", "0");
			if (!evernote_auth) {
				if (key_token.equals("0") && secret_token.equals("0")) {
					mDBApi.getSession().startAuthentication(MainActivity.this);
				} else {
					
					// A near-empty local history is replaced by the remote copy; otherwise the
					// local file is pushed over the remote one.
					if(checkSync()){
						File DCIM = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/DCIM/FantastiNotes.txt");
						String[] params = { "/Note History.txt", DCIM.toString() };
						new downloadTask().execute(params);
						Crouton.makeText(this, "Syncing...", Style.INFO).show();
					}else{
						new syncTask().execute();
						Crouton.makeText(this, "Syncing...", Style.INFO).show();
					}
						

				}
			}
			break;
		case R.id.action_settings:
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
			break;
		case R.id.action_about:
			this.about_dialog();
			break;
		}
		return true;
	}

	/**
	 * Appends one entry as a blank line, then source and date, then "Time: " with the time, then
	 * the location text, then the body on its own line; callers pass location starting with a
	 * newline or as an empty string.
	 */
	private void appendFile(String source, String location, String body) {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to give a month from 1 to 12.
		String date = (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR);
		DateFormat df = DateFormat.getTimeInstance();
		df.setTimeZone(TimeZone.getDefault());
		String time = df.format(new Date());
		File appendDCIM = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/FantastiNotes.txt");
		try {
			// The true flag opens the file for appending, so earlier entries and the header are
			// kept.
			FileOutputStream f = new FileOutputStream(appendDCIM, true);
			PrintStream p = new PrintStream(f);
			p.print("\n\n" + source + date + "\n" + "Time: " + time + location
					+ "\n" + body);
			p.close();
			f.close();

			Crouton.makeText(this, "Saved to History", Style.INFO).show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the message from the version, last release and changes strings in resources, plus
	 * credit lines, with a single Cancel button.
	 */
	private void about_dialog() {
		final String changes = getResources().getString(R.string.app_changes);
		final String last_release = getResources()
				.getString(R.string.app_last_release);
		final String version = getResources()
				.getString(R.string.app_version);

		String message = "Created by " + "Sam Rivera" + "\nVersion: "
				+ version + "\nRelease: " + last_release + "\nChanges: "
				+ changes + "\n\nIcon created by Alex Morgan";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("About").setMessage(message);
		// Add the buttons
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog about_dialog = builder.create();
		about_dialog.show();

	}

	/**
	 * The id travels as a String and is parsed again when Yes is tapped; Yes cancels the matching
	 * notification or notifications, then closes the activity.
	 */
	private void createDialog_cancel(String title, String message, String detail,
			final String NID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message + "\n" + detail);
		builder.setTitle(title);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 100 cancels every notification from this app, -1 resets the history
						// file, and any other value cancels only the notification with that id.
						if (Integer.parseInt(NID) == 100) {
							manage.cancelAll();
						} else if (Integer.parseInt(NID) == -1) {
							createFile();
							Crouton.makeText(MainActivity.this,
									"History Deleted", Style.ALERT).show();
						} else {
							manage.cancel(Integer.parseInt(NID));
						}
						dialog.cancel();
						// Closing after Yes sends the user back to where the notification was
						// tapped, not onto the tabs.
						finish();
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Only a note's or an extension's tap opened the activity for this dialog
						if (getIntent().getIntExtra(KEY_NID, 0) != 0)
							finish();
					}

				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows the note editor for the current position; the coordinates are captured as finals for
	 * the Create Note handler.
	 */
	private void geoNoteDialog(final Double lng, final Double lat) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.geodialog, null, false);
		final EditText note = (EditText) v
				.findViewById(R.id.etGeoCurrentText);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v)
				.setTitle("Location Note: Current Location")
				.setPositiveButton("Create Note",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// The note is posted first and then written to history, both with
								// the text as typed, which may be empty.
								createGeoNote(lng, lat, note.getText()
										.toString());
								appendFile(
										"Location Note: ",
										"\nLongitude: " + String.valueOf(lng)
												+ "\nLattitude: "
												+ String.valueOf(lat), note
												.getText().toString());
								dialog.cancel();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}

						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Asks the platform recognizer for free-form speech; the outcome arrives in onActivityResult
	 * under VR_REQUEST.
	 */
	private void doVoiceAction() {
		Intent listenIntent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		listenIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass()
				.getPackage().getName());
		listenIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Listening for note...");
		listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Up to 10 guesses may come back, but only the first, the most likely one, is used.
		listenIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
		startActivityForResult(listenIntent, VR_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VR_REQUEST && resultCode == RESULT_OK) {
			// store the returned word list as an ArrayList
			ArrayList<String> suggestedWords = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The top guess goes to the history file and is also posted as a notification.
			appendFile("Voice Notes: ", "", suggestedWords.get(0));
			note(suggestedWords.get(0));
			// The activity closes once the note is posted, so a voice note needs no further taps.
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Sync on close runs only when the user turned it on in settings.
		if (prefs.getBoolean("SYNC_CLOSE_PREF", false)) {
			String key_token = prefs.getString("key_token", "0");
			String secret_token = prefs.getString("secret_token", "0");
			// Uploads only with both tokens stored and a history longer than the header; every
			// other case, including no stored tokens, starts the download.
			if (!key_token.equals("0") && !secret_token.equals("0")
					&& !checkSync()) {
				new syncTask().execute();
				Crouton.makeText(this, "Syncing..", Style.INFO).show();
			} else {
				File DCIM = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/DCIM/FantastiNotes.txt");
				String[] params = { "/Note History.txt", DCIM.toString() };
				new downloadTask().execute(params);
				Crouton.makeText(this, "Syncing..", Style.INFO).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewPager.setCurrentItem(prefs.getInt("DEFAULT_TAB",0));
		// After startAuthentication the user returns here; a finished sign-in is completed and its
		// token pair saved so that onCreate can restore it on the next start.
		if (mDBApi.getSession().authenticationSuccessful()) {
			try {
				mDBApi.getSession().finishAuthentication();
				AccessTokenPair tokens = mDBApi.getSession()
						.getAccessTokenPair();
				storeKeys(tokens.key, tokens.secret);
			} catch (IllegalStateException e) {
				Log.i("DbAuthLog", "Error authenticating", e);
			}
		}

	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Saves the token pair under the keys that getStoredKeys, the sync menu item and onDestroy
	 * read.
	 */
	private void storeKeys(String key, String secret) {
		editPrefs.putString("key_token", key);
		editPrefs.putString("secret_token", secret);
		editPrefs.commit();
	}

	/**
	 * Returns null unless both tokens are stored, that is, unless neither one holds the "0"
	 * default.
	 */
	private AccessTokenPair getStoredKeys() {
		String key_token = prefs.getString("key_token", "0");
		String secret_token = prefs.getString("secret_token", "0");
		if (!key_token.equals("0") && !secret_token.equals("0")) {
			return new AccessTokenPair(key_token, secret_token);
		} else {
			return null;
		}
	}

	/**
	 * Uploads the local history file in the background to a fixed path in the app folder,
	 * overwriting the remote copy; errors are only logged.
	 */
	public class syncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... nothing) {
			FileInputStream inputStream = null;
			try {
				File rootsd = Environment.getExternalStorageDirectory();
				File DCIM = new File(rootsd.getAbsolutePath()
						+ "/DCIM/FantastiNotes.txt");
				inputStream = new FileInputStream(DCIM);
				// The file length is read before the upload starts, so the stream and the size
				// given agree as long as the file does not change during the upload.
				mDBApi.putFileOverwrite("/Note History.txt", inputStream,
						DCIM.length(), null);
			} catch (DropboxUnlinkedException e) {
				Log.e("DbExampleLog", "User has unlinked.");
			} catch (DropboxException e) {
				Log.e("DbExampleLog", "Something went wrong while uploading.");
			} catch (FileNotFoundException e) {
				Log.e("DbExampleLog", "File not found.");
			} finally {
				// The stream is closed in finally so that it is released on every path, including
				// the caught Dropbox errors.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Downloads in the background: params[0] is the Dropbox path and params[1] the local file
	 * path, which is overwritten with the remote content.
	 */
	public class downloadTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String dbPath = params[0];
			File localFile = new File(params[1]);

			BufferedInputStream inputStream = null;
			BufferedOutputStream outputStream = null;

			try {
				// The metadata lookup is made on the fixed history path to get its current
				// revision, which then selects the exact version to stream.
				DropboxAPI.Entry existingEntry = mDBApi.metadata(
						"/Note History.txt", 1, null, false, null);
				DropboxAPI.DropboxInputStream fd = mDBApi.getFileStream(dbPath,
						existingEntry.rev);
				inputStream = new BufferedInputStream(fd);
				outputStream = new BufferedOutputStream(
						new FileOutputStream(localFile));
				byte[] buffer = new byte[4096];
				int read;
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				while ((read = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, read);
				}
			} catch (DropboxException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed on its own, so a failure closing the output still lets the
				// input close.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Gives a kind of note its 99 ids from first on in turn, kept across starts, so that a new note
	 * replaces no note shown but one made 99 notes before.
	 */
	static int nextNid(Context context, int first) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Example: with first 300 and a stored 98, this returns 398 and stores 0, so the next
		// location note gets 300 again.
		int next = prefs.getInt("NID_" + first, 0);
		prefs.edit().putInt("NID_" + first, (next + 1) % 99).commit();
		return first + next;
	}

	private void note(String content) {
		// KEY_NID 0 is no note: voice notes take 1 to 99
		final int NID = nextNid(this, 1);
		// Tapping the notification reopens this activity with the note's id, which leads onCreate
		// to ask whether to delete it.
		Intent i = new Intent(getBaseContext(), MainActivity.class);
		i.putExtra(KEY_NID, NID);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The request code is the note id, so each notification gets its own PendingIntent; extras
		// alone do not tell PendingIntents apart, and each note keeps its own id.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), NID, i, Intent.FILL_IN_SOURCE_BOUNDS);

		Notification noti = new NotificationCompat.Builder(this)
				.setContentTitle("FantastiNotes: New Voice Note")
				.setWhen(System.currentTimeMillis()).setContentText(content)
				.setContentIntent(contentIntent).setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher).setTicker("New Note")
				.build();
		manage.notify(NID, noti);
	}

	private void createGeoNote(Double lng, Double lat, String body) {
		// Location notes take ids 300 to 398, the range that onCreate treats as location notes.
		final int NID = nextNid(this, 300);
		// Builds a geo URI centred on the point, with a query that places a labelled marker;
		// Uri.encode keeps spaces as they are and escapes the rest of the body.
		String mUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng
				+ " (" + Uri.encode(body, " ") + ")";
		Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(mUri));
		Intent cancelIntent = new Intent(getBaseContext(), MainActivity.class);
		cancelIntent.putExtra(KEY_NID, NID);
		// Tapping the notification body opens the location in a maps app.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				geoIntent, Intent.FILL_IN_SOURCE_BOUNDS);
		// The Cancel action reopens this activity with the note id, and keying the PendingIntent
		// by that id keeps each note's extra apart.
		PendingIntent cancelPendingIntent = PendingIntent.getActivity(this,
				NID, cancelIntent, Intent.FILL_IN_SOURCE_BOUNDS);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setOngoing(true).setContentTitle("Location Note set")
				.setTicker("Location Note Set")
				.addAction(R.drawable.clearlight, "Cancel", cancelPendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(contentIntent).setContentText(body);
		Notification noti = builder.build();
		manage.notify(NID, noti);
	}

	/**
	 * Moves the pager to the tapped tab; the pager listener in onCreate covers the opposite
	 * direction.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Maps pager positions 0 to 2 to the Quick, Detail and Location fragments; their order also
	 * fixes the meaning of the saved default tab index.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position outside 0 to 2 returns null; getCount keeps the pager within that
			// range.
			Fragment returnable = null;
			switch (position) {
			case 0:
				returnable = new QuickFragment();
				break;
			case 1:
				returnable = new DetailFragment();
				break;
			case 2:
				returnable = new LocationFragment();
				break;
			}

			return returnable;
		}

		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same positions as getItem and label the tabs that onCreate adds.
			String returnable = null;
			switch (position) {
			case 0:
				returnable = "Quick";
				break;
			case 1:
				returnable = "Detail";
				break;
			case 2:
				returnable = "Location";
				break;
			}
			return returnable;
		}
	}
}
