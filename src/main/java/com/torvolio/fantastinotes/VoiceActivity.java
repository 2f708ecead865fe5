/*
 * Launches speech recognition when the activity starts. On a successful result it takes the first
 * match, appends it with a date and time stamp to a text file in the external storage DCIM folder,
 * and posts an ongoing notification with that text which opens MainActivity. The activity sets no
 * layout and finishes after any result.
 */
package com.torvolio.fantastinotes;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.support.v4.app.NotificationCompat;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class VoiceActivity extends Activity {
	private static final int VR_REQUEST = 999;
	private static final int VOICE_RECOGNITION_REQUEST_CODE=1001;
	NotificationManager manage;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before recognition starts, so it is ready when onActivityResult calls note().
		manage = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Must come before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		doVoiceAction();
	}
	
    private void doVoiceAction(){
    	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    	intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Listening for note...");
    	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    	// Up to ten candidates are requested, but only the first is used.
    	intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
    	this.startActivityForResult(intent, VR_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
    	// A cancelled recognition, or a result for another request code, closes the activity
    	// without writing or notifying.
    	if (requestCode == VR_REQUEST && resultCode == Activity.RESULT_OK){
    		ArrayList<String>suggestedWords=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    		appendFile("Voice Notes: ", "", suggestedWords.get(0));
    		note(suggestedWords.get(0));
    		finish();
    	}
    	else finish();
    	}
    
    private void appendFile(String source, String location, String body){
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so January's 0 is written as 1.
		int month = cal.get(Calendar.MONTH) + 1;
		String date = month + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
		DateFormat tf = DateFormat.getTimeInstance();
		tf.setTimeZone(TimeZone.getDefault());
		String stamp = tf.format(new Date());
		File f = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()+"/DCIM/FantastiNotes.txt");
		FileOutputStream fos;
		try {
			// Opening in append mode keeps earlier notes, so each call adds a record to the end of
			// the file.
			fos = new FileOutputStream (f, true);
			PrintStream writer=new PrintStream(fos);
			// Each record is a blank line, then the source and M/D/YYYY date, then "Time: " with
			// the stamp and location, then the recognized text.
			writer.print ("\n\n"+source + date+"\nTime: "+stamp+ location +"\n"+ body);
			writer.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    private void note(String content){
		// NID is 1 to 99 (KEY_NID 0 is no note) and is used as both the notification id and the
		// PendingIntent request code; the ids are taken in turn, so an id comes back only after 98
		// other voice notes.
		int NID=MainActivity.nextNid(this, 1);
		Intent intent = new Intent(getBaseContext(), MainActivity.class);
		intent.putExtra("KEY_NID", NID);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// A distinct request code per note gives a separate PendingIntent, so each one keeps its
		// own KEY_NID extra.
		PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), NID, intent, Intent.FILL_IN_SOURCE_BOUNDS);
		//Builds an ongoing notification showing the recognized voice note
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("FantastiNotes: New Voice Note")
		.setWhen(System.currentTimeMillis())
		.setContentText(content)
		.setContentIntent(pIntent)
		.setOngoing(true)
		.setSmallIcon(R.drawable.ic_launcher)
		.setTicker("New Note");

		Notification notf = builder.build();
		// Posting under an id that is still showing replaces that notification.
		manage.notify(NID, notf);
	}
}
