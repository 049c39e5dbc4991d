/*
 * Lists specials, each row showing a title and an icon. The icon is a downloaded file from the
 * private directory folderName whose name matches fileName followed by the item's ID, scaled down
 * by decodeFile. When no such file exists, a bundled drawable with that same name is used. When
 * neither exists, the icon is hidden.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.obnotia.PRACTICE_NAME.items.SpecialItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class SpecialItemAdapter extends ArrayAdapter<SpecialItem> {
	Activity context;
	private static final String tag = SpecialItemAdapter.class.getSimpleName();
	String folderName = "";
	String fileName = ""; 
		
	public SpecialItemAdapter(Activity context, ArrayList<SpecialItem> items, String folder, String fileName) {
		super(context, R.layout.special_item, items);
		this.context = context;
		this.folderName = folder;
		this.fileName = fileName;
	}

	/**
	 * Decodes in two passes. The first pass reads only the image bounds. The second decodes with
	 * the power-of-two sample size found in between, which keeps both sides at 70 or more after
	 * sampling. Returns null if either read throws an IOException, which includes a missing file.
	 */
	private Bitmap decodeFile(File f){
	    try {
	        //decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        FileInputStream in = new FileInputStream(f);
	        BitmapFactory.decodeStream(in,null,o);
	        in.close();
	        //Find the correct scale value. It should be the power of 2.
	        final int REQUIRED_SIZE=70;
	        int width_tmp=o.outWidth, height_tmp=o.outHeight;
	        int scale=1;
	        while(true){
	           // The scale doubles while both halved sides would still reach 70. For a 600x400
	           // image: scale 1 gives 300,200, so it goes to 2; 150,100 goes to 4; then 75,50
	           // stops with scale 4, which decodes to about 150x100. Any side under 140 keeps
	           // scale 1.
	           if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE) 
	                break;
	            scale*=2;
	        }

	        //decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize=scale;
	        in = new FileInputStream(f);
	        Bitmap bmp = BitmapFactory.decodeStream(in, null, o2);
	        in.close();
	        return bmp;
	    } catch (IOException e) {}
	    return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.special_item, null);
		String packageName = context.getPackageName();
		
		// The search uses fileName followed by the item's ID: a prefix "p" and ID 12 look for
		// "p12".
		File dir = context.getDir(folderName, context.MODE_PRIVATE);
		
		//check for downloaded icons
		File[] files = dir.listFiles( new NameFilter(fileName+getItem(position).getID()));	
		
		Log.d(tag, "files: "+files.length);
		ImageView icon = (ImageView)view.findViewById(R.id.specialIcon);		
		
		if(files.length > 0) {
		    // Replace Bitmap 
			File f = new File(files[0].getAbsolutePath());
			// decodeFile returns null when reading fails, and the drawable is then built with that
			// null bitmap.
			Bitmap bmp = decodeFile(f);
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
			icon.setImageDrawable(drawable);
		} else {
			// getIdentifier returns 0 when no drawable has this name, and the icon is then removed
			// with GONE, so the row shows only the title.
			int specialID = getItem(position).getID();
			//check if default exists
			int defaultID = context.getResources().getIdentifier(fileName+specialID, "drawable", context.getPackageName());
			
			if(defaultID > 0)
				icon.setImageResource(defaultID);
			else
				icon.setVisibility(View.GONE);
		}
		
		TextView specialName = (TextView)view.findViewById(R.id.specialName);
		
		specialName.setText(getItem(position).getTitle());
		
		return view;
	}
}
