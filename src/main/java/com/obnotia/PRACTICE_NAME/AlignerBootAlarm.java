/*
 * Re-arms the aligner timers when this broadcast arrives. It cancels and sets again the timer of
 * each stored aligner, across all accounts, that `alignerIsValid` reports with no message.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnotia.PRACTICE_NAME.data.AlignerDB;
import com.obnotia.PRACTICE_NAME.items.AlignerItem;

import java.util.ArrayList;

public class AlignerBootAlarm extends BroadcastReceiver
{
	private final String tag = AlignerBootAlarm.class.getSimpleName();
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	AlignerDB alignerDB = new AlignerDB(context);
		alignerDB.open();
		ArrayList<AlignerItem> alignerList = alignerDB.selectAllAligners();
		for (int i=0; i<alignerList.size(); i++) {
			// An empty message means the aligner passed validation, the same test `AlignerList`
			// uses. Aligners that fail it are skipped and get no timer here.
			if (AlignerSettings.alignerIsValid(alignerList.get(i)).equals("")) {
				AlignerSettings.cancelAlignerTimer(context, alignerList.get(i));
				AlignerSettings.setAlignerTimer(context, alignerList.get(i));
			}
		}
		// The database stays open for the whole loop and is closed only after every aligner has
		// been handled.
		alignerDB.close();
    }
}
