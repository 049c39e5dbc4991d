/*
 * Turns each AlignerItem into a new list row showing the arch, the current aligner number, the
 * next change date, how many aligners remain and a projected finish date. One Calendar made in the
 * constructor is reused by getView for both dates. Its time is set before each read, so no value
 * carries over from one row to the next.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.Util;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.ArrayList;
import java.util.Calendar;

public class AlignerItemAdapter extends ArrayAdapter<AlignerItem>  {
	Activity context;
	Calendar cal;
	public AlignerItemAdapter(Activity context, ArrayList<AlignerItem> items) {
		super(context, R.layout.aligner_list_item, items);
		this.context = context;
		
		cal = Calendar.getInstance();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlignerItem cur = getItem(position);
		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused.
		View row = mInflater.inflate(R.layout.aligner_list_item, null);
		TextView titleArch = (TextView)row.findViewById(R.id.titleArch);
		// arch 2 is the lower arch
		if(cur.arch==2){
			titleArch.setText("Lower Aligner");
		}else{
			titleArch.setText("Upper Aligner");
		}
		TextView currentAlign = (TextView)row.findViewById(R.id.valueCurrent);
		TextView nextChange = (TextView)row.findViewById(R.id.valueNextChange);
		TextView alignRemaining= (TextView)row.findViewById(R.id.valueRemaining);
		TextView finishDate= (TextView)row.findViewById(R.id.valueFinishDate);
		
		
		currentAlign.setText(String.valueOf(cur.currentAligner));
		// nextChange holds seconds since the epoch, and multiplying by 1000L turns it into
		// milliseconds in long arithmetic.
		cal.setTimeInMillis(cur.nextChange*1000L);
		nextChange.setText(Util.formatDateShort(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
		// Remaining is total minus current, so 20 total with aligner 7 in use shows 13.
		alignRemaining.setText(String.valueOf(cur.totalAligners-cur.currentAligner));
		
		// Days per change times 86400000 ms per day times (remaining + 1). For example, interval
		// 14, total 20 and current 7 give 14 * 86400000 * 14 = 16934400000 ms, which is 196 days.
		long jump = cur.changeInterval*86400000L*(cur.totalAligners-cur.currentAligner+1);
		// The offset is added to the start date, converted from seconds to milliseconds, not to
		// the next change date.
		cal.setTimeInMillis(cur.startDate*1000L+jump);
		finishDate.setText(Util.formatDateShort(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
		return row;
	}

}
