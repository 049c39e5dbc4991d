/*
 * Shows each treatment as a single row with its name in the itemName view of the item layout.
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

public class TreatmentSelectAdapter extends ArrayAdapter<TreatmentItem>{
	private static final String tag = "TreatmentSelectAdapter";
	Activity context;
	
	public TreatmentSelectAdapter(Activity context, 
			ArrayList<TreatmentItem> objects) {
		super(context, R.layout.item, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh row and ignores convertView, so a recycled view is never
		// rebound and cannot keep stale contents.
		View item = inflater.inflate(R.layout.item, null);
		// getItem reads from the list passed to the base constructor, so the position must lie
		// within that list.
		TreatmentItem i = getItem(position);
		TextView itemName = (TextView)item.findViewById(R.id.itemName);
		itemName.setText(i.getName());
		return item;
	}

}
