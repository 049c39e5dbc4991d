/*
 * Lists AccountItem members by name, shows each member's points when rewards are enabled, and adds
 * a suffix to the row whose ID equals the main account's ID. The main account is read from
 * AccountDB once, in the constructor, so later changes to it are not seen by this adapter.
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
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;

import java.util.ArrayList;

public class MemberItemAdapter extends ArrayAdapter<AccountItem> {
	Activity context;
	/**
	 * Set once in the constructor. The database is opened before getAccount and closed right after
	 * the read.
	 */
	AccountItem mainAccount;
	public MemberItemAdapter(Activity context, ArrayList<AccountItem> items) {
		super(context, R.layout.member_item, items);
		this.context = context;
		AccountDB accountDb = new AccountDB(context);
		accountDb.open();
		mainAccount = accountDb.getAccount();
		accountDb.close();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position.
		View row = mInflater.inflate(R.layout.member_item, null);
		AccountItem cur = getItem(position);
		TextView txtItemName = (TextView) row.findViewById(R.id.memberName);
		txtItemName.setText(cur.getName());
		// A new RewardHandler is built for each row on the application context. setAccount
		// receives the member's email before getPoints, so the count shown is this member's.
		RewardHandler rwdHandler = new RewardHandler(ObnoTiaApplication.getAppContext());
		
		//if rewards enabled, show the member's points
		if(rwdHandler.isEnabled()){
			rwdHandler.setAccount(cur.getEmail());
			TextView tvPoints = (TextView)row.findViewById(R.id.tv_member_points);
			tvPoints.setText(rwdHandler.getPoints()+" " + ObnoTiaApplication.getAppContext().getString(R.string.points));
			// Only this branch makes the points view visible; otherwise it keeps the layout's
			// default visibility.
			tvPoints.setVisibility(View.VISIBLE);
		}
		// IDs are compared with ==, and on a match " (main account)" is added after the member's
		// name.
		if(cur.getID()==mainAccount.getID()) txtItemName.append(" (main account)");
		return row;
	}

}
