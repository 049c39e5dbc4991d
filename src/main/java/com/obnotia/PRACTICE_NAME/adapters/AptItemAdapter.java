/*
 * Builds a row for each AptItem, using the member_list_item layout when the appointment ID is -1
 * and apt_item otherwise. It then fills in the treatment name and, when a time is present, a date
 * joined to a time by the localized "at" string. Times are stored in seconds and converted through
 * one shared Calendar.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.Util;
import com.obnotia.PRACTICE_NAME.items.AptItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AptItemAdapter extends ArrayAdapter<AptItem> {
	Activity context;
	Calendar cal;
	public AptItemAdapter(Activity context, ArrayList<AptItem> items) {
		super(context, R.layout.apt_item, items);
		this.context = context;
		// Calendar in the default locale; each getView call sets its time before reading any
		// fields.
		cal = Calendar.getInstance(Locale.getDefault());
	} 

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AptItem cur = getItem(position);
		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row;
		//if no apt scheduled, show 'no apt' item
		if(cur.getAptID()==-1){
			// Both treatmentName and aptTime are looked up below whichever layout is chosen, so
			// member_list_item must also contain views with those IDs.
			row = mInflater.inflate(R.layout.member_list_item, null);
		}else{
			row = mInflater.inflate(R.layout.apt_item, null);
		}
		TextView treatmentName = (TextView)row.findViewById(R.id.treatmentName);
		TextView time = (TextView)row.findViewById(R.id.aptTime);
		treatmentName.setText(cur.getTreatmentName());
		// A time of zero or less means no appointment time. In that case the no-appointment text
		// is set only for IDs above zero, so ID -1 and ID 0 keep the layout's own text.
		if(cur.getAptTime()>0){
			// Seconds are scaled by 1000.0 as a double and then cast to long milliseconds.
			cal.setTimeInMillis((long) (1000.0*cur.getAptTime()));
			String formattedDate;
			// On SDK 9 and above the default DateFormat date style is used. Below that,
			// Util.formatDate builds the date from year, month, day and weekday.
			if(Build.VERSION.SDK_INT>=9){
				DateFormat df = DateFormat.getDateInstance();
				formattedDate = df.format(cal.getTimeInMillis());
			}else{
				formattedDate = Util.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK));
			}
			// HOUR is the 12-hour field (0 to 11), so AM_PM is passed with it to tell morning from
			// afternoon.
			String formattedTime  = Util.formatTime(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
			String dateAndTime = formattedDate +" " + context.getResources().getString(R.string.at) +" " + formattedTime;
			time.setText(dateAndTime);
		}else{
			//ONLY if apt id >0, show the text
			if(cur.getAptID()>0)
			time.setText(context.getResources().getString(R.string.no_appointment_set));
		}
		
		
		return row;
	}

}
