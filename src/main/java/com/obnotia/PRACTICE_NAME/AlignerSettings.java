/*
 * Edits the reminder settings of one aligner record, chosen by the "alignerCurrent" intent extra,
 * and schedules its change alarms. onCreate loads that record and the account's record for the
 * other arch, fills four spinners and a date button from the stored values, and wires the
 * listeners. Each spinner pick or date choice reloads the record, changes one field, recomputes
 * nextChange when interval, start date and current aligner are all positive, and saves at once.
 * Save validates through alignerIsValid, then either opens the next aligner's screen or rebuilds
 * alarms for every aligner of the account. The static helpers share one PendingIntent scheme:
 * request code alignerID plus a data URI "<alignerID>-<n>" with n from 1 to 3.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.ArrayList;
import java.util.Calendar;

public class AlignerSettings extends MainActivity
{
	public static final String tag = "AlignerSettings";
	
	/**
	 * List IDs are matched against the integer parsed from each spinner's tag in selectListener
	 * and then against listID in selectValue; a tag holding any other number changes no field.
	 */
	public final int LIST_TOTAL = 1;
	public final int LIST_INTERVAL = 2;
	public final int LIST_ALERT = 3;
	public final int LIST_CURRENT = 4;
	public final int LIST_START = 5;
	
	
	
	public final OnClickListener saveListener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			// The record is reloaded from the database instead of being read from the screen,
			// because every spinner and date change has already been saved by the time Save is
			// pressed.
			AlignerDB db = new AlignerDB(AlignerSettings.this);
			db.open();
			int curAligner = getIntent().getIntExtra("alignerCurrent", 0);
			AlignerItem current = db.selectAlignerWithID(curAligner);
			db.close();
			
			// An empty string means every check passed; any other text is the message of the first
			// failed check and stops the save here.
			String error = alignerIsValid(current);
			if(!error.equals("")) {
				showAlert(error);
				return;
			}
			
			// With a queued next aligner the user is sent on to its settings screen and no alarms
			// are touched yet; its result comes back through onActivityResult.
			int alignerNext = getIntent().getIntExtra("alignerNext", 0);
			if(alignerNext > 0) {
				Intent i = new Intent(getApplicationContext(), AlignerSettings.class);
				i.putExtra("alignerCurrent", alignerNext);
				i.putExtra("accountID", myAccount.getID());
				startActivityForResult(i, App.MAIN_MENU_CODE);
				return;
			} 
			
			//check if any aligner timers have not been set
			db = new AlignerDB(AlignerSettings.this);
			db.open();
			ArrayList<AlignerItem> aligners = db.selectAlignersForAccount(myAccount.getID());
			db.close();
			
			// A timer counts as set only when its first alarm's PendingIntent already exists, so a
			// single aligner without one sends the user back to AlignerBegin instead of scheduling
			// anything.
			boolean allTimersAreSet = true;
			for(int i = 0; i < aligners.size(); i++) {
				if(!alignerTimerIsSet(AlignerSettings.this, aligners.get(i)))
					allTimersAreSet = false;
			}
			Log.d(tag, "all aligners set: " + allTimersAreSet);
			
			//if all aligners are set
			if(allTimersAreSet) {
				//...set all timers
				for(int i = 0; i < aligners.size(); i++) {
					// For each aligner, nextChange is recomputed from the stored start date and
					// interval, old alarms are cancelled, and three new ones are scheduled; the
					// recomputed value lives only in this in-memory item and is not written back
					// by this loop.
					updateNextChangeDate(aligners.get(i));
					cancelAlignerTimer(AlignerSettings.this, aligners.get(i));
					setAlignerTimer(AlignerSettings.this, aligners.get(i));
				}
			
				// FINISH_RESULT makes a calling AlignerSettings finish as well in its
				// onActivityResult, so the whole chain of settings screens closes.
				setResult(App.FINISH_RESULT);
				finish();
			} else {
				//...go back to aligner begin so user can enter more
				Intent i = new Intent(getApplicationContext(), AlignerBegin.class);
				i.putExtra("accountID", myAccount.getID());
				i.putExtra("alignerListOpen", getIntent().getBooleanExtra("alignerListOpen", false));
				startActivityForResult(i, App.MAIN_MENU_CODE);
			}
		}
	};
	
	
	
	public final OnClickListener addListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			//get current aligner
			int curAligner = getIntent().getIntExtra("alignerCurrent", 0);
			
			// Creates a record for the opposite arch: a current arch of 2 gives a new arch 1
			// record, and any other arch gives arch 2. The value returned by addAligner is passed
			// on as the new screen's alignerCurrent, so it is used as the new record's ID.
			AlignerDB db = new AlignerDB(AlignerSettings.this);
			db.open();
			AlignerItem current = db.selectAlignerWithID(curAligner);
			
			//add the opposite arch (1 = upper, 2 = lower)
			int alignerType = 0;
			if(current.arch == 2) {
				alignerType = db.addAligner(myAccount.getID(), 1);
			} else {
				alignerType = db.addAligner(myAccount.getID(), 2);
			}
			db.close();
			
			Intent i = new Intent(getApplicationContext(), AlignerSettings.class);
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("alignerCurrent", alignerType);
			startActivityForResult(i, App.MAIN_MENU_CODE);
		}	
	};



  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    // Only the account ID is kept; onRestoreInstanceState reloads the account from it, while the
    // aligner ID is still read from the intent.
    savedInstanceState.putInt("accountID", this.myAccount.getID()); 
  }
  
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    int accountID = savedInstanceState.getInt("accountID");
    this.refreshAccount(accountID);    
  }

  public final OnClickListener deleteListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			//get current aligner
			//delete current aligner
			AlignerDB db = new AlignerDB(AlignerSettings.this);
			// Alarms are cancelled while the record is still loaded, because cancelAlignerTimer
			// needs its alignerID to rebuild the matching PendingIntents; the row is deleted only
			// afterwards.
			db.open();
			int curAligner = getIntent().getIntExtra("alignerCurrent", 0);
			AlignerItem current = db.selectAlignerWithID(curAligner);
			
			//cancel alarms for aligner
			cancelAlignerTimer(AlignerSettings.this, current);
			
			db.deleteAlignerWithID(current.alignerID);
			db.close();
			// Without a next aligner, MAIN_MENU_RESULT is returned, which a calling
			// AlignerSettings passes further up when its request used MAIN_MENU_CODE.
			int alignerNext = getIntent().getIntExtra("alignerNext", 0);
			
			//IF next aligner is available...
			if(alignerNext > 0) {
				//...go to it
				Intent i = new Intent(getApplicationContext(), AlignerSettings.class);
				i.putExtra("accountID", myAccount.getID());
				i.putExtra("alignerCurrent", alignerNext);
				startActivityForResult(i, App.MAIN_MENU_CODE);
			} else {
				//...return to previous screen
				setResult(App.MAIN_MENU_RESULT);
				finish();
			}
		}	
	};
	
	
	
	public final OnClickListener dateListener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) 
		{
			Calendar cal = Calendar.getInstance();
			
			//check if previous date is set and 
			//if so, show this date in date picker dialog
			AlignerDB db = new AlignerDB(getApplicationContext());
			db.open();
			int curAligner = getIntent().getIntExtra("alignerCurrent", 0);
			AlignerItem current = db.selectAlignerWithID(curAligner);
			db.close();
			
			// The picker opens on the stored start date, converted from seconds to milliseconds;
			// with no date stored it shows today.
			if(current.startDate > 0) {
				cal.setTimeInMillis(current.startDate * 1000l);
			}
			
			DatePickerDialog dialog = new DatePickerDialog(AlignerSettings.this, dateChangeListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
			dialog.show();
		}	
	};
	
	

	//listener for when date is set in dialog
	public final OnDateSetListener dateChangeListener = new OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			AlignerDB db = new AlignerDB(getApplicationContext());
			db.open();
			int curAligner = getIntent().getIntExtra("alignerCurrent", 0);
			AlignerItem current = db.selectAlignerWithID(curAligner);
			// The Calendar starts at the current moment and only year, month and day are replaced,
			// so the stored start keeps the time of day of the pick; picking a day at 15:30 stores
			// that day at 15:30, in seconds.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			// Stored as whole seconds in an int; the cast drops the fraction of a second.
			current.startDate = (int) (cal.getTimeInMillis() / 1000d);
			
			if(current.changeInterval > 0 && current.startDate > 0 && current.currentAligner > 0) {
				updateNextChangeDate(current);
			}
			
			db.saveAlignerSettings(current);
			db.close();
			
			Button btn = (Button) findViewById(R.id.btnStart);
			// The button text is built from the same Calendar that was saved, so the label matches
			// the stored start.
			String date = Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK));
			btn.setText(date);
		};
	};
	
	
	
	
	//listener for spinner lists
	public final OnItemSelectedListener selectListener = new OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			// The spinner is found as the parent of the selected row view and its tag is parsed as
			// a LIST_ value, so every spinner using this listener needs an integer string as its
			// tag.
			Spinner s = (Spinner) view.getParent();
			int listID = Integer.parseInt(s.getTag().toString());
			
			Log.d(tag, "position: " + position + ", id: " + id);
			
			// Position 0 is the prompt entry in every adapter built in onCreate.
			if(s != null && position > 0) {
				//returns string value as result of selection
		 		String result = parent.getItemAtPosition(position).toString();
		 		
		 		Log.d(tag, "value: " + result + ", listID: " + listID); 		
		 		
		 		// For the alert list the position itself is stored: positions 1, 2 and 3 are the
		 		// three times of day added in onCreate, which setAlignerTimer turns into hours.
		 		if(listID == LIST_ALERT) {
		 			result = String.valueOf(position);
		 		} else if(listID == LIST_INTERVAL) {
		 			//get string value of interval
		 			String[] intervals = getContent(R.string.KEY_ALIGNER_INTERVAL, R.string.ALIGNER_INTERVAL).split(",");
		 			// The interval spinner shows "Every N days" labels, so the bare number is read
		 			// back from the same interval list, with position - 1 skipping the prompt; if
		 			// the list held 7 and 14, position 2 gives "14".
		 			result = intervals[position - 1];
		 		}
		 		
		 		selectValue(result, listID);
				
			} else if(s != null && position <= 0) {
			     //user picked the prompt entry
				String result = "-1";
				// "-1" makes selectValue reset the field to 0, which alignerIsValid treats as not
				// yet chosen.
				selectValue(result, listID);
			}
		}	
		 
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	};




/**
 * Reloads the saved record, sets only the field named by listID, turns -1 into 0, recomputes
 * nextChange when interval, start and current aligner are all positive, saves, then calls
 * updateAligner. result must parse as an integer, which is why selectListener converts the
 * interval and alert picks first.
 */
public void selectValue(String result, int listID) {
AlignerDB db = new AlignerDB(AlignerSettings.this);
db.open();
int curAligner = getIntent().getIntExtra("alignerCurrent", 0);
AlignerItem current = db.selectAlignerWithID(curAligner);
		
Log.d(tag, "listID: " + listID);
		
if(listID == LIST_TOTAL) {
	//get list from spinner
	if(Integer.parseInt(result) == -1) {
		current.totalAligners = 0;
	} else {
		current.totalAligners = Integer.parseInt(result);
	}
	
	Log.d(tag, "Real aligner total: " + current.totalAligners);
} else if(listID == LIST_CURRENT) {
	//get list from spinner
	if(Integer.parseInt(result) == -1) {
		current.currentAligner = 0;
		
	} else {
		current.currentAligner = Integer.parseInt(result);
	}
} else if(listID == LIST_INTERVAL) {
	//get list from spinner
	if(Integer.parseInt(result) == -1) {
		current.changeInterval = 0;
		
	} else {
		current.changeInterval = Integer.parseInt(result);
	}
} else if(listID == LIST_ALERT) {
	//get list from spinner
	if(Integer.parseInt(result) == -1) {
		current.alertTime = 0;
	} else {
		current.alertTime = Integer.parseInt(result);
	}
} else if(listID == LIST_START) {
	//get list from spinner
	if(Integer.parseInt(result) == -1) {
		current.startDate = 0;
	} else {
		current.startDate = Integer.parseInt(result);
	}
}
		
// Example: a start of S seconds with a 14-day interval gives nextChange S + 1,209,600.
if(current.changeInterval > 0 && current.startDate > 0 && current.currentAligner > 0) {
	updateNextChangeDate(current);
}

Log.d(tag, "change: " + current.changeInterval + ", start: " + current.startDate + ", current: " + current.currentAligner);

db.saveAlignerSettings(current);
db.close();

updateAligner();			
}



@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(tag, "request code: " + requestCode);
    
        // FINISH_RESULT is passed up for any request code, MAIN_MENU_RESULT only for requests made
        // with MAIN_MENU_CODE, which every start from this screen uses; any other result leaves
        // this screen open.
        if(resultCode == App.FINISH_RESULT) {
		setResult(App.FINISH_RESULT);
		finish();	
	} else if(requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
	        setResult(App.MAIN_MENU_RESULT);
	        finish();
	}
}



	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		int defaultContent = R.layout.aligner_settings_screen;	
		super.setLayoutResource(defaultContent);			
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra("actionbar_title_key");
		setActionBarTitle(title);

		//NON UI CODE	
		setResult(App.FINISH_RESULT);	
		// The default result set just above is FINISH_RESULT, so leaving this screen by Back also
		// closes a calling settings screen through its onActivityResult.
		int accountID = getIntent().getIntExtra("accountID", 0);
		refreshAccount(accountID);

		
int curAligner = getIntent().getIntExtra("alignerCurrent", 0);
getIntent().getIntExtra("alignerNext", 0);

AlignerDB db = new AlignerDB(this);
db.open();
AlignerItem current = db.selectAlignerWithID(curAligner);
//arch values: 1 = upper, 2 = lower
int otherArch = 1;
// Any arch other than 1 gets 1 as its other arch; otherAligner later decides whether the add
// button is shown.
if(current.arch == 1) {
	otherArch = 2;
}
AlignerItem otherAligner = db.selectAlignerWithAccountID(myAccount.getID(), otherArch);
db.close();

//UI code
TextView tv = (TextView) findViewById(R.id.titleAligner);
if(current.arch == 1)
	tv.setText("Upper Arch Settings");
else
	tv.setText("Lower Arch Settings");



//load totals list from settings interface
String[] totalRange = getContent(R.string.KEY_ALIGNER_RANGE, R.string.ALIGNER_RANGE).split(",");
//load total saved
String total = "-1";
if(current.totalAligners > 0)
	total = String.valueOf(current.totalAligners);
Log.d("AlignerSettings", "Total Aligners: " + total);

//prepare spinner
Spinner sTotal = (Spinner) findViewById(R.id.btnTotal);
ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
//default prompt
adapter.add("Select Total Aligners");

int index = 0;
int indexSelected = 0;
// The range string holds a first and a last number, and each number in between becomes one entry
// after the prompt, so an entry's position is its offset plus 1; a range starting at 1 with a
// saved total of 5 selects position 5, while a saved "-1" matches nothing and leaves the prompt
// selected.
for(int i = Integer.parseInt(totalRange[0]); i <= Integer.parseInt(totalRange[1]); i++) {
	adapter.add(String.valueOf(i));
	//mark default selection into spinner
	if(i == Integer.parseInt(total)) 
		indexSelected = 1 + index;
	
	index++;
}

//link list to spinner
adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
sTotal.setAdapter(adapter);
sTotal.setSelection(indexSelected);
//add listener to changes in selection
sTotal.setOnItemSelectedListener(selectListener);



//load change intervals from settings interface
String[] intList = getContent(R.string.KEY_ALIGNER_INTERVAL, R.string.ALIGNER_INTERVAL).split(",");
//load last saved interval
String savedString = "-1";	//default if no setting exists
if(current.changeInterval > 0)
	savedString = String.valueOf(current.changeInterval);

//prepare spinner
Spinner sInterval = (Spinner) findViewById(R.id.btnInterval);
ArrayAdapter<String> adapterChangeInterval = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
//default prompt
adapterChangeInterval.add("Select Change Interval");
indexSelected = 0;
index = 0;
for(int i = 0; i < intList.length; i++) {
	adapterChangeInterval.add("Every " + intList[i] + " days");
	//mark default selection into spinner
	if(savedString.equals(intList[i])) {
		indexSelected = 1 + index;
	}
	
	index++;
}

//link list to spinner
adapterChangeInterval.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
sInterval.setAdapter(adapterChangeInterval);
Log.d(tag, "index selected: " + indexSelected);
sInterval.setSelection(indexSelected);
//add listener to changes in selection
sInterval.setOnItemSelectedListener(selectListener);




//get current aligner saved
String alignerSaved = "-1";
if(current.currentAligner > 0)
	alignerSaved = String.valueOf(current.currentAligner);


//prepare spinner
Spinner sCurrent = (Spinner) findViewById(R.id.btnCurrent);
ArrayAdapter<String> currentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
TextView tvCurrent = (TextView) findViewById(R.id.titleCurrent);
//default prompt; index marks whether the aligner settings are already valid
index = 0;
// index is reused here as a flag, 1 when the record already passes alignerIsValid and 0 otherwise;
// it chooses the wording and later hides Delete for incomplete records.
String entryError = alignerIsValid(current);
if(!entryError.equals("")) {
	currentAdapter.add("Select Starting Aligner");
	tvCurrent.setText("Which aligner number are you starting with?");
	index = 0;
} else {
	currentAdapter.add("Select Current Aligner");
	tvCurrent.setText("Which aligner are you currently wearing?");
	index = 1;
}

Log.d(tag, "selected value - current aligner: " + alignerSaved);

indexSelected = 0;
int pickerIndex = 1;
// Uses the same range as the totals list, so positions follow the same offset-plus-one rule and a
// saved "-1" keeps the prompt.
for(int i = Integer.parseInt(totalRange[0]); i <= Integer.parseInt(totalRange[1]); i++) {
	currentAdapter.add(String.valueOf(i));
	//mark default selection into spinner
	if(i == Integer.parseInt(alignerSaved)) 
		indexSelected = pickerIndex;
	
	pickerIndex++;
}

currentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
sCurrent.setAdapter(currentAdapter);
sCurrent.setSelection(indexSelected);
//add listener to changes in selection
sCurrent.setOnItemSelectedListener(selectListener);


String alertTime = "-1";
Log.d(tag, "alert time: " + current.alertTime);
if(current.alertTime > 0)
	alertTime = String.valueOf(current.alertTime);
	
Spinner sAlert = (Spinner) findViewById(R.id.btnAlert);
ArrayAdapter<String> adapterAlert = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
//default prompt
indexSelected = 0;
adapterAlert.add("Select Alert Time");
adapterAlert.add("Morning ( 8:00 AM )");
adapterAlert.add("Noon ( 12:00 PM )");
adapterAlert.add("Evening ( 7:00 PM )");
// The stored alertTime is used directly as the position, because entries 1 to 3 follow the prompt
// in the same order selectListener stores them.
if(Integer.parseInt(alertTime) > 0)
	indexSelected = Integer.parseInt(alertTime);
Log.d(tag, "selected index - alert time: " + indexSelected);

adapterAlert.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
sAlert.setAdapter(adapterAlert);
sAlert.setSelection(indexSelected);
//add listener to changes in selection
sAlert.setOnItemSelectedListener(selectListener);


Button btnStart = (Button) findViewById(R.id.btnStart);
TextView tvStart = (TextView) findViewById(R.id.titleStart);
if(current.startDate > 0) {
	Calendar cal = Calendar.getInstance();
	// The long literal makes the seconds-to-milliseconds product a long, so it does not overflow
	// int.
	cal.setTimeInMillis(current.startDate * 1000l);
	btnStart.setText(Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK)));
	tvStart.setText("When did you change to current aligner?");
} else {
	btnStart.setText("Select Start Date");
	tvStart.setText("When would you like this timer to start?");
}
//add tracker to start date selector
btnStart.setOnClickListener(dateListener);


Button btnDelete = (Button) findViewById(R.id.btnDelete);
btnDelete.setOnClickListener(deleteListener);
// Delete is shown only for records that passed validation when this screen was created.
if(index == 0) {
	btnDelete.setVisibility(View.GONE);
}
	
Button btnAdd = (Button) findViewById(R.id.btnAdd);
btnAdd.setOnClickListener(addListener);
// Add is offered only when the account has no record for the other arch, and its label names that
// arch.
if(otherAligner == null) {
	if(otherArch == 1)
		btnAdd.setText("Add Upper Arch");
	else 
		btnAdd.setText("Add Lower Arch");
} else {
	btnAdd.setVisibility(View.GONE);
}


Button btnSave = (Button) findViewById(R.id.btnSave);
btnSave.setOnClickListener(saveListener);
	}
	

	
	public final OnClickListener continueListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{

		}	
	};
	


	/**
	 * nextChange becomes startDate plus changeInterval days, in seconds, by adding the interval as
	 * milliseconds on a Calendar; a 7-day interval adds 604,800,000 ms, so nextChange is startDate
	 * + 604,800. Only the item changes; each caller decides whether to save it.
	 */
	public static void updateNextChangeDate(AlignerItem item) {

		//next change is start date plus the change interval in days
		int duration = 86400000 * item.changeInterval;
		Calendar calChange = Calendar.getInstance();
		calChange.setTimeInMillis(item.startDate * 1000l);
		calChange.add(Calendar.MILLISECOND, duration);
		item.nextChange = (int) (calChange.getTimeInMillis() / 1000d);
	}

	
	
	public void updateAligner() {
	}
	
	
	
	/**
	 * Checks run in a fixed order and only the first failing one's message is returned, with ""
	 * meaning valid; a 0 in any field means not chosen, which selectValue writes for prompt picks.
	 */
	public static String alignerIsValid(AlignerItem current) {
		String result = "";
		
		if(current.totalAligners == 0)
			result = "Please select the number of aligners for this arch.";
		else if(current.currentAligner == 0)
			result = "Please select the aligner you will start with.";
		else if(current.currentAligner > current.totalAligners)
			result = "Your current aligner cannot be greater than the total number of aligners.";
		else if(current.changeInterval == 0)
			result = "Please select how often you will change your aligners.";
		else if(current.alertTime == 0)
			result = "Please select the time of day you would like to be reminded to change your aligner.";
		else if(current.startDate == 0)
			result = "Please select when you would like to start this Aligner Timer.";
		else if(current.nextChange == 0)
			result = "Please select when you would like to start this Aligner Timer.";
		
		return result;
	}
	
	
	
	public static boolean alignerTimerIsSet(Context context, AlignerItem current) {
		//the timer counts as set if the first alarm's pending intent exists
		Intent iAlignerAlarm = new Intent(context, AlignerAlarm.class);
		iAlignerAlarm.setData(Uri.parse(String.valueOf(current.alignerID) + "-" + 1));
		// FLAG_NO_CREATE returns null instead of creating one when no matching PendingIntent
		// exists; a match needs the same request code and an intent with the same component and
		// data URI, and only alarm 1 is checked.
		PendingIntent pAlignerAlarm = PendingIntent.getBroadcast(context, current.alignerID, iAlignerAlarm, PendingIntent.FLAG_NO_CREATE);
		Log.d(AlignerSettings.class.getSimpleName(), "P ALARM IS SET: " + pAlignerAlarm);
		if(pAlignerAlarm != null)
			return true;
		else
			return false;
	}
	
	
	
	public static void cancelAlignerTimer(Context context, AlignerItem current) {
		//CANCEL Previous Alarms
		AlarmManager aAlignerAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent iAlignerAlarm = new Intent(context, AlignerAlarm.class);
		iAlignerAlarm.setData(Uri.parse(String.valueOf(current.alignerID) + "-" + 1));
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before building a new
		// one, and that new one is then passed to AlarmManager.cancel to remove the scheduled
		// alarm.
		PendingIntent pAlignerAlarm = PendingIntent.getBroadcast(context, current.alignerID, iAlignerAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		Log.d(AlignerSettings.class.getSimpleName(), "cancel alarm 1: " + pAlignerAlarm);
		aAlignerAlarm.cancel(pAlignerAlarm);
		
		iAlignerAlarm = new Intent(context, AlignerAlarm.class);
		iAlignerAlarm.setData(Uri.parse(String.valueOf(current.alignerID) + "-" + 2));
		pAlignerAlarm = PendingIntent.getBroadcast(context, current.alignerID, iAlignerAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		Log.d(AlignerSettings.class.getSimpleName(), "cancel alarm 2: " + pAlignerAlarm);
		aAlignerAlarm.cancel(pAlignerAlarm);
		
		iAlignerAlarm = new Intent(context, AlignerAlarm.class);
		iAlignerAlarm.setData(Uri.parse(String.valueOf(current.alignerID) + "-" + 3));
		pAlignerAlarm = PendingIntent.getBroadcast(context, current.alignerID, iAlignerAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
		Log.d(AlignerSettings.class.getSimpleName(), "cancel alarm 3: " + pAlignerAlarm);
		aAlignerAlarm.cancel(pAlignerAlarm);
	}
	
	
	
	/**
	 * Schedules three alarms one day apart, starting on nextChange's day at the chosen alert time;
	 * alertTime 2 gives noon on the change day, noon the next day and noon the day after. All
	 * three share request code alignerID, so only the data URI keeps them apart, and set replaces
	 * any alarm already scheduled with an equal PendingIntent.
	 */
	public static void setAlignerTimer(Context context, AlignerItem current) {
		//set up first alarm at the chosen time of day
		Calendar calChange = Calendar.getInstance();
		calChange.setTimeInMillis(current.nextChange * 1000l);
		// Clearing hour, minute and second moves to the start of nextChange's day in the default
		// time zone; milliseconds are already 0 because nextChange holds whole seconds.
		calChange.set(Calendar.HOUR_OF_DAY, 0);
		calChange.set(Calendar.MINUTE, 0);
		calChange.set(Calendar.SECOND, 0);
		// Maps the alert choice to a time of day added to the start of nextChange's day: 1 gives 8 h
		// (28,800,000 ms), 2 gives 12 h (43,200,000 ms), 3 gives 19 h (68,400,000 ms), and
		// anything else adds nothing.
		int alertTimeMs = current.alertTime == 1 ? 28800000 : current.alertTime == 2 ? 43200000 : current.alertTime == 3 ? 68400000 : 0;
		calChange.add(Calendar.MILLISECOND, alertTimeMs);	//get time from settings
		
		//update alarm for aligner change
		AlarmManager aAlignerAlarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent iAlignerAlarm = new Intent(context, AlignerAlarm.class);
		iAlignerAlarm.setData(Uri.parse(String.valueOf(current.alignerID) + "-" + 1));
		PendingIntent pAlignerAlarm = PendingIntent.getBroadcast(context, current.alignerID, iAlignerAlarm, 0);
		Log.d(AlignerSettings.class.getSimpleName(), "alarm 1: " + pAlignerAlarm);
		aAlignerAlarm.set(AlarmManager.RTC_WAKEUP, calChange.getTimeInMillis(), pAlignerAlarm);
		
		
		iAlignerAlarm = new Intent(context, AlignerAlarm.class);
		iAlignerAlarm.setData(Uri.parse(String.valueOf(current.alignerID) + "-" + 2));
		pAlignerAlarm = PendingIntent.getBroadcast(context, current.alignerID, iAlignerAlarm, 0);
		// Alarm 2 goes off 86,400,000 ms, one day, after alarm 1, and alarm 3 one more day later.
		calChange.add(Calendar.MILLISECOND, 86400000);
		Log.d(AlignerSettings.class.getSimpleName(), "alarm 2: " + pAlignerAlarm);
		aAlignerAlarm.set(AlarmManager.RTC_WAKEUP, calChange.getTimeInMillis(), pAlignerAlarm);
				
		iAlignerAlarm = new Intent(context, AlignerAlarm.class);
		iAlignerAlarm.setData(Uri.parse(String.valueOf(current.alignerID) + "-" + 3));
		pAlignerAlarm = PendingIntent.getBroadcast(context, current.alignerID, iAlignerAlarm, 0);
		calChange.add(Calendar.MILLISECOND, 86400000);

		Log.d(AlignerSettings.class.getSimpleName(), "alarm 3: " + pAlignerAlarm);
		aAlignerAlarm.set(AlarmManager.RTC_WAKEUP, calChange.getTimeInMillis(), pAlignerAlarm);
		
	}
}
