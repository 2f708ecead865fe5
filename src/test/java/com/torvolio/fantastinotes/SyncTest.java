/*
 * Checks syncing the history file with Dropbox. Each test points the dropbox.folder property at a
 * temporary folder and runs AsyncTasks inline, so an upload or download has finished when the
 * triggering call returns. link stores tokens, which marks the app as signed in. Without them, the
 * sync item signs in and the tokens are saved on the next resume.
 */
package com.torvolio.fantastinotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SyncTest extends NotesTestBase {
	static final String NOTES = "\n\nQuick Note: 1/2/2026\nTime: 9:00:00 AM\nbuy milk";
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Before
	public void dropbox() {
		System.setProperty("dropbox.folder", server.getRoot().getPath());
		// Runnable::run executes each AsyncTask on the calling thread, so the sync work needs no
		// extra idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void link() {
		prefs.edit().putString("key_token", "key").putString("secret_token", "secret").commit();
	}

	File stored() {
		return new File(server.getRoot(), "Note History.txt");
	}

	@Test
	public void notLinkedSignsInAndStoresTokensOnResume() {
		ActivityController<MainActivity> main = main(null);
		menu(main.get(), R.id.action_sync_dropbox);
		// Until the activity resumes, the tokens stay at their "0" default.
		assertEquals("0", prefs.getString("key_token", "0"));
		main.pause().resume();
		assertNotEquals("0", prefs.getString("key_token", "0"));
		assertNotEquals("0", prefs.getString("secret_token", "0"));
		assertFalse(stored().exists());
	}

	@Test
	public void linkedUploadsHistoryWithNotes() throws Exception {
		link();
		MainActivity activity = start();
		appendHistory(NOTES);
		menu(activity, R.id.action_sync_dropbox);
		// The uploaded file is the whole history: the header plus the entry.
		assertEquals(HEADER + NOTES, read(stored()));
	}

	@Test
	public void linkedWithEmptyHistoryDownloadsStoredFile() throws Exception {
		link();
		DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(
				new AndroidAuthSession(new AppKeyPair("app", "secret"), Session.AccessType.APP_FOLDER));
		// Puts the file on the server first using the same tokens link stores; the local history
		// holds only the header at start, and sync replaces it with the stored copy.
		api.getSession().setAccessTokenPair(new AccessTokenPair("key", "secret"));
		byte[] kept = (HEADER + NOTES).getBytes(StandardCharsets.UTF_8);
		api.putFileOverwrite("/Note History.txt", new ByteArrayInputStream(kept), kept.length, null);
		MainActivity activity = start();
		menu(activity, R.id.action_sync_dropbox);
		assertEquals(HEADER + NOTES, read(history()));
	}

	@Test
	public void syncOnCloseUploadsWhenSet() throws Exception {
		link();
		prefs.edit().putBoolean("SYNC_CLOSE_PREF", true).commit();
		ActivityController<MainActivity> main = main(null);
		appendHistory(NOTES);
		// Closing the activity runs the sync because SYNC_CLOSE_PREF is set; idle flushes anything
		// posted on the way down.
		main.pause().stop().destroy();
		idle();
		assertEquals(HEADER + NOTES, read(stored()));
	}
}
