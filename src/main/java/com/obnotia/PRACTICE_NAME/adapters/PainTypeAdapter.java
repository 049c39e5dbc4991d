/*
 * Shows each pain type as a checkbox row for the EmergencySelectType screen. The adapter's
 * activity must be that screen, because getView casts to it. Each checkbox carries its position as
 * its tag and uses the activity's checkListener. Its checked state comes from the activity's
 * painTypes list, not from the adapter's own item.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.obnotia.PRACTICE_NAME.EmergencySelectType;
import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.items.PainType;

import java.util.ArrayList;

public class PainTypeAdapter extends ArrayAdapter<PainType> {
	Activity context;
	
	
	public PainTypeAdapter(Activity context, ArrayList<PainType> painTypes) {
		super(context, R.layout.emergency_item, painTypes);
		this.context = context;
	}

	
	
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmergencySelectType parent1 = (EmergencySelectType)context;
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.emergency_item, null);
		
		CheckBox painCheck = (CheckBox)view.findViewById(R.id.painCheck);
		painCheck.setText(getItem(position).getName());
		painCheck.setTag(position);
		// The listener is attached before setChecked. Whenever setChecked changes the box's state,
		// checkListener therefore runs for this position.
		painCheck.setOnCheckedChangeListener(parent1.checkListener);
		painCheck.setChecked(parent1.painTypes.get(position).isSelected());

		return view;
	}
	
}
