/*
 * Builds an office row for each LocationItem with its name, an icon and a one-line address. The
 * address is the address, a space, the city, a comma, then the state and zip separated by spaces.
 * The icon is the first file in the private "locations" directory whose name matches
 * "location_mo_" plus the location ID. When no file matches, the icon is hidden.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.items.LocationItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter used to display office list.
 * 
 */
public class LocationAdapter extends ArrayAdapter<LocationItem> {
	Activity context;
	public static final String tag = "LocationAdapter";
	public LocationAdapter(Activity context, ArrayList<LocationItem> items) {
		super(context, R.layout.location_list_item,items);
		
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	  LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  // A new row is inflated for every position and convertView is ignored.
	  View row = mInflater.inflate(R.layout.location_list_item, null);
	  TextView name = (TextView)row.findViewById(R.id.locationName);
	  name.setText(getItem(position).getName());
	  
	  // getDir creates the private "locations" directory if needed, so listFiles runs on an
	  // existing directory.
	  File contactDir = context.getDir("locations", Context.MODE_PRIVATE);
	  NameFilter filter = new NameFilter("location_mo_"+getItem(position).getLocationID());
	  File[] matchingFiles = contactDir.listFiles(filter);
	  
	  // Only the first matching file is decoded and shown. Without a match the icon is set to GONE
	  // so the text takes its space.
	  if(matchingFiles.length>0){
		((ImageView)row.findViewById(R.id.locationIcon)).setImageDrawable(new BitmapDrawable(context.getResources(),matchingFiles[0].getAbsolutePath()));
	  }else{
		  ((ImageView)row.findViewById(R.id.locationIcon)).setVisibility(View.GONE);
	  }
	  ((TextView)row.findViewById(R.id.locationAddress)).setText(getItem(position).getAddress()+" " + getItem(position).getCity() +", " + getItem(position).getState()+" " + getItem(position).getZip());

	  return row;
	}

}
