/*
 * Turns text typed in the body field into a system notification, either pinned (ongoing) or
 * dismissable, through button clicks or the left Alt and Ctrl keys. Both paths lead to note(),
 * which builds a notification that opens MainActivity with the notification id as an extra. Pinned
 * notes are also appended as a timestamped entry to FantastiNotes.txt under DCIM, the same file
 * Settings rewrites when history is cleared. Views and the NotificationManager are looked up once
 * in init().
 */
package com.torvolio.fantastinotes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class QuickFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
	Button pinned, notPinned, clear;
	EditText body;
	int count = 0;
	String  KEY_NID = "KEY_NID";
	NotificationManager manage;
	View layout;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// layout must be assigned before init() runs, because every view lookup there goes through
		// it.
		layout = inflater.inflate(R.layout.fragment_fast, container, false);
		init();
		return layout;
	}
	
	private void init(){
		clear = (Button) layout.findViewById(R.id.bClearQuickText);
		clear.setOnClickListener(this);
		
		pinned = (Button) layout.findViewById(R.id.bPinned);
		pinned.setOnClickListener(this);
		// Only the two note buttons get the key listener, so the Alt and Ctrl shortcuts in onKey
		// work only while one of them has focus.
		pinned.setOnKeyListener(this);
        
        notPinned = (Button) layout.findViewById(R.id.bNotPinned);
		notPinned.setOnClickListener(this);   
		notPinned.setOnKeyListener(this);
        
		body = (EditText) layout.findViewById(R.id.etBody_fast);
		manage = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
	 	case R.id.bClearQuickText:
	 		body.setText("");
	 		break;
	 	case R.id.bPinned:
	 		// Blank text is ignored, so clicks never post an empty note; the field is cleared only
	 		// after a note is made.
	 		if(!body.getText().toString().equals("")){
	 			note(body.getText().toString(),true);
	 			body.setText("");
	 		}
	 		break;
	 	case R.id.bNotPinned:
	 		if(!body.getText().toString().equals("")){
	 			note(body.getText().toString(),false);
	 			body.setText("");
	 		}
	 		break;
	 	default:
	 		break;
	 	}
	}
	
	private void appendFile(String source, String body){        
        Calendar cal = Calendar.getInstance();
        
        // Calendar.MONTH counts from 0, so the +1 turns a March value of 2 into 3 in this
        // month/day/year string.
        String date = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR);
        DateFormat df = DateFormat.getTimeInstance();
        df.setTimeZone(TimeZone.getDefault()); 
        String time=df.format(new Date());
        
        File appendDCIM = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/FantastiNotes.txt");

        try {
            // Opening with append set to true adds the entry after the existing history. On
            // failure the exception is only printed and the Crouton is not shown.
            FileOutputStream f = new FileOutputStream(appendDCIM, true);
            PrintStream p = new PrintStream(f);
            p.print("\n\n"+source+date+"\nTime: "+time+"\n"+body);
            count++;
            
            p.close();
            f.close();
            Crouton.makeText(getActivity(), "Saved to History", Style.INFO).show();
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	private void note(String body, boolean pinned){
		int NID = MainActivity.nextNid(getActivity(), 200);
		
		Intent i=new Intent(getActivity(), MainActivity.class);
		i.putExtra(KEY_NID, NID);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The notification id doubles as the request code, so each note gets its own PendingIntent
		// and keeps its own KEY_NID extra.
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), NID, i, Intent.FILL_IN_SOURCE_BOUNDS);

		// The note text is used as the title, and setOngoing(pinned) stops a pinned note from
		// being swiped away.
		Notification noti = new NotificationCompat.Builder(getActivity())
						.setContentText("•FantastiNotes: New Note")
						.setContentIntent(contentIntent)
						.setTicker("FantastiNotes: New Quick Note")
	                    .setContentTitle(body)
	                    .setSmallIcon(R.drawable.ic_launcher)
	                    .setOngoing(pinned)
	                    .build();
		
			// Only pinned notes go to history. The Empty Note text is reached through the key
			// shortcuts, which do not check for blank input.
			if(pinned){
				if(!body.equals("")){
					appendFile("Quick Note: ", body);
				}
				else{
					appendFile("Quick Note: ", "Empty Note");
				}
			}  
			
			manage.notify(NID, noti);  
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { 
		// A press sends a key-down and a key-up: the note is made once, on the key-up
		if (event.getAction() != KeyEvent.ACTION_UP)
			return false;
		switch (keyCode){
		// Left Alt posts an unpinned note and left Ctrl a pinned one. Returning false lets the key
		// event go on to other handlers.
		case KeyEvent.KEYCODE_ALT_LEFT:
 	 		note(body.getText().toString(),false);
 	 		body.setText("");
 	 		break;
	 	case KeyEvent.KEYCODE_CTRL_LEFT:
	 		note(body.getText().toString(),true);
	 		body.setText("");
	 		break;
	 }
		return false;
	}
}
