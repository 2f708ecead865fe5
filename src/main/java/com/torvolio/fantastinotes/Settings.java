/*
 * Applies the saved theme and stores the default-tab and theme choices from two spinners in the
 * default SharedPreferences. It also offers Dropbox log-out, note-history clearing, rating and
 * sharing. Every preference write goes through the one editor created in onCreate and is committed
 * at once. Clearing history rewrites FantastiNotes.txt under DCIM with only a header; this is the
 * file QuickFragment appends pinned notes to. The two confirmation dialogs change nothing unless
 * Yes is pressed.
 */
package com.torvolio.fantastinotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Settings extends Activity implements View.OnClickListener{
	Button evernote, clearHistory, rate, share, deauth;
	Spinner defaultTab, setTheme;
	CheckBox syncNote, syncClose;
	SharedPreferences getPrefs;
    /**
     * One editor from getPrefs is kept for the whole activity and shared by both spinner listeners
     * and the log-out dialog.
     */
    SharedPreferences.Editor editPrefs;
    public static final String KEY_SYNC_NOTE = "KEY_SYNC_NOTE";
    public static final String KEY_SYNC_CLOSE = "KEY_SYNC_CLOSE";
	static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    

	@Override
    protected void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
    	
    	getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editPrefs = getPrefs.edit();
		
		// The theme must be set before setContentView so the layout inflates with it, so a new
		// choice shows only the next time onCreate runs. A stored value outside 0 to 5 leaves the
		// manifest theme in place.
		switch (getPrefs.getInt("THEME_SELECTION", 0)) { 
		case 0: this.setTheme(R.style.AppTheme);
		break;
		case 1: this.setTheme(android.R.style.Theme_Holo_Light);
		break;
		case 2: this.setTheme(android.R.style.Theme_Holo);
		break;
		case 3: this.setTheme(R.style.AppThemeGreen);
		break;
		case 4: this.setTheme(R.style.Theme_red_theme);
		break; 
		case 5: this.setTheme(R.style.Theme_yellow_theme);
		break;
		}
    	setContentView(R.layout.settings);
    	init();
    }
    
    private void init(){
    	deauth = (Button) findViewById(R.id.bDeauthorizeDropbox);
    	deauth.setOnClickListener(this);
    	share = (Button) findViewById(R.id.bShare);
    	share.setOnClickListener(this);
    	rate = (Button) findViewById(R.id.bRate);
    	rate.setOnClickListener(this);
    	clearHistory = (Button) findViewById(R.id.bClearNoteHistory);
    	clearHistory.setOnClickListener(this);
    	
    	defaultTab = (Spinner) findViewById(R.id.spinDefFrag);

        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // List order fixes the stored DEFAULT_TAB value: 0 is Quick Notes, 1 is Detail Notes and 2
        // is Location Notes.
        list.add("Quick Notes");
        list.add("Detail Notes");
        list.add("Location Notes");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        defaultTab.setAdapter(dataAdapter);
        
        defaultTab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// commit() writes synchronously, so the choice is saved before the user can leave
				// the screen.
				editPrefs.putInt("DEFAULT_TAB", position);
				editPrefs.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {			
			}
        	
        });
        
        setTheme = (Spinner) findViewById(R.id.spinTheme);
        List<String> listTheme = new ArrayList<String>();
        // Positions 0 to 2 here match cases 0 to 2 of the theme switch in onCreate: the app theme,
        // Holo Light and Holo.
        listTheme.add("Default Theme");
        listTheme.add("Light Theme");
        listTheme.add("Dark Theme");
        ArrayAdapter<String> dataAdapterTheme = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, listTheme);
        dataAdapterTheme.setDropDownViewResource(android.R.layout.simple_list_item_1);
        setTheme.setAdapter(dataAdapterTheme);
        
        setTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				editPrefs.putInt("THEME_SELECTION", position);
				editPrefs.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {		
			}
        	
        });

        
        // Saved positions are restored after the listeners are attached, and a missing key falls
        // back to position 0.
        defaultTab.setSelection(getPrefs.getInt("DEFAULT_TAB", 0));
        setTheme.setSelection(getPrefs.getInt("THEME_SELECTION", 0));
    }
    
	
	public void onClick(View view) {
		 switch (view.getId()) {
		 case R.id.bDeauthorizeDropbox:
			 deauthDialog();
			 break;
		 case R.id.bClearNoteHistory:
			 clearHistoryDialog();
			 break;
		 case R.id.bRate:
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 // The market scheme needs an app-store app to handle it. Without one, startActivity
			 // throws and a toast is shown instead.
			 intent.setData(Uri.parse("market://details?id=com.torvolio.fantastinotes"));
			 try {
				 startActivity(intent);
			 } catch (ActivityNotFoundException e) {
				 Toast.makeText(this, "No app store found", Toast.LENGTH_LONG).show();
			 }
			 break;
		 case R.id.bShare:
			 try{
			 Intent i = new Intent(Intent.ACTION_SEND);
		        i.setType("text/plain");
		        i.putExtra(Intent.EXTRA_SUBJECT, "Check out FantastiNotes!");
		        String sAux = "\nFantastiNotes: Notes, made Fantastic!\n\n";
		        sAux = sAux + "https://play.google.com/store/apps/details?id=com.torvolio.fantastinotes \n\n";
		        i.putExtra(Intent.EXTRA_TEXT, sAux);
		        // createChooser lets the user pick any app that accepts plain-text ACTION_SEND,
		        // with the subject and store link filled in.
		        startActivity(Intent.createChooser(i, "Share"));
			 } catch(Exception e) {
				 
			 }
			 break;
		}
	}
    
	private boolean createFile() {
	    File rootsd = null;
		try {
			rootsd = Environment.getExternalStorageDirectory();
			File dcim = new File(rootsd.getAbsolutePath() + "/DCIM/FantastiNotes.txt");
			// FileWriter without append truncates the file, so clearing history replaces every
			// entry with the single header line. If the DCIM folder is missing, the IOException
			// makes this return false.
			FileWriter f = new FileWriter(dcim);
			f.write("FantastiNotes Note History:");
			f.flush();
			f.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
    @SuppressWarnings("unused")
	private boolean isPaid(){
    	PackageManager packageManager = getPackageManager();
    	boolean app_installed = false;
    	try {
    	    packageManager.getPackageInfo("com.fantastinotes_paid", PackageManager.GET_ACTIVITIES);
    	    app_installed = true;
    	}
    	catch (PackageManager.NameNotFoundException e) {
    	    app_installed = false;
    	}
    	return app_installed;
    }
	
    public void onBackPressed() {
        super.onBackPressed();
    }
    
	private void deauthDialog() {
	   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   	
	   	builder.setMessage("This will remove all Dropbox credentials from the device.");
	   	builder.setTitle("Log out of Dropbox?");
	   	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int id) { 
	   			   // Log-out overwrites both stored tokens with "0" rather than removing the keys,
	   			   // and commits both writes together.
	   			   editPrefs.putString("key_token", "0");
	   	    	   editPrefs.putString("secret_token", "0");
	   	    	   editPrefs.commit(); 
	   			   dialog.cancel();
	   	    	}
	   	   });
	   	
	   	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int id) {
	   			dialog.cancel();
	   	    }
	   	  });
	   	
	   	AlertDialog dialog = builder.create();
	   	dialog.show();
}
	
	public void clearHistoryDialog(){
	   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   	
	   	builder.setMessage("All notes will be deleted from History");
	   	builder.setTitle("Clear Note History?");
	   	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int id) {
	   			// The toast reports createFile's result, and the dialog closes either way.
	   			if (createFile())
	   				Toast.makeText(getApplicationContext(), "History Deleted", Toast.LENGTH_LONG).show();
	   			else
	   				Toast.makeText(getApplicationContext(), "History could not be deleted", Toast.LENGTH_LONG).show();
	   	    		dialog.cancel();
	   	    	}
	   	  });
	   	
	   	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int id) {
	   			dialog.cancel();
	   	    }
	   	  }); 
	   	
	   	AlertDialog dialog = builder.create();
	   	dialog.show();
   }
}
