/*
 * Builds a contact row for each ContactItem with an icon, a title and the contact's name. The icon
 * is read from a file in the app-private "contacts" directory whose name matches one built from
 * the contact ID. When the item has hours, they are added to the title as a second HTML line. The
 * title view is hidden if the resulting text is empty.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.items.ContactItem;

import java.io.File;
import java.util.ArrayList;

public class ContactItemAdapter extends ArrayAdapter<ContactItem> {
	Activity context;
	public ContactItemAdapter(Activity context, ArrayList<ContactItem> items) {
		super(context, R.layout.contact_item, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = mInflater.inflate(R.layout.contact_item, null);
		context.getPackageName();
		// getDir returns the private directory and creates it if it does not exist yet, so
		// listFiles runs on a real directory.
		File contactDir = context.getDir("contacts", Context.MODE_PRIVATE);
		// Files are matched by NameFilter against "contact_mo_" followed by the contact ID, for
		// example "contact_mo_42" for ID 42.
		NameFilter filter = new NameFilter("contact_mo_"+getItem(position).getContactID());
		File[] matchingFiles = contactDir.listFiles(filter);
		ImageView iconSpcl = (ImageView)row.findViewById(R.id.icon);
		// Only the first match is used, and listFiles gives no order, so when several files match,
		// any one of them may be shown. With no match, the bundled contact_empty image is shown.
		if(matchingFiles.length>0){
			iconSpcl.setImageDrawable(new BitmapDrawable(context.getResources(),matchingFiles[0].getAbsolutePath()));
		}else{
			iconSpcl.setImageResource(R.drawable.contact_empty);
		}
		
		TextView contactMenuTitle= (TextView)row.findViewById(R.id.contactMenuTitle);
		contactMenuTitle.setText(getItem(position).getTitle());
		// Hours are added only when they are non-empty. The title, "<br>" and the hours are parsed
		// together as HTML, so the break becomes a new line and any markup in either part is
		// rendered.
		if(!getItem(position).getHours().equals("")){
			Spanned s = Html.fromHtml(contactMenuTitle.getText()+"<br>"+getItem(position).getHours(),null,null);
			contactMenuTitle.setText(s,TextView.BufferType.SPANNABLE);
		}
		// An empty title is set to GONE so it takes up no space in the row.
		if(contactMenuTitle.getText().equals(""))contactMenuTitle.setVisibility(View.GONE);
		
		
		TextView name = (TextView)row.findViewById(R.id.contactMenuName);
		name.setText(getItem(position).getName());
		return row;
	}

}
