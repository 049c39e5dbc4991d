/*
 * Lets the user pick the date of an appointment and then hands off to the time screen. onCreate
 * loads the appointment named by the "aptID" extra and seeds the shared Calendar from its stored
 * time, or from the current moment if it has none. It then initialises the DatePicker, and
 * dateListener keeps the Calendar in step with the picker. The continue button writes the Calendar
 * back as seconds, either updating the appointment or creating one, and starts AptSetTime with the
 * resulting id.
 */
package com.obnotia.PRACTICE_NAME;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.data.AppointmentDB;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AptItem;

import java.util.Calendar;
import java.util.Locale;

public class AptSetDate extends MainActivity{

	private final String tag = AptSetDate.class.getName();
	
	/**
	 * Holds the chosen date. It is created in onCreate, and the save and restore callbacks read it
	 * after that, while the hour and minute keep whatever onCreate loaded.
	 */
	Calendar cal;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Only the date fields are saved, so after a restore the time of day comes from the
        // database again, not from this bundle.
        savedState.putInt("accountID", myAccount.getID());
        savedState.putInt("year",cal.get(Calendar.YEAR));
        savedState.putInt("month",cal.get(Calendar.MONTH));
        savedState.putInt("day",cal.get(Calendar.DAY_OF_MONTH));
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        refreshAccount(savedState.getInt("accountID"));
        int restoredYear = savedState.getInt("year");
        int restoredMonth = savedState.getInt("month");
        int restoredDay = savedState.getInt("day");
        // Only the Calendar changes here and updateDateText is not called, so the labels keep what
        // onCreate set.
        cal.set(Calendar.YEAR,restoredYear);
        cal.set(Calendar.MONTH,restoredMonth);
        cal.set(Calendar.DAY_OF_MONTH,restoredDay);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	Log.d(tag,"request code: "+requestCode);
    	// FINISH_RESULT from any child closes this screen and passes the same code up, so the
    	// chain unwinds. MAIN_MENU_RESULT is relayed only for MAIN_MENU_CODE requests. Any other
    	// result, such as RETURN_TO_DATE_SCREEN from AptSetTime, leaves this screen open.
    	if(resultCode == App.FINISH_RESULT){setResult(App.FINISH_RESULT);
    	finish();}
    	else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT){
        	setResult(App.MAIN_MENU_RESULT);
        	finish();
    	}
    } 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.apt_date_screen);
		super.onCreate(savedInstanceState);
		setActionBarTitle(getIntent().getStringExtra("actionbar_title_key"));
		trackPage(MobileDentist.currentPath+"/"+getIntent().getStringExtra("trackPage")+"/SetTime");
		refreshAccount(getIntent().getIntExtra("accountID",0));
		Button btnContinue = (Button)findViewById(R.id.btnDate);
		btnContinue.setOnClickListener(continueListener);
		DatePicker datePicker = (DatePicker)findViewById(R.id.selectDate);
		cal = Calendar.getInstance(java.util.Locale.getDefault());
		AppointmentDB db = new AppointmentDB(this);
	    db.open();
	    AptItem apt = db.getApt(getIntent().getIntExtra("aptID", 0));
	    db.close();
	    // Stored times are whole seconds, and 0 or less means no time yet. For example,
	    // 1,700,000,000 seconds becomes 1,700,000,000,000 ms.
	    if(apt.getAptTime()>0){
	    	cal.setTimeInMillis((long)(apt.getAptTime()*1e3));
	    }
		// DatePicker months are zero-based, like Calendar.MONTH, so the values pass straight
		// through.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) , dateListener);
		updateDateText();
	}
	
	public final DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener(){
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDateText();
		}
	};
	
	public final View.OnClickListener continueListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			AppointmentDB db = new AppointmentDB(getApplicationContext());
	        db.open();
	        // An id of 0 or less, which is the default for a missing extra, means a new
	        // appointment; addApt's returned id is then passed on. Seconds are the millis divided
	        // by 1000 and cast to int.
	        int aptID = getIntent().getIntExtra("aptID", 0);
	        if(aptID>0){
		        db.updateAptTime(aptID,(int)(cal.getTimeInMillis()/1e3));
	        }else{
	        	aptID = db.addApt(myAccount.getID(),(int)(cal.getTimeInMillis()/1e3));
	        }
	        db.close();
			Intent i = new Intent(getApplicationContext(), AptSetTime.class);
			i.putExtra("accountID", myAccount.getID());
			i.putExtra("aptID", aptID);
			i.putExtra("didEditApt", true);
			startActivityForResult(i,App.MAIN_MENU_CODE);
		}	
	};
	
	@SuppressLint("NewApi")
	public void updateDateText(){
		// Calendar.getDisplayName exists only from API level 9, so on older devices the labels
		// keep their layout text.
		if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD){
			((TextView)findViewById(R.id.dayDisplay)).setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
			((TextView)findViewById(R.id.dateDisplay)).setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())+" "+cal.get(Calendar.DAY_OF_MONTH));
		}
	}
}
