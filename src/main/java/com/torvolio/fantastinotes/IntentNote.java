/*
 * Activity with no layout that turns text shared by another app into an ongoing notification and a
 * history entry, then finishes. onCreate reads the subject and text extras. Text containing http
 * becomes a browser note: tapping it opens the found link, and its Cancel action opens
 * MainActivity with the note's id. Any other text becomes a plain note that opens MainActivity.
 * Each path logs to the shared history file through appendFile or appendFileText.
 */
package com.torvolio.fantastinotes;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IntentNote extends Activity
{
	NotificationManager manage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		manage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Many apps share text without a subject
		Object objSub = getIntent().getExtras().get(Intent.EXTRA_SUBJECT);
		final String SUBJECT = objSub == null ? "" : objSub.toString();
		
		Object objText = getIntent().getExtras().get(Intent.EXTRA_TEXT);
		final String TEXT = objText.toString();
		
		Notification noti;
		
		// Any text containing http takes the link path, even when the link sits inside longer
		// prose.
		if(TEXT.contains("http"))
		{
			String URL = null;
			String[] words = TEXT.split(" ");
			
			// The outer loop does not stop at a match, so the last word containing http wins, cut
			// at its first line break. For "read httpA then httpB", URL becomes httpB. Because the
			// whole text contains http and the marker holds no space, some word always matches, so
			// URL is never left null here.
			for(String word: words)
			{
				if(word.contains("http"))
				{
					String[] lines = word.split("\n");
					for(String line: lines)
					{
						if(line.contains("http"))
						{
							URL = line;
							break;
						}
					}
				}
			}
			
			int NID = MainActivity.nextNid(this, 400);
			// Tapping the notification opens the URL in whatever app handles ACTION_VIEW, while
			// the Cancel action carries the note id to MainActivity.
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(URL));
			Intent cancelIntent = new Intent(getBaseContext(), MainActivity.class);
			cancelIntent.putExtra("KEY_NID", NID);
			// The note id doubles as the request code, which keeps each note's cancel
			// PendingIntent and its KEY_NID extra separate.
			PendingIntent cancelPendingIntent = PendingIntent.getActivity(this, NID, cancelIntent, Intent.FILL_IN_SOURCE_BOUNDS);
			
			PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, i, 0);
			
			noti = new NotificationCompat.Builder(this)
			.setOngoing(true)
			.setContentTitle("FantastiNotes: Browser Note")
			.setTicker("Browser Note Set")
			.addAction(R.drawable.clearlight, "Cancel", cancelPendingIntent)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(contentIntent)
			.setContentText(SUBJECT)
			.build();
			
			manage.notify(NID, noti);
			
			appendFile(SUBJECT, URL);
			
			// finish runs right after posting, so the activity shows nothing except the toast from
			// the history write.
			IntentNote.this.finish();
		}
		else
		{
			int NID = MainActivity.nextNid(this, 400);
			
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("KEY_NID", NID);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, NID, i, Intent.FILL_IN_SOURCE_BOUNDS);
			
			noti = new NotificationCompat.Builder(this)
									.setContentTitle(SUBJECT)
									.setContentIntent(contentIntent)
									.setTicker("Note Set")
									.setContentText(TEXT + " FantastiNotes")
									.setSmallIcon(R.drawable.ic_launcher)
									.setOngoing(true)
									.build();
			manage.notify(NID, noti);
			appendFileText(SUBJECT, TEXT);
			IntentNote.this.finish();
		}
	}
	
	private void appendFile(String sub, String url)
	{
		Calendar cal = Calendar.getInstance();
		String date = ((cal.get(Calendar.MONTH) + 1)) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
		
		DateFormat df = DateFormat.getTimeInstance();
		df.setTimeZone(TimeZone.getDefault());
		String time = df.format(new Date());
		
		File appendDCIM = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/FantastiNotes.txt");

		try 
		{
			FileOutputStream f = new FileOutputStream(appendDCIM, true);
			PrintStream p = new PrintStream(f);
			// Entries go to the same DCIM file the fragments write to. Each starts after a blank
			// line, with a month/day/year date in which the zero-based month has one added.
			p.print("\n\nBrowser Note: " + date + "\n" + "Time: " + time  + "\nSubject: "+ sub + "\nURL: " + url);
			p.close();
			f.close();
			Toast.makeText(this, "Saved to History", Toast.LENGTH_LONG).show();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void appendFileText(String sub, String body)
	{
		Calendar cal = Calendar.getInstance();
		String date = ((cal.get(Calendar.MONTH) + 1)) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
		
		DateFormat df = DateFormat.getTimeInstance();
		df.setTimeZone(TimeZone.getDefault());
		String time = df.format(new Date());
		
		File appendDCIM = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/FantastiNotes.txt");

		try 
		{
			FileOutputStream f = new FileOutputStream(appendDCIM, true);
			PrintStream p = new PrintStream(f);
			// Plain text entries carry the same Browser Note header as link entries and differ
			// only in the Text line.
			p.print("\n\nBrowser Note: " + date + "\n" + "Time: " + time  + "\nSubject: "+ sub + "\nText: " + body);
			p.close();
			f.close();
			Toast.makeText(this, "Saved to History", Toast.LENGTH_LONG).show();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
