/*
 * Shows each FormsItem as a row with its name, a rightTop area shown only for completed forms, and
 * a status line. The status is the sent time when one is recorded, otherwise "Form not submitted"
 * for completed forms or "Form not completed". The first position has its status cleared whatever
 * its state.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.items.FormsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Simple adapter to convert FormsItem to view.
 *
 */
public class FormsItemAdapter extends ArrayAdapter<FormsItem> {
	private Activity context;
	public static final String tag = "FormsItemAdapter";
	/**
	 * Full weekday name, short month, day, year and 24-hour time in the default locale; one
	 * instance is shared by all rows.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEEE, MMM d, yyyy HH:mm");

	public FormsItemAdapter(Activity context, ArrayList<FormsItem> items) {
		super(context, R.layout.forms_list_item, items);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call.
		View row = mInflater.inflate(R.layout.forms_list_item, null);

		TextView name = (TextView) row.findViewById(R.id.formName);
		name.setText(getItem(position).name);
		// show status of the form
		TextView tvStatus = (TextView) row
				.findViewById(R.id.formDescription);
		LinearLayout llForm = (LinearLayout) row
				.findViewById(R.id.rightTop);
		// Only a completed value of exactly 1 counts as completed; any other value hides the area.
		if (getItem(position).completed == 1) {
			llForm.setVisibility(View.VISIBLE);
			
			
		} else {
			llForm.setVisibility(View.GONE);
		}
		// sent is passed straight to Date, so it is taken as epoch milliseconds, and zero or less
		// means the form was not sent.
		if (getItem(position).sent > 0L) {
			
			tvStatus.setText(dateFormat.format(new Date(getItem(position).sent)));
		} else {
			if (getItem(position).completed == 1) {
				tvStatus.setText("Form not submitted");

			} else {
				tvStatus.setText("Form not completed");

			}
		}
		// For the first position this replaces any status set above with empty text.
		if(position==0)tvStatus.setText("");
		return row;
	}

}
