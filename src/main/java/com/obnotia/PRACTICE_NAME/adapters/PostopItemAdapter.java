/*
 * Lists post-operative items by putting each PostopItem's name into the postopTitle text of a
 * newly inflated postop_item row.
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
import com.obnotia.PRACTICE_NAME.items.PostopItem;

import java.util.ArrayList;

public class PostopItemAdapter extends ArrayAdapter<PostopItem> {
	Activity context;
	
	public PostopItemAdapter(Activity context, ArrayList<PostopItem> items) {
		super(context, R.layout.postop_item, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with a null root returns a new row on every call, and the layout_ attributes
		// of the row's root are not turned into layout params.
		View view = inflater.inflate(R.layout.postop_item, null);
		
		TextView postop = (TextView)view.findViewById(R.id.postopTitle);
		
		postop.setText(getItem(position).getName());
		
		return view;
	}
}
