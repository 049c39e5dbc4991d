/*
 * Shows account members in a list, one newly inflated member_item row per position, with the
 * member's name in each row. When the adapter is built with showRewardPoints true, each row also
 * reads a points balance from a RewardHandler pointed at that member's email. The row then shows
 * that balance followed by the app's localized "points" string.
 */
package com.obnotia.PRACTICE_NAME.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.ObnoTiaApplication;
import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

import java.util.ArrayList;

public class MemberSelectAdapter extends ArrayAdapter<AccountItem> {
	private static final String tag = "MemberSelectAdapter";
	Activity context;
	/**
	 * Set only in the constructor. When false, getView never creates a RewardHandler, and the
	 * points view keeps the visibility it has in the layout.
	 */
	private boolean showRewardPoints = false;
	
	public MemberSelectAdapter(Activity context, ArrayList<AccountItem> members, boolean showRewardPoints) {
		super(context, R.layout.member_item, members);
		this.context = context;
		this.showRewardPoints = showRewardPoints;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.member_item, null);
		
		TextView nameText = (TextView)view.findViewById(R.id.memberName);
		
		nameText.setText(getItem(position).getName());
		
		// Points appear only when this flag and the handler's isEnabled are both true. A new
		// handler is built for every row.
		if(showRewardPoints) {
	        RewardHandler h = new RewardHandler(ObnoTiaApplication.getAppContext());
	        if(h.isEnabled()) {
		        // The member's email is the account id given to setAccount, which runs before
		        // getPoints so the balance read belongs to this row's member.
		        String account_id  = getItem(position).getEmail();
		    	h.setAccount(account_id);
		    	TextView pointsText = (TextView)view.findViewById(R.id.tv_member_points);
		    	pointsText.setText(h.getPoints()+" "+ObnoTiaApplication.getAppContext().getString(R.string.points));
		    	pointsText.setVisibility(View.VISIBLE);
	        }
		}
		
		
		
		return view;
	}
}
