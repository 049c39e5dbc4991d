/*
 * Lists treatments by putting each TreatmentItem's name into a newly inflated service_item row.
 * Rows follow the order of the list given to the constructor.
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
import com.obnotia.PRACTICE_NAME.items.TreatmentItem;

import java.util.ArrayList;

public class ServiceItemAdapter extends ArrayAdapter<TreatmentItem> {
	
	Activity context;
	private static final String tag = "ServiceItemAdapter";
		
	public ServiceItemAdapter(Activity context, ArrayList<TreatmentItem> services) {
		super(context, R.layout.service_item, services);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.service_item, null);
		String packageName = context.getPackageName();
		
		TextView serviceName = (TextView)view.findViewById(R.id.serviceName);
		
		// getItem reads by position from the list passed to the constructor.
		serviceName.setText(getItem(position).getName());
		
		return view;
	}
}
