/*
 * Overrides the parent's onUpdateData completely, so only this cancel-labelled entry is published.
 * Tapping it opens MainActivity with KEY_NID set to -2 instead of -1.
 */
package com.torvolio.fantastinotes;

import android.content.Intent;

import com.google.android.apps.dashclock.api.ExtensionData;

public class DashExtensionCancel extends DashExtension
{

	@Override
	protected void onUpdateData(int reason)  
	{
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("KEY_NID", -2);
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

		ExtensionData exData = new ExtensionData();

		exData.visible(true)
			  .icon(R.drawable.ic_launcher)
			  .status("Cancel All Notes")
			  .expandedTitle("Fantastinotes")
			  .expandedBody("New Voice Note")
			  .clickIntent(i);
		publishUpdate(exData);
	}
}
