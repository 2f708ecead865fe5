/*
 * Screen that turns a typed place name and a note body into an ongoing notification that opens a
 * map at the chosen spot. onClick checks the input and airplane mode, asks the Geocoder for up to
 * five matches, and hands them to createListDialog, which lists them in a dialog. Picking one
 * calls note, which builds a geo URI and posts the notification with a Cancel action back to
 * MainActivity. appendFile then logs the note to the shared history file. init must run, through
 * onCreateView, before any of this, because it creates the geocoder and the services.
 */
package com.torvolio.fantastinotes;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LocationFragment extends Fragment implements View.OnClickListener
{
	Button currentLocation, createNote, clearText;
	View layout;
	EditText street, body;
	Address finalAddress;
	Geocoder mGeocoder;
	Spinner spinStates;
	LocationManager locationManager;
	NotificationManager manage;
	LinearLayout ll;
	int current = 0;
	
	public LocationFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        layout = inflater.inflate(R.layout.fragment_location, container, false);
        init();
        
        return layout;
	}
	
	private void init()
	{
		// Locale.US fixes the language of the returned address fields, whatever the device locale
		// is.
		mGeocoder = new Geocoder(getActivity(), Locale.US);
		ll = (LinearLayout)layout.findViewById(R.id.linear_layout);
		createNote = (Button)layout.findViewById(R.id.bCreateGeoNote);
		createNote.setOnClickListener(this);
		clearText = (Button)layout.findViewById(R.id.bClear_GeoNote);
		clearText.setOnClickListener(this);
		street = (EditText)layout.findViewById(R.id.etStreet);
		body = (EditText)layout.findViewById(R.id.etGeoNoteBody);
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		manage = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.bClear_GeoNote:
				body.setText("");
				street.setText("");
				break;
			case R.id.bCreateGeoNote:
				// An empty place name does nothing. With airplane mode on, only the toast below
				// appears.
				if(!street.getText().toString().equals("") && !isAirplaneModeOn(getActivity()))
				{
					// From Android 13 on, the geocoder answers through a listener
					if(Build.VERSION.SDK_INT >= 33)
					{
						// The listener may be called off the main thread, so the dialog is built
						// through runOnUiThread. The break leaves the switch, which skips the
						// blocking call below.
						mGeocoder.getFromLocationName(street.getText().toString(), 5, new Geocoder.GeocodeListener()
						{
							@Override
							public void onGeocode(final List<Address> found)
							{
								getActivity().runOnUiThread(new Runnable()
								{
									public void run()
									{
										createListDialog(found);
									}
								});
							}
						});
						break;
					}
					List<Address> locations = null;
					try 
					{
						// On older versions the lookup blocks the calling thread until results
						// come back. An IOException leaves locations null, so no dialog opens.
						locations = mGeocoder.getFromLocationName(street.getText().toString(), 5);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					
					// The geocoder lookup may have failed
					if(locations != null)
					{
						createListDialog(locations);
					}
					
				}
				else if(isAirplaneModeOn(getActivity()))
				{
					Toast.makeText(getActivity(), "No Network Connectivity. Turn off Airplane mode", Toast.LENGTH_LONG).show();
				}
				
				break;
		}
	}
	
	/**
	 * An empty list still opens the dialog, just with no rows to pick.
	 */
	public void createListDialog(final List<Address> addresses)
	{
		final ArrayList<String> stringList;
		final Dialog dlg = new Dialog(getActivity());
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_list, null, false);
		
		ListView l = (ListView)v.findViewById(R.id.listView1);
		
		stringList = new ArrayList<String>();
		
		int max = addresses.size();
		
		for(int i = 0; i < max; ++i)
		{
			Address current = addresses.get(i);
			
			StringBuilder sb = new StringBuilder();
			
			// Each row is the feature name, a line break, then the street and state when present.
			// For example, feature 12, thoroughfare Main St and admin area Ohio give 12, a new
			// line, then Main St Ohio.
			sb.append(current.getFeatureName());
			sb.append("\n");
			if(current.getThoroughfare() != null)
			{
				sb.append(current.getThoroughfare());
			}
			if(current.getAdminArea() != null)
			{
				sb.append(" " + current.getAdminArea());
			}
			
			
			stringList.add(sb.toString());
		}

		ArrayAdapter<String> adapt = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, stringList);
		l.setAdapter(adapt);
		
		l.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				finalAddress = addresses.get(position);
				// The arguments go longitude first, matching the parameter order of note.
				note(addresses.get(position).getLongitude(),addresses.get(position).getLatitude(), body.getText().toString(), street.getText().toString());
				// The dialog closes and both fields clear only after the note is posted.
				dlg.cancel();
				street.setText("");
				body.setText("");
			}
		});
		
		dlg.setContentView(v);
		dlg.setTitle("Select Location");
		dlg.show();
	}
	
	private void note(Double lng, Double lat, String body, String address)
	{	
		final int NID = MainActivity.nextNid(getActivity(), 300);
		// The geo URI puts latitude before longitude, and the query repeats the point with the
		// body as its label, so the map shows a pin named after the note. Uri.encode escapes the
		// body but leaves spaces as they are. For example, latitude 40.5, longitude -3.25 and body
		// Buy milk give geo:40.5,-3.25?q=40.5,-3.25 (Buy milk).
		String mUri = "geo:"+lat+","+lng+"?q="+lat+","+lng+" ("+Uri.encode(body, " ")+")";
		Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mUri));
		final Intent cancelIntent = new Intent(getActivity(), MainActivity.class);
		cancelIntent.putExtra("KEY_NID", NID);
		
		// The map tap uses request code 0, while the cancel PendingIntent uses the note id, so its
		// KEY_NID extra stays apart from those of other notes.
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, geoIntent, Intent.FILL_IN_SOURCE_BOUNDS);
		PendingIntent cancelPendingIntent = PendingIntent.getActivity(getActivity(), NID, cancelIntent, Intent.FILL_IN_SOURCE_BOUNDS);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity())
		.setOngoing(true)
		.setContentTitle("Location Note set")
		.setTicker("Location Note Set")
		.addAction(R.drawable.clearlight, "Cancel", cancelPendingIntent) 
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentIntent(contentIntent)
		.setContentText(body + " @ " + address);
		
		Notification noti = builder.build();
		manage.notify(NID, noti);
		
		appendFile("Location Notes: ", address, body);
	}
	
	private void appendFile(String source, String address, String body)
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
			// Entries are appended after a blank line to the same DCIM file the other note screens
			// use. The date is month/day/year, with the zero-based month shifted up by one.
			p.print("\n\n" + source + date + "\n" + "Time: " + time  + "\nLocation: " + address + "\n" + body);
			p.close();
			f.close();
			Crouton.makeText(getActivity(), "Saved to History", Style.INFO).show();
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

	public boolean isAirplaneModeOn(Context c)
	{
		// Reads the system setting directly with a default of 0, so a missing value counts as off.
		return Settings.System.getInt(c.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
}
