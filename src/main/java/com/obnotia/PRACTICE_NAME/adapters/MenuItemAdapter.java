/*
 * Draws a menu as rows of up to two tiles, where each row is one MenuItemCollection and each item
 * fills one tile. The constructor reads the client record once from ClientDB, opening the database
 * before getClient and closing it after. getView uses that record to fill the {dentist_name}
 * placeholder in titles and to pick a client-type icon. Icons come first from files in the app's
 * private "menu" directory matched through NameFilter, and otherwise from bundled drawables. Both
 * tile containers are tagged with the row position.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.MobileDentist;
import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.MenuItem;
import com.obnotia.PRACTICE_NAME.items.MenuItemCollection;

import java.io.File;
import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItemCollection> {
	public String tag = MenuItemAdapter.class.getSimpleName();
	MobileDentist context;
	/**
	 * May be null; getView checks for that and then uses a fixed fallback display name and type id
	 * 2.
	 */
	private ClientItem clientInfo;
	private String clientName = "";
	private ArrayList<MenuItemCollection> menuCollections;
	
	public MenuItemAdapter(MobileDentist context, ArrayList<MenuItemCollection> menuItems) {
		super(context, R.layout.main_ortho_item,menuItems);
		this.context = context;
		this.menuCollections = menuItems;
		//getClient data from db
		ClientDB cDB = new ClientDB(context);
		cDB.open();
	
		clientInfo = cDB.getClient();
		cDB.close();	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemCollection curMenuColl = getItem(position);
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.main_ortho_item, null);
		LinearLayout leftItem = (LinearLayout)view.findViewById(R.id.menuLeft);
		LinearLayout rightItem = (LinearLayout)view.findViewById(R.id.menuRight);
		
		// Both halves of a row carry the same position tag, so either tile leads back to the same
		// collection.
		leftItem.setTag(position);
		rightItem.setTag(position);
		ArrayList<TextView> titles = new ArrayList<TextView>();
		ArrayList<ImageView> icons = new ArrayList<ImageView>();
		
		titles.add((TextView)view.findViewById(R.id.menuTitle1));
		titles.add((TextView)view.findViewById(R.id.menuTitle2));
		
		icons.add((ImageView)view.findViewById(R.id.icon1));
		icons.add((ImageView)view.findViewById(R.id.icon2));
		
		File dir = context.getDir("menu", Context.MODE_PRIVATE);
		
		
		// Item i fills tile i: item 0 goes to the left title and icon, item 1 to the right ones.
		for(int i = 0 ; i < curMenuColl.getItems().size() ; i++){
			String dentist_name = "Bright Smile Clinic";
			// A null client or an empty display name keeps the fixed fallback name in the title.
			if(clientInfo != null && !clientInfo.getDisplayName().equals(""))
				dentist_name = clientInfo.getDisplayName();
			titles.get(i).setText(curMenuColl.getItems().get(i).getName().replace("{dentist_name}", dentist_name));
			String fileName = curMenuColl.getItems().get(i).getValue();
			Log.d(tag, "FileName: "+fileName);
			//check for downloaded icons
			if(fileName.equals("links")){
	    		//append menu id to the file name for links
	    		fileName += "_"+curMenuColl.getItems().get(i).getMenuID();
	    		Log.d(tag, "ListFileName1: "+fileName);
	    	}
			else
				Log.d(tag, "Filename not equal to links");
			
			// The first matching downloaded file is turned into a bitmap by its absolute path and
			// replaces the bundled icon.
			File[] files = dir.listFiles( new NameFilter(fileName));
			
			if(files.length > 0) {
			    // Replace Bitmap 
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), files[0].getAbsolutePath());
				icons.get(i).setImageDrawable(drawable);
			} else {	
				// The drawable lookups use the item's raw value, not the file name with the menu
				// id appended. For a value v and type 3, drawable "v_3" is tried first.
				// getIdentifier returns 0 for a missing name, and in that case the plain drawable
				// "v" is used instead.
				int typeID = 2;
				if(clientInfo != null)
					typeID = clientInfo.getTypeID();
				//prefer the client type specific drawable, else the default one
				int defaultID = context.getResources().getIdentifier(curMenuColl.getItems().get(i).getValue(), "drawable", context.getPackageName());
				int typeIDResourceID = context.getResources().getIdentifier(curMenuColl.getItems().get(i).getValue()+"_"+typeID, "drawable", context.getPackageName());
				if(typeIDResourceID > 0)
					icons.get(i).setImageResource(typeIDResourceID);
				else
					icons.get(i).setImageResource(defaultID);
			}
		}
		// A collection with zero or one item hides the right tile with GONE, so only the left tile
		// shows.
		if(curMenuColl.getItems().size() <= 1){
			LinearLayout menuRightVis = (LinearLayout)view.findViewById(R.id.menuRight);
			menuRightVis.setVisibility(view.GONE);
		}
	
		return view;
	}

}
