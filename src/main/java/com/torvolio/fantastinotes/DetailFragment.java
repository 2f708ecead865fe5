/*
 * Screen for writing a titled note that is posted as a status-bar notification, with a label
 * colour that picks the notification's small icon. onCreateView inflates the layout, and init
 * wires every button to onClick. onClick keeps the chosen colour in colorSelect and, on submit,
 * calls note. note posts the notification under an id from MainActivity.nextNid, and for pinned
 * notes appendFile adds an entry to a shared history text file on external storage. After any
 * submit or clear, the form empties and the colour returns to blue.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class DetailFragment extends Fragment  implements View.OnClickListener
{
	EditText title, text;
	Button submit, submitPinned, clear;
	View layout;
	/**
	 * colorSelect holds RED, BLUE, YELLOW or BLACK. BLUE is the default and is restored after
	 * every submit or clear.
	 */
	String colorSelect = "BLUE", KEY_NID = "KEY_NID";
	TextView color;
	ImageButton black, blue, red, yellow;
	/**
	 * These are set in init, so onClick and note depend on onCreateView having run first.
	 */
	NotificationManager manage;
	
	public DetailFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		layout = inflater.inflate(R.layout.fragment_detail, container, false);
		init();
		
		return layout;
	}
	
	private void init()
	{
		manage = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		color = (TextView)layout.findViewById(R.id.tvColor);
		title = (EditText)layout.findViewById(R.id.etSubject);
		text = (EditText)layout.findViewById(R.id.etBody);
		
		yellow = (ImageButton)layout.findViewById(R.id.ibYellow);
		yellow.setOnClickListener(this);
		// The purple button selects BLUE, and BLUE maps to the purple_2 icon in note.
		blue = (ImageButton)layout.findViewById(R.id.ibPurple);
		blue.setOnClickListener(this);
		red = (ImageButton)layout.findViewById(R.id.ibRed);
		red.setOnClickListener(this);
		black = (ImageButton)layout.findViewById(R.id.ibBlack);
		black.setOnClickListener(this);
		
		submit = (Button)layout.findViewById(R.id.bAddNote);
		submit.setOnClickListener(this);
		
		submitPinned = (Button)layout.findViewById(R.id.bPinnedNote);
		submitPinned.setOnClickListener(this);
		
		clear = (Button)layout.findViewById(R.id.bClear);
		clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.bPinnedNote:
				// Both fields must be non-empty. Otherwise the click does nothing and the form is
				// kept as it is.
				if(!title.getText().toString().equals("") && !text.getText().toString().equals(""))
				{
					note(title.getText().toString(), text.getText().toString(), true);
					color.setText("Label Color:");
					title.setText("");
					text.setText("");
					colorSelect = "BLUE";
				}
				break;
			case R.id.bAddNote:
				if(!title.getText().toString().equals("") && !text.getText().toString().equals(""))
				{
					note(title.getText().toString(), text.getText().toString(), false);
					color.setText("Label Color:");
					title.setText("");
					text.setText("");
					colorSelect = "BLUE";
				}
				break;
			case R.id.bClear:
				color.setText("Label Color:");
				title.setText("");
				text.setText("");
				colorSelect = "BLUE";
				break;
			case R.id.ibPurple:
				colorSelect = "BLUE";
				color.setText("Label Color: Blue");
				break;
			case R.id.ibYellow:
				colorSelect = "YELLOW";
				color.setText("Label Color: Yellow");
				break;
			case R.id.ibRed:
				colorSelect = "RED";
				color.setText("Label Color: Red");
				break;
			case R.id.ibBlack:
				colorSelect = "BLACK";
				color.setText("Label Color: Black");
				break;
		}
	}
	
	private void note(String title, String text, boolean pinned)
	{
		// KEY_NID 100 is Delete All: detail notes take 101 to 199
		int NID = MainActivity.nextNid(getActivity(), 101);
		Intent i = new Intent(getActivity(), MainActivity.class);
		// NID is both the notification id and the PendingIntent request code, so each note gets
		// its own PendingIntent. Under a shared code, PendingIntents whose Intents differ only in
		// extras would be treated as one, and the KEY_NID extras would not be kept apart.
		i.putExtra(KEY_NID, NID);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), NID, i, Intent.FILL_IN_SOURCE_BOUNDS);
		
		// Any colorSelect value outside the four names falls back to the purple icon, the same as
		// BLUE.
		int drawableRes;
		if(colorSelect.equals("RED"))
		{
			drawableRes = R.drawable.red_2;
		}
		else if(colorSelect.equals("BLUE"))
		{
			drawableRes = R.drawable.purple_2;
		}
		else if(colorSelect.equals("YELLOW"))
		{
			drawableRes = R.drawable.yellow_2;
		}
		else if(colorSelect.equals("BLACK"))
		{
			drawableRes = R.drawable.black_2;
		}
		else
		{
			drawableRes = R.drawable.purple_2;
		}
		
		// A pinned note is ongoing, so it cannot be swiped away. Only pinned notes are written to
		// history.
		Notification noti = new NotificationCompat.Builder(getActivity())
				.setContentIntent(contentIntent)
				.setOngoing(pinned)
				.setTicker(title)
				.setSmallIcon(drawableRes)
				.setContentTitle(title)
				.setContentText(text)
				.build();
		manage.notify(NID, noti);
		
		if(pinned)
		{
			appendFile("Detail Notes: ", title, text);
		}
	}
	
	private void appendFile(String source, String label, String body)
	{
		// Empty values are replaced with placeholders so every entry keeps both its title line and
		// its body line.
		if(label.equals(""))
		{
			label = "Empty Label";
		}
		
		if(body.equals(""))
		{
			body = "Empty Note";
		}
		
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so March gives 2 and is printed as 3. The date reads
		// month/day/year without zero padding.
		String date = ((cal.get(Calendar.MONTH) + 1)) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);

		DateFormat df = DateFormat.getTimeInstance();
		df.setTimeZone(TimeZone.getDefault());
		String time = df.format(new Date());
		
		File appendDCIM = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/FantastiNotes.txt");

		try 
		{
			// Append mode adds to the history file instead of overwriting it. Each entry starts
			// with two newlines, which leaves a blank line between entries.
			FileOutputStream f = new FileOutputStream(appendDCIM, true);
			PrintStream p = new PrintStream(f);
			p.print("\n\n" + source + date + "\n" + "Time: " + time  + "\nTitle: "+ label + "\n" + body);
			p.close();
			f.close();
			Crouton.makeText(getActivity(), "Saved to History", Style.INFO).show();
		} 
		catch (FileNotFoundException e) 
		{
			// On failure the stack trace is printed and no confirmation appears, but the
			// notification already posted stays.
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
