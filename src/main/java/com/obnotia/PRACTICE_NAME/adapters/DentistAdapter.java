/*
 * Renders each ClientItem as a contact_item row with the client name, a one-line address and a
 * logo. The address reads as address, city and state separated by commas, then a space and the
 * zip. The logo is the first file in the private "logos" directory that matches "logo_mo_" plus
 * the client ID. When no file matches, the logo view is hidden rather than given a placeholder.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.items.ClientItem;

import java.io.File;
import java.util.ArrayList;

public class DentistAdapter extends ArrayAdapter<ClientItem>  {
	Activity context;
	public DentistAdapter(Activity context, ArrayList<ClientItem> items) {
		super(context, R.layout.contact_item, items);
		this.context = context;
	}
	
	public static final String tag = "DentistAdapter";
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position and convertView is ignored.
		View row = mInflater.inflate(R.layout.contact_item, null);
		
		TextView txtItemName = (TextView)row.findViewById(R.id.contactMenuName);
		txtItemName.setText(getItem(position).getName());
		TextView txtItemAddr = (TextView)row.findViewById(R.id.contactMenuTitle);
		ClientItem cur = getItem(position);
		// Each part is joined as it is, so an empty city or state still leaves its comma in the
		// text.
		txtItemAddr.setText(cur.getAddress() + ", " + cur.getCity() + ", " + cur.getState() + " " + cur.getZip());
		
		ImageView dentistLogo = (ImageView)row.findViewById(R.id.icon);
		File logoDir = context.getDir("logos", Context.MODE_PRIVATE);
		NameFilter filter = new NameFilter("logo_mo_"+getItem(position).getClientID());
		File[] matchingFiles = logoDir.listFiles(filter);
		// Debug log of how many files matched this client ID.
		Log.d(tag,matchingFiles.length+" files with logo_"+getItem(position).getClientID());
		// Only the first matching file is decoded and shown.
		if(matchingFiles.length>0){
			dentistLogo.setImageDrawable(new BitmapDrawable(context.getResources(),matchingFiles[0].getAbsolutePath()));
		}else{
			
			// GONE removes the logo from the layout so the text can use its space.
			dentistLogo.setVisibility(View.GONE);
		}
		return row;
	}
}
