/*
 * Launches the app the way the home screen would and prints the first screen as text. The launch
 * intent comes from the package manager, so the activity started is whichever one the manifest
 * marks as launcher. The test then prints the title and each action bar tab, marking the one
 * shown, followed by the view tree of the selected page's fragment.
 */
package com.torvolio.fantastinotes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: does the host's part, launching the launcher activity that the manifest declares
 * on a phone whose external storage has its DCIM folder, and prints what the screen shows.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void main() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws here if the launcher component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ActionBar bar = activity.getActionBar();
		System.out.println(activity.getTitle());
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println("Tab " + bar.getTabAt(i).getText()
					+ (i == bar.getSelectedNavigationIndex() ? " (shown)" : ""));
		// The selected page's fragment is found by this tag, built from the pager id and the page
		// position; MainActivityTest finds the Location tab at position 2 the same way.
		String tag = "android:switcher:" + R.id.pager + ":" + bar.getSelectedNavigationIndex();
		print(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView(), "  ");
	}

	/**
	 * Prints depth-first, adding two spaces per level; a view without an id prints no name, and
	 * every TextView subclass, such as buttons and edit fields, prints its text and any hint.
	 */
	static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = "";
		if (view instanceof TextView) {
			TextView field = (TextView) view;
			text = " \"" + field.getText() + "\"" + (field.getHint() != null ? " hint \"" + field.getHint() + "\"" : "");
		}
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
