/*
 * Lists (String, String) pairs by showing each pair's first value in the stateTitle view of the
 * state item layout.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;

import java.util.ArrayList;

public class StateAdapter extends ArrayAdapter<Pair<String, String>> {
	public static final String tag = "StateAdapter";
	Activity context;
	
	public StateAdapter(Activity context, ArrayList<Pair<String, String>> objects){
		super(context, R.layout.outcare_state_item, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int postion, View convertView, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no view content from
		// an earlier position is reused.
		View item = inflater.inflate(R.layout.outcare_state_item, null);
		Pair<String,String> i = getItem(postion);
		TextView textView = (TextView)item.findViewById(R.id.stateTitle);
		// Only first is displayed; second is not shown, and a null first would throw here.
		textView.setText(i.first.toString());
		return item;
	}
}
