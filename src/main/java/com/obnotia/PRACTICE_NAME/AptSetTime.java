/*
 * Lets the user pick the time of day for an appointment and then opens AptInformation. onCreate
 * reads the appointment's stored seconds into a Calendar and loads its hour and minute into the
 * TimePicker. timeListener writes each change from the picker back into that Calendar and
 * refreshes the label. The continue button saves the Calendar as seconds to an existing
 * appointment and passes the id on. Results coming back from AptInformation are relayed to this
 * screen's caller, including RETURN_TO_DATE_SCREEN.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obnotia.PRACTICE_NAME.data.AppointmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AptItem;

import java.util.Calendar;
import java.util.Locale;

public class AptSetTime extends MainActivity{
	
	private final String tag = AptSetTime.class.getName();
	private Calendar cal;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putInt("accountID", myAccount.getID());
        savedState.putInt("year",cal.get(Calendar.YEAR));
        savedState.putInt("month",cal.get(Calendar.MONTH));
        savedState.putInt("day",cal.get(Calendar.DAY_OF_MONTH));
        // The hour is saved in 12-hour form (Calendar.HOUR, 0 to 11) together with AM_PM, and both
        // are needed to rebuild the time. For example, 15:30 is saved as hour 3, minute 30 and
        // ampm 1 (PM).
        savedState.putInt("hour",cal.get(Calendar.HOUR));
        savedState.putInt("minute",cal.get(Calendar.MINUTE));
        savedState.putInt("ampm",cal.get(Calendar.AM_PM));
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        refreshAccount(savedState.getInt("accountID"));
        int restoredYear = savedState.getInt("year");
        int restoredMonth = savedState.getInt("month");
        int restoredDay = savedState.getInt("day");
        int restoredHour = savedState.getInt("hour");
        int restoredMinute = savedState.getInt("minute");
        int restoredAmPm = savedState.getInt("ampm");
        cal.set(Calendar.YEAR, restoredYear);
        cal.set(Calendar.MONTH, restoredMonth);
        cal.set(Calendar.DAY_OF_MONTH,restoredDay);
        cal.set(Calendar.HOUR, restoredHour);
        cal.set(Calendar.MINUTE, restoredMinute);
        cal.set(Calendar.AM_PM,restoredAmPm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	Log.d(tag,"request code: "+requestCode);
    	// RETURN_TO_DATE_SCREEN closes this screen and hands the same code to the caller. A date
    	// screen that does not match it stays open.
    	if (resultCode == App.RETURN_TO_DATE_SCREEN){
        	setResult(App.RETURN_TO_DATE_SCREEN);
        	finish();
        }
    	else if(resultCode == App.FINISH_RESULT){setResult(App.FINISH_RESULT);
    	finish();}
    	else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT){
        	setResult(App.MAIN_MENU_RESULT);
        	finish();
    	}
    } 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.apt_time_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		refreshAccount(getIntent().getIntExtra("accountID",0));
		Button btnContinue = (Button)findViewById(R.id.btnTime);
		btnContinue.setOnClickListener(continueListener);
		cal = Calendar.getInstance(java.util.Locale.getDefault());
		AppointmentDB db = new AppointmentDB(this);
	    db.open();
	    AptItem apt = db.getApt(getIntent().getIntExtra("aptID", 0));
	    db.close();
	    // Stored times are in seconds, and 0 or less leaves the Calendar at the current moment.
	    if(apt.getAptTime()>0){
	    	cal.setTimeInMillis((long)(apt.getAptTime()*1e3));
	    }
	    TimePicker timePicker = (TimePicker)findViewById(R.id.selectTime);
	    // The picker is given HOUR_OF_DAY (0 to 23), while the label uses the 12-hour HOUR and
	    // AM_PM fields.
	    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
	    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	    timePicker.setOnTimeChangedListener(timeListener);
	    updateTimeText();
	}
	
	public final TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener(){

		@Override
		public void onTimeChanged(TimePicker view, int hour, int minute) {
			// The picker reports a 24-hour value, so HOUR_OF_DAY is set here. That also changes
			// the HOUR and AM_PM fields that updateTimeText reads.
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			updateTimeText();
		}
	};
	
	public final View.OnClickListener continueListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {	
			AppointmentDB db = new AppointmentDB(getApplicationContext());
	        db.open();
	        // No appointment is created on this screen. With an id of 0 or less nothing is saved,
	        // and AptInformation still receives that id.
	        int aptID = getIntent().getIntExtra("aptID", 0);
	        if(aptID>0){
		        db.updateAptTime(aptID,(int)(cal.getTimeInMillis()/1e3));		        
	        }
	        db.close();
	        Intent i = new Intent(getApplicationContext(), AptInformation.class);
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("aptID", aptID);
			i.putExtra("didEditApt", true);
			startActivityForResult(i,App.MAIN_MENU_CODE);
		}
		
	};
	
	/**
	 * Util.formatTime gets the 12-hour hour, the minute and the AM_PM flag. For 15:05 it receives
	 * 3, 5 and PM.
	 */
	public void updateTimeText(){
		((TextView)findViewById(R.id.timeDisplay)).setText(Util.formatTime(cal.get(Calendar.HOUR),cal.get(Calendar.MINUTE),cal.get(Calendar.AM_PM)));
	}
}
