/*
 * Drives each DashClock extension the way its host would and prints the result, so a person can
 * read what a user would see. update builds the extension service and binds it. It registers a
 * host callback that keeps the first published ExtensionData and releases a latch, then requests a
 * manual update and waits. click then launches MainActivity with that data's click intent. main
 * runs both extensions in turn, after creating the DCIM folder the app expects.
 */
package com.torvolio.fantastinotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Stands in for the DashClock app, the host that binds extensions (not served anywhere): binds each
 * extension as the host does, prints what it publishes, then starts its click intent and prints what
 * opens. Run with: mvn -q test -Dtest=DashClockHost
 */
@RunWith(RobolectricTestRunner.class)
public class DashClockHost {
	/** Binds the extension through its IExtension binder and returns the data it publishes. */
	static ExtensionData update(Class<? extends DashClockExtension> extension) throws Exception {
		// The service controller runs onCreate, so the extension is set up before onBind is called
		// on it.
		DashClockExtension service = Robolectric.buildService(extension).create().get();
		IExtension binder = IExtension.Stub
				.asInterface(service.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
		// A one-element array is used because the anonymous callback can only write through
		// effectively final locals; the latch keeps update waiting until the first publish
		// arrives.
		final ExtensionData[] published = new ExtensionData[1];
		final CountDownLatch latch = new CountDownLatch(1);
		binder.onInitialize(new IExtensionHost.Stub() {
			public void publishUpdate(ExtensionData data) {
				published[0] = data;
				latch.countDown();
			}

			public void addWatchContentUris(String[] uris) {
			}

			public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
			}

			public void removeAllWatchContentUris() {
			}
		}, false);
		// The extension publishes through the host passed to onInitialize, so that registration
		// has to come before this update request.
		binder.onUpdate(DashClockExtension.UPDATE_REASON_MANUAL);
		// If nothing is published within ten seconds, the wait times out without an error and null
		// is returned, which main would then hit at data.status().
		latch.await(10, TimeUnit.SECONDS);
		return published[0];
	}

	/** Starts the click intent as the host would; returns the activity it opened. */
	static Activity click(ExtensionData data) {
		Activity activity = Robolectric.buildActivity(MainActivity.class, data.clickIntent()).setup().get();
		// Runs posted main-looper work, so whatever the activity starts or shows during startup is
		// in place before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void main() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		for (Class<? extends DashClockExtension> extension : java.util.Arrays.asList(DashExtension.class,
				DashExtensionCancel.class)) {
			ExtensionData data = update(extension);
			System.out.println(extension.getSimpleName() + ": status \"" + data.status() + "\", title \""
					+ data.expandedTitle() + "\", body \"" + data.expandedBody() + "\", click KEY_NID "
					+ data.clickIntent().getIntExtra(MainActivity.KEY_NID, 0));
			Activity opened = click(data);
			// For the voice extension this is the VoiceActivity start; for the cancel extension
			// the latest alert dialog is its confirmation prompt.
			Intent next = shadowOf(opened).getNextStartedActivity();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("  click opened " + opened.getClass().getSimpleName()
					+ (next != null ? ", which started " + next.getComponent().getShortClassName() : "")
					+ (dialog != null ? ", dialog \"" + shadowOf(dialog).getTitle() + "\"" : ""));
		}
	}
}
