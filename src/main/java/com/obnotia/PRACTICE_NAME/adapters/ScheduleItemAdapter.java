/*
 * Builds one row per day code for the RequestAptSchedule screen. The context must be that screen,
 * because getView casts to it. Each row shows the full day name, a checkbox and a time-of-day
 * radio group, all set from the activity's schedule. In each day's int array, entry 0 marks the
 * day as chosen and the later entries mark time slots. The row and its radio group both carry the
 * position as their tag and use the activity's listeners.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.RequestAptSchedule;

public class ScheduleItemAdapter extends ArrayAdapter<String> {
	Activity context;
	public static final String tag = "ScheduleItemAdapter";
	
	public ScheduleItemAdapter(Activity context, String[] days) {
		super(context, R.layout.request_schedule_item, days);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String packageName = context.getPackageName();
		RequestAptSchedule parent1 = (RequestAptSchedule)context;
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.request_schedule_item, null);
		
		view.setOnClickListener(parent1.dayOfWeekListener);
		view.setTag(position);
		
		ListView lv = (ListView)parent;
		
		
		String curDay = getItem(position);
		
		TextView dayOfWeekText = (TextView)view.findViewById(R.id.dayOfWeek);
		
		dayOfWeekText.setText(RequestAptSchedule.FullDay(curDay));
		
		CheckBox chk = (CheckBox)view.findViewById(R.id.chk);
		
		RadioGroup radios = (RadioGroup)view.findViewById(R.id.timeOfDay);
		Log.d(tag, "SIA INDEX: "+position);
		radios.setTag(position);
		// The listener is attached before the check calls below, so restoring a stored time slot
		// also runs radioListener for this position.
		radios.setOnCheckedChangeListener(parent1.radioListener);
		
		// A positive entry 0 marks the day as chosen: the box is ticked and the radios are shown.
		// Otherwise the radios are removed with GONE.
		if(parent1.schedule.get(position)[0] > 0){ //checked, show radios
			chk.setChecked(true);
			radios.setVisibility(view.VISIBLE);
		}
		else
		{
			chk.setChecked(false);
			radios.setVisibility(view.GONE);
		}
		
		// Each positive entry i from index 1 checks the radio whose id name is "time"+i. For
		// example, {1,0,1,0} ticks the box and checks time2. If several entries are positive, the
		// last one wins, because a RadioGroup keeps one selection.
		for(int i = 1; i < parent1.schedule.get(position).length ; i++){
			if(parent1.schedule.get(position)[i] > 0){
				radios.check(context.getResources().getIdentifier("time"+i, "id", packageName));
			}
		}
		
		return view;
	}
}
