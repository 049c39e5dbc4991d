/*
 * Lists outside-care providers, one row each, showing the provider's name and a second line with
 * the city. When a distance is known, that line also shows it in miles, formatted to at most two
 * decimals.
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
import com.obnotia.PRACTICE_NAME.items.OutcareProviderItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProviderAdapter extends ArrayAdapter<OutcareProviderItem> {
	Activity context;
	/**
	 * The "#.##" pattern keeps up to two decimals and drops trailing zeros: 3.456 shows as "3.46"
	 * and 2.0 as "2".
	 */
	DecimalFormat dformat;
	
	public ProviderAdapter(Activity context, ArrayList<OutcareProviderItem> items) {
		super(context, R.layout.outcare_provider_item, items);
		this.context = context;
		dformat = new DecimalFormat("#.##");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.outcare_provider_item, null);
		
		TextView name = (TextView)view.findViewById(R.id.providerTitle);
		
		name.setText(getItem(position).getName());
		
		TextView info = (TextView)view.findViewById(R.id.providerInfo);
		String distance = "";
		// A distance of -1 or below leaves only the city. For example, city "Town" with distance
		// 4.5 gives "Town - 4.5 miles".
		if(getItem(position).getDistance() > -1)
			distance = " - "+dformat.format(getItem(position).getDistance())+" miles";
		info.setText(getItem(position).getCity()+distance);
		
		return view;
	}
}
