/*
 * Shows each MenuItem as a bill_item row with its name and content in two text views, inflating a
 * new row for every position.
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
import com.obnotia.PRACTICE_NAME.items.MenuItem;

import java.util.ArrayList;

public class BillPaySelectAdapter extends ArrayAdapter<MenuItem> {
	private static final String tag = "BillPaySelectAdapter";
	Activity context;

	public BillPaySelectAdapter(Activity context, ArrayList<MenuItem> items) {
		// The item layout passed to the superclass is not used for display, because getView always
		// inflates bill_item itself.
		super(context, R.layout.item, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = mInflater.inflate(R.layout.bill_item, null);

		TextView txtItemName = (TextView) row.findViewById(R.id.itemName);
		TextView txtItemContent = (TextView) row.findViewById(R.id.itemContent);


		// name and content are read directly as fields of the item at this position.
		txtItemName.setText(getItem(position).name);
		txtItemContent.setText(getItem(position).content);

		return row;
	}

}
