/*
 * Displays each SpecialItem as a special_item row showing only its content text. The layout's icon
 * is hidden on every row, and a new row is inflated for each position.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.items.SpecialItem;

import java.util.ArrayList;

public class FacebookItemAdapter extends ArrayAdapter<SpecialItem> {
	Activity context;
	private static final String tag = FacebookItemAdapter.class.getSimpleName();
	
	public FacebookItemAdapter(Activity context, ArrayList<SpecialItem> items) {
		super(context, R.layout.special_item, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = mInflater.inflate(R.layout.special_item, null);
		context.getPackageName();
		
		ImageView iconSpcl = (ImageView)row.findViewById(R.id.specialIcon);
		// GONE rather than INVISIBLE, so the icon leaves no empty gap beside the text.
		iconSpcl.setVisibility(View.GONE);
		
		TextView txtItemName = (TextView)row.findViewById(R.id.specialName);
		// The item's content, not a name, is what fills the specialName view.
		txtItemName.setText(getItem(position).getContent());
		return row;
	}

}
